/*
 * Shows an image option as an icon-font glyph: createOptionView builds a centered ImageTextView in
 * the iconfont typeface with the menu text color and a 38dp image size. bindOptionView then sets
 * the bean's icon string as its text.
 */
package app.drawing.panel.option;

import android.view.Gravity;
import android.view.ViewGroup;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;
import com.fenlazo.module.drawing.cell.option.OptionSelectItemCell;
import com.fenlazo.module.widget.ImageTextView;

import app.file.DeviceUtils;

public class ImageIconCell extends OptionSelectItemCell<ImageOptionSelectBean, ImageTextView> {

    @Override
    public ImageTextView createOptionView(ViewGroup container) {
        ImageTextView view = new ImageTextView(container.getContext());
        view.setFont("iconfont");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(container.getResources().getColor(R.color.layer_menu_text));
        view.setImageSize(DeviceUtils.dpToPx(38f));
        return view;
    }

    @Override
    public void bindOptionView(ImageTextView view, ImageOptionSelectBean data, int position) {
        // The icon string is rendered as text in the icon font, and data is dereferenced without a
        // null check.
        view.setText(data.getIcon());
    }
}
