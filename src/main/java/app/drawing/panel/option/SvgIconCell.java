/*
 * Shows an image option as an SVG loaded from the bean's icon URI into a padded SVGSolidView
 * tinted with the disabled icon color, inside a simple container layout. Each cell claims a
 * quarter of the base span.
 */
package app.drawing.panel.option;

import android.view.ViewGroup;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;
import com.fenlazo.module.drawing.cell.option.OptionSelectItemCell;
import com.fenlazo.module.drawing.widget.SVGSolidView;

import app.file.DeviceUtils;

public class SvgIconCell extends OptionSelectItemCell<ImageOptionSelectBean, SVGSolidView> {

    @Override
    public int getSpanSize() {
        // Integer division: a base span of 8 gives 2, and a base below 4 gives 0.
        return super.getSpanSize() / 4;
    }

    @Override
    public void bindOptionView(SVGSolidView view, ImageOptionSelectBean data, int position) {
        view.setUri(data.getIcon());
    }

    @Override
    public SVGSolidView createOptionView(ViewGroup container) {
        int padding = DeviceUtils.dpToPx(6f);
        SVGSolidView view = new SVGSolidView(container.getContext());
        // Every icon starts in the disabled color; binding sets only the URI, never the color.
        view.setColor(container.getResources().getColor(R.color.layer_menu_icon_disabled));
        view.setPadding(padding,padding,padding,padding);
        return view;
    }

    @Override
    public int getLayoutId() {
        // Replaces the default container layout with the simpler option container.
        return R.layout.drawing_cell_item_option_simple_container_view;
    }

}
