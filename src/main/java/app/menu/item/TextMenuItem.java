package app.menu.item;

import androidx.annotation.StringRes;

/**
 * Menu item whose icon is a string resource, shown as text in a font-icon row.
 */
public class TextMenuItem extends MenuItem {
    public TextMenuItem(@StringRes int titleRes, @StringRes int iconRes, String action) {
        super(titleRes, iconRes, action);
    }

}
