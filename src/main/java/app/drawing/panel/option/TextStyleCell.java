/*
 * Previews a text style option with a fixed "Aa" sample at 28dp in the menu text color. Binding
 * applies the bean's param and, when present, a map of effect values taken from its tag.
 */
package app.drawing.panel.option;

import android.view.ViewGroup;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;
import com.fenlazo.module.drawing.cell.option.OptionSelectItemCell;
import com.fenlazo.module.drawing.widget.TextStyleView;

import app.file.DeviceUtils;

import java.util.HashMap;

public class TextStyleCell extends OptionSelectItemCell<ImageOptionSelectBean, TextStyleView> {

    @Override
    public TextStyleView createOptionView(ViewGroup container) {
        TextStyleView view = new TextStyleView(container.getContext());
        view.setTextColor(container.getResources().getColor(R.color.layer_menu_text));
        view.withTextSize(DeviceUtils.dpToPx(28f));
        view.withText("Aa");
        return view;
    }

    @Override
    public void bindOptionView(TextStyleView view, ImageOptionSelectBean data, int position) {
        Object tag = data.getTag();
        // Any tag that is not a HashMap, including null, passes null; the cast is unchecked, so
        // the map's entries are assumed to be String pairs.
        view.withEffects(data.getParam(),tag == null || !(tag instanceof HashMap) ? null : (HashMap<String, String>) tag);
    }
}
