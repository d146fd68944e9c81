/*
 * Shows a contributed poster's thumbnail in a cell that reacts to selection. The holder creates
 * the image view in code, places it under the select and more markers, and hides both markers at
 * first. When the selection adapter reports a state, it shows exactly one of them. bindData loads
 * the thumbnail scaled by the bean's ratio.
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
import com.fenlazo.module.bean.poster.PosterContributeBean;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;

import app.image.ImageLoader;
import app.image.ImageLoaderProvider;
import app.image.ImageLoaderHolder;
import app.file.DeviceUtils;

public class PosterContributeItemCell extends ItemCell<PosterContributeBean, PosterContributeItemCell.ViewHolder> implements ImageLoaderHolder {

    /**
     * The root must be a ViewGroup, because the image view is added into it.
     */
    public static class ViewHolder extends SelectCellRecyclerAdapter.SelectViewHolder{
        /**
         * A 6dp gap in pixels, used for the image margins, the elevation and the cache call.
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
            // Background and elevation are applied only on API 21 and above. The elevation is
            // margin/3 in integer division, so 18px of margin gives 6px.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setBackgroundResource(R.drawable.ic_menu_item_edit_background_touch_selected);
                imageView.setElevation(margin/3);
            }
            ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.setMargins(margin,margin,margin,margin);
            // Inserted at index 0 with full width and wrapped height, so the layout's markers are
            // drawn over the image.
            view.addView(imageView,0,params);
            // Both markers start hidden until the adapter first reports a selection state.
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

    public PosterContributeItemCell(){
        super();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // Inflates the shared poster select layout and casts its root to ViewGroup.
        ViewHolder viewHolder = new ViewHolder((ViewGroup) ViewHolder.inflateView(parent, R.layout.cell_item_poster_edit_select_view));
        return viewHolder;
    }

    @Override
    public void bindData(ViewHolder viewHolder, PosterContributeBean posterBean, int position) {
        // The ratio is stored as a whole percent: a ratio of 75 is passed as 0.75. An empty or
        // null thumb gives the loader a null Uri.
        getLoader().load(viewHolder.imageView, TextUtils.isEmpty(posterBean.getThumb())?null:Uri.parse(posterBean.getThumb()),posterBean.getRatio()/100.0F,false);
    }

    @Override
    public ImageLoader getLoader() {
        // The loader is supplied by the provider, keyed on this cell.
        return ImageLoaderProvider.getLoader(this);
    }
}
