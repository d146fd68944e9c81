/*
 * Debounces taps by remembering the last click key and time for each instance, and can show a
 * toast once when rapid taps repeat; it also hit-tests views and tears down view trees.
 * isRepeatClick owns the shared state that isFastClick, checkFastClick and checkFastClickWithTip
 * all read and update, so one instance should serve one group of controls.
 */
package app.device.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.quavatro.core.R;

import app.core.AppContext;

public class ClickFilter {
    private long lastClickTime;
    private final int intervalMillis = 300;
    private String lastClickTag;
    /**
     * Counts repeats inside the window since the key last changed; checkFastClickWithTip shows its
     * toast only when this reaches 1.
     */
    private int clickCount;

    /**
     * 是否在筛选规则内快速点击
     * @return 是否快速点击
     */
    public boolean isFastClick(){
        return isRepeatClick(null);
    }

    /**
     * 是否在筛选规则内快速点击
     * @param tag 如果需要区分同一时间的点击筛选，可定义此标识，默认为null
     * @return 是否快速点击
     */
    public boolean isRepeatClick(Object tag){
        String key = tag == null ? "default" : tag.toString();
        long time = System.currentTimeMillis();
        if (!key.equals(lastClickTag)){
            lastClickTag = key;
            lastClickTime = time;
            clickCount = 0;
            return false;
        }
        // Example with one tag: a tap at 1000 ms returns false; a tap at 1200 ms is 200 ≤ 300, so
        // it returns true with clickCount 1 and a toast; a tap at 1400 ms returns true with count
        // 2 and no toast.
        if (time - lastClickTime <= intervalMillis){
            lastClickTime = time;
            clickCount++;
            return true;
        }
        return false;
    }

    public boolean checkFastClick() {
        return checkFastClickWithTip(null);
    }

    public boolean checkFastClickWithTip(Object tag) {

        if (!isRepeatClick(tag)) {
            return false;
        }
        if (1 == clickCount) {
            // 快速点击大于一次，提示用户
            Context context = AppContext.getContext();
            Toast.makeText(context, context.getResources().getString(R.string.fast_click_tip), Toast.LENGTH_SHORT).show();
        }
        return true;

    }

    public boolean isPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        // 获取控件在屏幕中的位置
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // The comparisons are strict, so a point exactly on the visible rectangle's edge counts as
        // outside.
        return x > rect.left && x < rect.right && y > rect.top && y < rect.bottom;
    }

    public void recycleView(View rootView) {
        if(rootView == null) return;
        if(rootView.getBackground() != null) {
            rootView.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws. Children are recursed before
        // removal, because afterwards getChildCount would be 0.
        if(rootView instanceof ViewGroup && !(rootView instanceof AdapterView)) {
            for(int i=0;i<((ViewGroup)rootView).getChildCount();i++)
                recycleView(((ViewGroup)rootView).getChildAt(i));
            ((ViewGroup)rootView).removeAllViews();
        }
    }

}
