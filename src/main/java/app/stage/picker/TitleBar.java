/*
 * Title bar helper that finds a title view and an optional close button in either a view tree or
 * an activity. The close button is wired to the given listener, and setTitle updates the title
 * text.
 */
package app.stage.picker;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.quavatro.ui.R;

import app.drawing.editor.menu.PanelResetHelper;

public class TitleBar extends PanelResetHelper {

    private TextView titleView;

    public TitleBar(View root, View.OnClickListener listener) {
        this.titleView = root.findViewById(R.id.title);
        View closeView = root.findViewById(R.id.close);
        // Layouts without a close view are allowed, and then no listener is attached.
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
    }

    public TitleBar(Activity context, View.OnClickListener listener) {
        this.titleView = context.findViewById(R.id.title);
        View closeView = context.findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
    }

    public TitleBar setTitle(String title) {
        // If the layout has no title view the call is ignored. A null title is shown as an empty
        // string. Returns this for chaining.
        if (titleView != null) {
            titleView.setText(title == null ? "" : title);
        }
        return this;
    }
}
