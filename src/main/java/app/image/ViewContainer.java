/*
 * Abstract holder that creates its view once and caches it in the public view field, with
 * subclasses supplying view creation and loading. A CloseListener can be attached for close
 * events.
 */
package app.image;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewContainer<V extends View> {
    public V view;
    public CloseListener listener;

    public abstract V createView(ViewGroup parent, int width, int height);

    public abstract void load(Uri url, int width, int height, boolean gif);

    public CloseListener getListener() {
        return listener;
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    /**
     * Passes -1 for both size limits. After the first creation the cached view is returned, and
     * the parent and sizes are ignored.
     */
    public V getView(ViewGroup parent) {
        return getOrCreateView(parent, -1, -1);
    }

    public V getOrCreateView(ViewGroup parent, int maxw, int maxh) {
        if(view == null) {
            view = createView(parent, maxw, maxh);
        }
        return view;
    }

    public interface CloseListener {
        void onClose();
    }
}
