package app.ui.listener;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

public interface ItemEventListener {

    <T extends View> T findViewById(@IdRes int id);

    /**
     * 列表项上的事件回调
     * @param view  事件产生控件，此处表示点击的控件，可以通过 view.findViewById 获取子控件
     * @param cmd   事件命令，有可能包含额外的数据表述
     * @param obj   列表项
     */
    void onItemEvent(@NonNull View view, String cmd, Object obj);
}
