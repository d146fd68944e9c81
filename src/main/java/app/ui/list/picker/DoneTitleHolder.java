/*
 * Title bar holder that also attaches the same click listener to its done button.
 */
package app.ui.list.picker;

import android.view.View;

import com.fenlazo.R;

public class DoneTitleHolder extends TitleHolder {

    public DoneTitleHolder(View view, View.OnClickListener listener) {
        super(view, listener);
        view.findViewById(R.id.done).setOnClickListener(listener);
    }
}
