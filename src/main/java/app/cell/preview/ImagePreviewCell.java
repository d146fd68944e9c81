/*
 * List cell that turns a ResourceImageBean into a square thumbnail preview: it inflates the shared
 * option container, hands it to ImageEnginePreviewViewHolder, and on bind loads the bean's thumb
 * URI at a fixed size, doing nothing when the thumb is null.
 */
package app.cell.preview;

import android.net.Uri;
import android.view.ViewGroup;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import com.fenlazo.R;
import com.fenlazo.module.bean.resource.impl.ResourceImageBean;
import com.fenlazo.module.cell.resource.holder.ImageEnginePreviewViewHolder;

import app.file.DeviceUtils;

public class ImagePreviewCell extends ItemCell<ResourceImageBean, ImageEnginePreviewViewHolder> {
    /**
     * 120 dp converted to pixels once, when the class loads, and used as both the width and the
     * height of each requested preview.
     */
    private static final int thumbSize = DeviceUtils.dpToPx(120);

    @Override
    public ItemCell.ViewHolder createViewHolder(ViewGroup parent) {
        return new ImageEnginePreviewViewHolder((ViewGroup) ItemCell.ViewHolder.inflateView(parent, R.layout.drawing_cell_item_option_simple_container_view), R.id.id_option_view_container);
    }

    @Override
    public void bindData(ImageEnginePreviewViewHolder holder, ResourceImageBean data, int positions) {
        String uri = data.getThumb();
        if(uri == null) return;
        holder.loadPreview(thumbSize, thumbSize, Uri.parse(uri));
    }

    @Override
    public int getSpanSize() {
        return 75;
    }
}
