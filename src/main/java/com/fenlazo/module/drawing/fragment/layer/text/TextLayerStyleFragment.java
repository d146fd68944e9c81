/*
 * Toggles bold, italic, underline and strikethrough on a text layer as icon menu items. bindViews
 * adds one item per style, tagged with a string and preselected from the matching bit of the
 * presenter's style. onClick maps the tapped item's tag to its bit, flips the item's selected
 * state and writes the updated bit set back through the presenter.
 */
package com.fenlazo.module.drawing.fragment.layer.text;

import android.view.View;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerItemMenuFragment;

import app.layer2.TextPresenter;
import app.design.layer.TextElement;
import app.ui.list.picker.TitleHolder;

public class TextLayerStyleFragment extends BottomLayerItemMenuFragment<TextPresenter> {
    @Override
    public void bindViews(View view) {
        new TitleHolder(view, this).setTitleRes(R.string.string_font_style);
        super.bindViews(view);
        TextPresenter presenter = getValue();
        if (presenter == null) {
            return;
        }
        // style bit flags: 1 bold, 2 italic, 8 underline, 4 strikethrough
        addIconMenuItem("bold", R.string.icon_bold, R.string.string_layer_text_bold).setSelected(
                (presenter.getContent().getStyle() & 1) == 1
        );
        addIconMenuItem("italic", R.string.icon_italic, R.string.string_layer_text_italic).setSelected(
                (presenter.getContent().getStyle() & 2) == 2
        );
        addIconMenuItem("underline", R.string.icon_underline, R.string.string_layer_text_underline).setSelected(
                (presenter.getContent().getStyle() & 8) == 8
        );
        addIconMenuItem("strikethrough", R.string.icon_strikethrough, R.string.string_layer_text_strikethrough).setSelected(
                (presenter.getContent().getStyle() & 4) == 4
        );
    }


    @Override
    public void onClick(View v) {
        TextPresenter presenter = getValue();
        if (presenter == null) {
            return;
        }
        TextElement content = presenter.getContent();
        // The new state is the opposite of the view's current one, so each tap toggles.
        boolean isSelected = !v.isSelected();
        int style = 0;
        if ("bold".equals(v.getTag())) {
            style = 1;
        } else if ("italic".equals(v.getTag())) {
            style = 2;
        } else if ("underline".equals(v.getTag())) {
            style = 8;
        } else if ("strikethrough".equals(v.getTag())) {
            style = 4;
        }
        // Tags that match none of the styles go to the superclass handler.
        if (style > 0) {
            v.setSelected(isSelected);
            int mStyle = content.getStyle();
            // Sets or clears only the tapped bit: with style 3, clearing italic gives 3 & ~2 = 1,
            // and then adding underline gives 1 | 8 = 9.
            presenter.setStyle2(isSelected ? (mStyle | style) : (mStyle & ~style));
        } else {
            super.onClick(v);
        }
    }
}
