/*
 * Feed holder for single-image items: it also finds the icon view, loads the first image into it
 * when both exist, and then lets the base class fill in the text.
 */
package app.ad.media.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.core.R;
import cn.quavatro.core.bean.common.Icon;
import cn.quavatro.core.component.media.ed.bean.NativeMediaBean;

import app.ad.AdListener;

public class SingleIconView extends MediaViewHolder {

    public ImageView icon;

    public SingleIconView(LayoutInflater inflater, int layout, ViewGroup root, AdListener listener) {
        super(inflater, layout, root, listener);
        icon = rootView.findViewById(R.id.icon);
    }

    @Override
    public void bindData(Context context, NativeMediaBean item) {
        if (icon != null && item.getImages() != null && !item.getImages().isEmpty()) {
            final Icon resource = item.getImages().get(0);
            if (resource != null && resource.isValid()) {
                // The ratio is width over height in float division; for example, 640 by 320 gives
                // 2.0. A null or invalid first image leaves the icon as inflated.
                getLoader().load(icon, Uri.parse(resource.getUrl()), (float) resource.getW() / resource.getH(), resource.isGif());
            }
        }
        super.bindData(context, item);
    }
}
