/*
 * List cell that shows a ResourceTextureBean's thumb URI as a square preview, built the same way
 * as the image preview cell except for the scale type given to the holder.
 */
package app.cell.preview;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.bean.resource.impl.ResourceTextureBean;
import com.fenlazo.module.cell.resource.holder.ImageEnginePreviewViewHolder;

import app.file.DeviceUtils;

public class TexturePreviewCell extends ItemCell<ResourceTextureBean, ImageEnginePreviewViewHolder> {
    private static final int thumbSize = DeviceUtils.dpToPx(120);

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        // FIT_CENTER scales the whole texture to fit inside the view and keeps its aspect ratio,
        // so no edge of the texture is cropped away.
        return new ImageEnginePreviewViewHolder((ViewGroup) ItemCell.ViewHolder.inflateView(parent, R.layout.drawing_cell_item_option_simple_container_view), R.id.id_option_view_container, ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void bindData(ImageEnginePreviewViewHolder holder, ResourceTextureBean data, int positions) {
        String uri = data.getThumb();
        if(uri == null) return;
        holder.loadPreview(thumbSize, thumbSize, Uri.parse(uri));
    }

    @Override
    public int getSpanSize() {
        return 75;
    }
}
