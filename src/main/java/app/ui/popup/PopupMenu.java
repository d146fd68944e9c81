/*
 * Shows a horizontal bubble-shaped popup with one inflated view per usable MenuItem, each tagged
 * with its item's string tag. A tap passes the view and tag to an optional listener and dismisses
 * the popup unless the listener returns false. MenuItem holds icon and text resource ids plus
 * disabled and selected flags, which are read through static accessors only while the views are
 * built, so changing an item after construction does not reach the shown views.
 */
package app.ui.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlazo.R;
import com.fenlazo.module.widget.bubble.BubbleLinearLayout;

public class PopupMenu extends PopupWindow implements View.OnClickListener{
    private OnMenuItemClickListener itemClickListener;
    public PopupMenu(Context context, MenuItem ...menuItems){
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout contentView = new BubbleLinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Items are added in argument order; null items and items with a zero icon or text id are
        // skipped.
        for (MenuItem menuItem : menuItems){
            addMenuItem(layoutInflater, contentView, menuItem);
        }

        setContentView(contentView);

        setFocusable(true);
        setOutsideTouchable(true);
        // Supplies a non-null background that draws nothing, alongside the focusable and
        // outside-touchable settings above.
        setBackgroundDrawable(new BitmapDrawable((Resources) null, (Bitmap)null));
    }

    private void addMenuItem(LayoutInflater inflater, ViewGroup parent, MenuItem menuItem){
        if(menuItem == null){
            return;
        }
        if(MenuItem.getIconResId(menuItem) == 0||MenuItem.getTextResId(menuItem) == 0){
            return;
        }
        View menuItemView = inflater.inflate(R.layout.popupwindow_menu_item_view, parent, false);
        menuItemView.setOnClickListener(this);
        menuItemView.setTag(MenuItem.getTag(menuItem));

        TextView icon = menuItemView.findViewById(cn.quavatro.push.R.id.icon);
        // The icon id is set as text on a TextView, so it must name a string resource, not a
        // drawable.
        icon.setText(MenuItem.getIconResId(menuItem));
        icon.setEnabled(!MenuItem.isDisabled(menuItem));

        TextView text = menuItemView.findViewById(cn.quavatro.push.R.id.text);
        text.setText(MenuItem.getTextResId(menuItem));
        text.setEnabled(!MenuItem.isDisabled(menuItem));

        // A disabled row view does not deliver clicks, so onClick never runs for disabled items.
        menuItemView.setEnabled(!MenuItem.isDisabled(menuItem));
        menuItemView.setSelected(MenuItem.isSelected(menuItem));

        parent.addView(menuItemView);
    }

    public OnMenuItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public PopupMenu setItemClickListener(OnMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public void onClick(View view) {
        boolean dismiss = true;
        if(itemClickListener!=null){
            // The tag was set as a String in addMenuItem. The listener returns true to dismiss or
            // false to keep the popup open, and with no listener every tap dismisses.
            dismiss = itemClickListener.onMenuItemClick(view, (String) view.getTag());
        }
        if(dismiss){
            dismiss();
        }
    }


    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(View view, String tag);
    }

    /**
     * Both flags start false; setDisabled and setSelected return the item so calls can be chained.
     */
    public static class MenuItem {
        private int iconResId;
        private int textResId;
        private String tag;
        private boolean disabled;
        private boolean selected;

        public MenuItem(int iconResId, int textResId,String tag) {
            this.iconResId = iconResId;
            this.textResId = textResId;
            this.tag = tag;
        }

        public static int getIconResId(MenuItem menuItem){
            return menuItem.iconResId;
        }
        public static int getTextResId(MenuItem menuItem){
            return menuItem.textResId;
        }
        public static String getTag(MenuItem menuItem) {
            return menuItem.tag;
        }
        public static boolean isDisabled(MenuItem menuItem){
            return menuItem.disabled;
        }
        public static boolean isSelected(MenuItem menuItem){
            return menuItem.selected;
        }

        public MenuItem setDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public MenuItem setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }
    }
}
