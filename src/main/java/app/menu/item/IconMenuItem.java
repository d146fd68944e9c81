/*
 * Menu item whose icon is a drawable resource, shown by MenuAdapter in the image-icon row layout.
 */
package app.menu.item;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class IconMenuItem extends MenuItem {
    public IconMenuItem(@StringRes int titleRes, @DrawableRes int iconRes, String action) {
        super(titleRes, iconRes, action);
    }

}
