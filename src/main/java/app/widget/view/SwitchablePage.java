/*
 * Base for a page hosted by a ViewContainer: it builds its view once on demand and keeps its own
 * arguments. It saves and restores state under a key prefix and forwards events to the hosting
 * container's listener.
 */
package app.widget.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * 可切换页面顶级节点
 */
public abstract class SwitchablePage {

    public final Bundle args;
    public View view;

    public SwitchablePage(Bundle args){
        this.args = args;
    }

    public boolean isKeepAlive(){
        return false;
    }

    /**
     * The view is created at most once while view stays non-null; ViewSwitcher2 also assigns view
     * directly.
     */
    public final View getOrCreateView(ViewGroup parentView){
        if(view == null){
            view = createView(parentView);
        }
        return view;
    }

    public abstract View createView(ViewGroup parent);

    /**
     * 显示事件
     * @param args 切换页面传入的参数，为空且首次创建视图时，使用自身携带的参数
     *
     */
    public boolean onShow(Bundle args){
        return false;
    }

    public void onRelease(){

    }

    public abstract void saveState(String key, Bundle status);
    public abstract void restoreState(String key, Bundle save);

    /**
     * Events are dropped when the view is detached, or when its parent is not a ViewContainer with
     * a listener.
     */
    public void dispatchEvent(String key, String value){
        ViewParent parent = view != null ? view.getParent() : null;
        if(parent != null && parent instanceof ViewContainer){
            ViewContainer.ViewEventListener listener = ((ViewContainer) parent).getEventListener();
            if(listener != null){
                listener.onPageEvent(this, key, value);
            }
        }
    }

}
