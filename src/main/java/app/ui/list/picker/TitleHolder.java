/*
 * Holds a title text view and an optional left icon from a panel header. The one listener is
 * attached to the close view and the left icon when the layout has them, and the setters return
 * this for chaining.
 */
package app.ui.list.picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import app.drawing.editor.menu.PanelResetHelper;

import cn.quavatro.ui.R;

public class TitleHolder extends PanelResetHelper {

    private TextView titleView;
    private ImageView leftIcon;

    public TitleHolder(View view, View.OnClickListener listener) {
        titleView = view.findViewById(R.id.title);
        View closeView = view.findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
        leftIcon = view.findViewById(R.id.left);
        if (leftIcon != null) {
            leftIcon.setOnClickListener(listener);
        }
    }

    public TitleHolder setLeftIcon(@DrawableRes int icon) {
        // A 0 resource id is ignored and the icon stays as it was. The icon is only ever made
        // visible here, never hidden again.
        if (icon == 0) return this;
        if (leftIcon != null) {
            leftIcon.setImageResource(icon);
            leftIcon.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public TitleHolder setTitleRes(int id) {
        if (titleView != null) titleView.setText(id);
        return this;
    }

    public TitleHolder setTitle(String title) {
        // A null title is shown as an empty string.
        if (titleView != null) titleView.setText(title == null ? "" : title);
        return this;
    }


}
