/*
 * Contract for a holder of keyed SwitchablePage objects that shows one page at a time, reports the
 * current key through status, and passes page events to a single listener.
 */
package app.widget.view;

import android.os.Bundle;

/**
 * 可切换的页面容器
 */
public interface ViewContainer {

    void switchPage(String key, Bundle bundle);

    void selectPage(String key);

    void addPage(String key, SwitchablePage page);

    String status();

    ViewEventListener getEventListener();

    void release();

    SwitchablePage remove(String key);

    void setEventListener(ViewEventListener listener);

    interface ViewEventListener {

        /**
         * 页面事件回调
         * @param page 发出事件的页面
         * @param event 事件标识
         * @param data 事件数据
         */
        void onPageEvent(SwitchablePage page, String event, String data);

    }
}
