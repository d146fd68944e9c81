/*
 * Feed holder for three-image items: it finds three icon views and loads up to three images into
 * them in order, before the base class fills in the text.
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

public class ThreeIconView extends MediaViewHolder {

    public ImageView[] icons;

    public ThreeIconView(LayoutInflater inflater, int layout, ViewGroup root, AdListener listener) {
        super(inflater, layout, root, listener);
        icons = new ImageView[]{null, null, null};
        icons[0] = rootView.findViewById(R.id.icon1);
        icons[1] = rootView.findViewById(R.id.icon2);
        icons[2] = rootView.findViewById(R.id.icon3);
    }

    @Override
    public void bindData(Context context, NativeMediaBean item) {
        if (icons != null && item.getImages() != null && !item.getImages().isEmpty()) {
            // Only min(3, image count) slots are filled, so with two images the third icon view is
            // left as inflated. A null or invalid image, or a missing icon view, skips only that
            // slot.
            for (int i = 0, j = Math.min(3, item.getImages().size()); i < j; i++) {
                final Icon resource = item.getImages().get(i);
                if (resource != null && resource.isValid() && icons[i] != null) {
                    // Each image is loaded with its own width-over-height ratio.
                    getLoader().load(icons[i], Uri.parse(resource.getUrl()), (float) resource.getW() / resource.getH(), resource.isGif());
                }
            }
        }
        super.bindData(context, item);
    }
}
