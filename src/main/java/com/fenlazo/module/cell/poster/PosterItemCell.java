/*
 * Shows a poster's cover in a grid cell that uses the same select layout as the selectable poster
 * cells. Its holder extends the plain item holder, so no selection callback ever reaches it and
 * both markers stay hidden. bindData loads the cover scaled by the bean's ratio through this
 * cell's loader.
 */
package com.fenlazo.module.cell.poster;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.bean.PosterBean;

import app.image.ImageLoader;
import app.image.ImageLoaderProvider;
import app.image.ImageLoaderHolder;
import app.file.DeviceUtils;

public class PosterItemCell extends ItemCell<PosterBean, PosterItemCell.ViewHolder> implements ImageLoaderHolder {

    /**
     * Plain holder with no selection override. The select and more markers hidden in the
     * constructor are never shown again.
     */
    public static class ViewHolder extends ItemCell.ViewHolder{
        /**
         * A 6dp margin in pixels, used around the image and in the elevation.
         */
        public static final int margin = DeviceUtils.dpToPx(6.0F);
        public View selectView;
        public View moreView;
        public ImageView imageView;
        public ViewHolder(@NonNull ViewGroup view) {
            super(view);
            selectView = view.findViewById(R.id.select);
            moreView = view.findViewById(R.id.more);
            imageView = App.getInstance2().getResourceCache().createView(view,-1,-1,-1f,margin);
            // On API 21 and above the image gets a touch background and an elevation of margin/3
            // in integer division, for example 18px of margin gives 6px.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setBackgroundResource(R.drawable.ic_menu_item_edit_background_touch_selected);
                imageView.setElevation(margin/3);
            }
            ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.setMargins(margin,margin,margin,margin);
            // Added at index 0 so that any marker in the layout is drawn above the image.
            view.addView(imageView,0,params);
            selectView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);

        }
    }

    public PosterItemCell(){
        super();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // The layout root must be a ViewGroup for the holder to add the image view.
        ViewHolder viewHolder = new ViewHolder((ViewGroup) ViewHolder.inflateView(parent, R.layout.cell_item_poster_edit_select_view));
        return viewHolder;
    }

    @Override
    public void bindData(ViewHolder viewHolder, PosterBean posterBean, int position) {
        // A ratio stored as a percent, such as 150, becomes 1.5. A missing cover is passed as a
        // null Uri.
        getLoader().load(viewHolder.imageView, TextUtils.isEmpty(posterBean.getCover())?null:Uri.parse(posterBean.getCover()),posterBean.getRatio()/100.0F,false);
    }

    @Override
    public ImageLoader getLoader() {
        // Returns the loader that the provider assigns to this cell.
        return ImageLoaderProvider.getLoader(this);
    }
}
