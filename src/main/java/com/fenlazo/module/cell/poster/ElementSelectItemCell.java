/*
 * Shows an element's cover image in a selectable grid cell. The holder builds its image view in
 * code, puts it below the layout's selection marker and toggles that marker when the selection
 * adapter reports a state change. bindData loads the cover through the loader this cell provides
 * as an ImageLoaderHolder.
 */
package com.fenlazo.module.cell.poster;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.bean.ElementBean;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;

import app.image.ImageLoader;
import app.image.ImageLoaderProvider;
import app.image.ImageLoaderHolder;
import app.file.DeviceUtils;

public class ElementSelectItemCell extends ItemCell<ElementBean, ElementSelectItemCell.ViewHolder> implements ImageLoaderHolder {

    /**
     * Holder for a selection-aware adapter. The constructor expects the inflated root to be a
     * ViewGroup, because it adds the image view into it.
     */
    public static class ViewHolder extends SelectCellRecyclerAdapter.SelectViewHolder{
        /**
         * A 6dp gap in pixels, used as the image's margin on every side and also passed to the
         * resource cache when the view is created.
         */
        public static final int margin = DeviceUtils.dpToPx(6.0F);
        public View selectView;
        public ImageView imageView;
        public ViewHolder(@NonNull ViewGroup view) {
            super(view);
            selectView = view.findViewById(R.id.select);
            // The image view comes from the app's resource cache, not the layout. It is inserted
            // at index 0 with full width and wrapped height, so the select marker declared in the
            // layout is drawn above it.
            imageView = App.getInstance2().getResourceCache().createView(view,-1,-1,-1f,margin, ImageView.ScaleType.CENTER_INSIDE);
            ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
            params.setMargins(margin,margin,margin,margin);
            view.addView(imageView,0,params);
        }

        @Override
        public void updateSelectState(boolean select, boolean enable) {
            if(select) {
                selectView.setVisibility(View.VISIBLE);
            }else {
                selectView.setVisibility(View.GONE);
            }
        }
    }

    public ElementSelectItemCell(){
        super();
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // The cast requires the layout's root to be a ViewGroup; any other root type would throw
        // here.
        ViewHolder viewHolder = new ViewHolder((ViewGroup) ViewHolder.inflateView(parent, R.layout.cell_item_common_select_view));
        return viewHolder;
    }

    @Override
    public void bindData(ViewHolder viewHolder, ElementBean elementBean, int position) {
        // An empty or null cover becomes a null Uri for the loader, and the ratio is fixed at 1.0
        // rather than read from the bean.
        getLoader().load(viewHolder.imageView, TextUtils.isEmpty(elementBean.getCover())?null:Uri.parse(elementBean.getCover()),1.0F,false);
    }

    @Override
    public ImageLoader getLoader() {
        // The loader is looked up from the provider with this cell as its holder.
        return ImageLoaderProvider.getLoader(this);
    }
}
