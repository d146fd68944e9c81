/*
 * Shows a poster's cover in a selectable grid cell for a selection-aware adapter. The holder
 * builds the image view in code beneath the select and more markers and starts with both hidden.
 * On each selection update it shows either the select marker or the more marker. bindData loads
 * the cover using the bean's percent ratio.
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
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;

import app.image.ImageLoader;
import app.image.ImageLoaderProvider;
import app.image.ImageLoaderHolder;
import app.file.DeviceUtils;

public class PosterSelectItemCell extends ItemCell<PosterBean, PosterSelectItemCell.ViewHolder> implements ImageLoaderHolder {

    /**
     * Selection-aware holder; the inflated root must be a ViewGroup so the image view can be
     * inserted into it.
     */
    public static class ViewHolder extends SelectCellRecyclerAdapter.SelectViewHolder{
        /**
         * A 6dp gap in pixels, used for all four image margins, the elevation and the cache call.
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
            // Styling is applied only from API 21 onward. The elevation uses integer division, so
            // 18px of margin gives 6px.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setBackgroundResource(R.drawable.ic_menu_item_edit_background_touch_selected);
                imageView.setElevation(margin/3);
            }
            ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.setMargins(margin,margin,margin,margin);
            // Index 0 places the image under the layout's markers in drawing order.
            view.addView(imageView,0,params);
            // Neither marker shows until the adapter sends the first selection state.
            selectView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        }

        @Override
        public void updateSelectState(boolean select, boolean enable) {
            if(select) {
                selectView.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.GONE);
            }else {
                selectView.setVisibility(View.GONE);
                moreView.setVisibility(View.VISIBLE);
            }
        }
    }

    public PosterSelectItemCell(){
        super();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // Uses the same select layout as the contribute cell.
        ViewHolder viewHolder = new ViewHolder((ViewGroup) ViewHolder.inflateView(parent, R.layout.cell_item_poster_edit_select_view));
        return viewHolder;
    }

    @Override
    public void bindData(ViewHolder viewHolder, PosterBean posterBean, int position) {
        // The percent ratio is divided by 100, so 75 becomes 0.75. An empty or null cover becomes
        // a null Uri for the loader.
        getLoader().load(viewHolder.imageView, TextUtils.isEmpty(posterBean.getCover())?null:Uri.parse(posterBean.getCover()),posterBean.getRatio()/100.0F,false);
    }

    @Override
    public ImageLoader getLoader() {
        // The loader comes from the provider, with this cell as the holder.
        return ImageLoaderProvider.getLoader(this);
    }
}
