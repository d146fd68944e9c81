/*
 * Shows a bottom menu with three tappable items for a text layer: writing direction, horizontal
 * alignment and vertical alignment. bindViews builds the items and keeps their icon and text
 * views, then, if a TextPresenter is present, paints them from its content. A tap cycles the
 * matching content value through 0, 1 and 2 through the presenter's setters, then repaints. Both
 * alignment icons depend on the orientation, so a direction change repaints all three items.
 */
package com.fenlazo.module.drawing.fragment.layer.text;

import android.view.View;
import android.widget.TextView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerItemMenuFragment;

import app.layer2.TextPresenter;
import app.ui.list.picker.TitleHolder;

public class TextLayerAlignFragment extends BottomLayerItemMenuFragment<TextPresenter> {
    private TextView directionIcon;
    private TextView alignHIcon;
    private TextView alignHText;
    private TextView alignVIcon;
    private TextView alignVText;

    /**
     * The title is set before super.bindViews and the items are added after it; the first argument
     * given to addIconMenuItem is the same string that onClick compares with the tapped view's
     * tag.
     */
    @Override
    public void bindViews(View view) {
        TitleHolder titleHolder = new TitleHolder(view, this);
        titleHolder.setTitleRes(R.string.string_menu_layer_align);
        super.bindViews(view);

        View directionView = addIconMenuItem("direction", R.string.icon_text_direction_a, R.string.string_layer_text_direction);
        directionIcon = directionView.findViewById(R.id.icon);

        View alignHView = addIconMenuItem("align_h", R.string.icon_align_left, R.string.string_layer_text_align_horizontal);
        alignHText = alignHView.findViewById(R.id.text);
        alignHIcon = alignHView.findViewById(R.id.icon);

        View alignVView = addIconMenuItem("align_v", R.string.icon_align_top, R.string.string_layer_text_align_vertical);
        alignVText = alignVView.findViewById(R.id.text);
        alignVIcon = alignVView.findViewById(R.id.icon);

        TextPresenter data = getValue();
        // With no presenter the items keep the icons given to addIconMenuItem and no alignment
        // text is set.
        if (data == null) {
            return;
        }
        updateDirection(data.getContent().getOrientation());
        updateHorizontalAlign(data.getContent().getAlign(), data.getContent().getOrientation());
        updateVerticalAlign(data.getContent().getLineAlign(), data.getContent().getOrientation());
    }

    /**
     * Sets the horizontal label from val (0 left, 1 center, 2 right) and picks the icon by
     * orientation: orientation 0 uses the horizontal icons and any other value uses the vertical
     * set, e.g. val 2 with orientation 1 shows icon_align_bottom. Values outside 0 to 2 leave both
     * views unchanged.
     */
    private void updateHorizontalAlign(int val, int orientation) {
        // Guards against calls made before bindViews has found the views.
        if (alignHText == null || alignHIcon == null) {
            return;
        }
        switch (val) {
            case 0:
                alignHText.setText(R.string.string_layer_text_align_left);
                alignHIcon.setText(orientation == 0 ? R.string.icon_align_left : R.string.icon_align_top);
                break;
            case 1:
                alignHText.setText(R.string.string_layer_text_align_center);
                alignHIcon.setText(orientation == 0 ? R.string.icon_align_center : R.string.icon_align_center_1);
                break;
            case 2:
                alignHText.setText(R.string.string_layer_text_align_right);
                alignHIcon.setText(orientation == 0 ? R.string.icon_align_right : R.string.icon_align_bottom);
                break;
        }
    }

    /**
     * For orientations 1 and 2, top and bottom map to right and left in opposite ways, e.g. val 0
     * shows icon_align_right for orientation 1 and icon_align_left for orientation 2, and both
     * show icon_align_center for val 1; any other orientation uses the top, center_1 and bottom
     * icons.
     */
    private void updateVerticalAlign(int val, int orientation) {
        if (alignVText == null || alignVIcon == null) {
            return;
        }

        switch (val) {
            case 0:
                alignVText.setText(R.string.string_layer_text_align_top);
                if (orientation == 1) {
                    alignVIcon.setText(R.string.icon_align_right);
                } else if (orientation == 2) {
                    alignVIcon.setText(R.string.icon_align_left);
                } else {
                    alignVIcon.setText(R.string.icon_align_top);
                }
                break;
            case 1:
                alignVText.setText(R.string.string_layer_text_align_center);
                if (orientation == 1) {
                    alignVIcon.setText(R.string.icon_align_center);
                } else if (orientation == 2) {
                    alignVIcon.setText(R.string.icon_align_center);
                } else {
                    alignVIcon.setText(R.string.icon_align_center_1);
                }
                break;
            case 2:
                alignVText.setText(R.string.string_layer_text_align_bottom);
                if (orientation == 1) {
                    alignVIcon.setText(R.string.icon_align_left);
                } else if (orientation == 2) {
                    alignVIcon.setText(R.string.icon_align_right);
                } else {
                    alignVIcon.setText(R.string.icon_align_bottom);
                }
                break;
        }
    }

    /**
     * Maps orientation 0, 1 and 2 to the three direction icons; other values leave the icon as it
     * was.
     */
    private void updateDirection(int val) {
        switch (val) {
            case 0:
                directionIcon.setText(R.string.icon_text_direction_a);
                break;
            case 1:
                directionIcon.setText(R.string.icon_text_direction_b);
                break;
            case 2:
                directionIcon.setText(R.string.icon_text_direction_c);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        TextPresenter data = getValue();
        if (data == null) return;

        // Each tap cycles the value through its three states
        if ("direction".equals(v.getTag())) {
            int oldVal = data.getContent().getOrientation();
            // Example: orientation 2 becomes (2 + 1) % 3 = 0, so repeated taps go 0, 1, 2, 0.
            int val = (oldVal + 1) % 3;
            data.setOrientation2(val);
            // The orientation is read back from the content after the setter instead of using val,
            // and both alignment rows are redrawn because their icons depend on it.
            updateHorizontalAlign(data.getContent().getAlign(), data.getContent().getOrientation());
            updateVerticalAlign(data.getContent().getLineAlign(), data.getContent().getOrientation());
            updateDirection(data.getContent().getOrientation());
        } else if ("align_h".equals(v.getTag())) {
            int oldVal = data.getContent().getAlign();
            int val = (oldVal + 1) % 3;
            data.setAlign2(val);
            // Only this row changes, so the new val is passed in directly.
            updateHorizontalAlign(val, data.getContent().getOrientation());
        } else if ("align_v".equals(v.getTag())) {
            int oldVal = data.getContent().getLineAlign();
            int val = (oldVal + 1) % 3;
            data.setLineAlign2(val);
            updateVerticalAlign(val, data.getContent().getOrientation());
        } else {
            // Taps on any other view, such as those from the base menu, are handled by the
            // superclass.
            super.onClick(v);
        }
    }
}
