/*
 * Base holder for a feed item view. The constructor inflates layout without attaching it to root
 * and looks up the title, desc, close and button views by fixed ids; any of these may be absent
 * and stays null. Subclasses load images in bindData and then call this bindData for the text.
 */
package app.ad.media.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import cn.quavatro.core.R;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;

import app.ad.AdListener;
import app.image.ImageLoader;
import app.image.ImageLoaderHolder;
import app.image.ImageLoaderProvider;

public abstract class MediaViewHolder implements ImageLoaderHolder {

    public View rootView;
    public TextView titleView;
    public TextView descView;
    public View closeView;
    public TextView actionView;

    public AdListener listener;

    public MediaViewHolder(LayoutInflater inflater, int layout, ViewGroup root, AdListener listener) {
        rootView = inflater.inflate(layout, root, false);
        titleView = rootView.findViewById(R.id.title);
        descView = rootView.findViewById(R.id.desc);
        closeView = rootView.findViewById(R.id.close);
        actionView = rootView.findViewById(R.id.btn);
        this.listener = listener;
    }

    /**
     * Removes every child of rootView's grandparent, which takes out the container the holder was
     * added to; if rootView has no parent, the resulting exception is swallowed.
     */
    private void dismiss(View target) {
        try {
            ViewParent parent = rootView.getParent().getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
        } catch (Exception ignored) {

        }
    }

    public void bindClose(Context context, NativeMediaBean item) {
        if (context != null && context instanceof Activity && closeView != null) {
            closeView.setOnClickListener(target -> dismiss(target));
        }
    }

    public void bindData(Context context, NativeMediaBean item) {
        if (titleView != null) {
            titleView.setText(item.getTitle());
        }
        if (descView != null) {
            descView.setText(item.getDesc());
        }
        if (actionView != null) {
            // App items show the download label; other items show the view-details label.
            actionView.setText(item.isApp() ? "点击下载" : "查看详情");
        }
    }

    public void clear() {
        rootView = null;
        titleView = null;
        descView = null;
        closeView = null;
        actionView = null;
    }

    /**
     * Passes this holder to ImageLoaderProvider, which picks the loader for its images.
     */
    @Override
    public ImageLoader getLoader() {
        return ImageLoaderProvider.getLoader(this);
    }
}
