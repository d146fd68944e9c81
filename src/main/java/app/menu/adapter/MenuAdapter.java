/*
 * ListView adapter that shows MenuItem rows in two layouts. TextMenuItem rows use a font-icon
 * layout, and all other items use an image-icon layout. Row views are reused through a holder kept
 * in the view's tag. The inflater is created lazily from the first parent's context and can be
 * released by the caller.
 */
package app.menu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.fenlazo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.menu.item.MenuItem;
import app.menu.item.TextMenuItem;

public class MenuAdapter extends BaseAdapter {

    private final List<MenuItem> items;
    /**
     * Created on first inflate. After releaseInflater it is rebuilt from the next parent's
     * context.
     */
    private LayoutInflater inflater;

    public static MenuAdapter of(List<MenuItem> items) {
        return new MenuAdapter(items);
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the array, so adding to or removing from
     * getItems fails for adapters built here.
     */
    public static MenuAdapter ofArray(MenuItem... items) {
        return new MenuAdapter(Arrays.asList(items));
    }

    private View inflateView(@LayoutRes int resource, @NonNull ViewGroup root) {
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(root.getContext());
        }
        return this.inflater.inflate(resource, root, false);
    }

    public void releaseInflater() {
        this.inflater = null;
    }

    public List<MenuItem> getItems() {
        return items;
    }

    public MenuAdapter() {
        this(null);
    }

    /**
     * A null list becomes a new empty list, so getCount never sees null.
     */
    public MenuAdapter(List<MenuItem> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values that getItemViewType returns, 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // TextMenuItem gets type 1, and every other item gets type 0.
        MenuItem item = getItem(position);
        if (item instanceof TextMenuItem) {
            return 1;
        }
        return 0;
    }

    /**
     * A new row inflates the layout for its type and stores its holder as the tag. A recycled row
     * takes its holder back from the tag. This relies on ListView passing only convertViews of the
     * same view type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup root) {
        MenuViewHolder holder = null;
        if (convertView == null) {
            int type = getItemViewType(position);
            if (type == 1) {
                holder = new TextMenuViewHolder(inflateView(R.layout.cell_item_menu_font_icon_view, root));
            } else {
                holder = new IconMenuViewHolder(inflateView(R.layout.cell_item_menu_icon_view, root));
            }

            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        if (holder != null) {
            holder.bind(getItem(position));
        }
        return convertView;
    }

    /**
     * Base holder that keeps the row view and binds a MenuItem into it.
     */
    public abstract static class MenuViewHolder {
        public View itemView;

        public MenuViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public abstract void bind(MenuItem item);
    }

    /**
     * Font-icon row: the icon is a string resource, so it is set as text.
     */
    public static class TextMenuViewHolder extends MenuViewHolder {
        public TextView titleView;
        public TextView iconView;

        public TextMenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(cn.quavatro.push.R.id.text);
            iconView = itemView.findViewById(cn.quavatro.push.R.id.icon);
        }

        @Override
        public void bind(MenuItem item) {
            // A zero resource id clears that view's current content.
            if (item.getTitleRes() != 0) {
                titleView.setText(item.getTitleRes());
            } else {
                titleView.setText(null);
            }
            if (item.getIconRes() != 0) {
                iconView.setText(item.getIconRes());
            } else {
                iconView.setText(null);
            }
        }
    }

    /**
     * Image row: the icon is a drawable resource, and a zero id removes the current drawable.
     */
    public static class IconMenuViewHolder extends MenuViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public IconMenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(cn.quavatro.push.R.id.text);
            iconView = itemView.findViewById(cn.quavatro.push.R.id.icon);
        }

        @Override
        public void bind(MenuItem item) {
            if (item.getTitleRes() != 0) {
                titleView.setText(item.getTitleRes());
            } else {
                titleView.setText(null);
            }
            if (item.getIconRes() != 0) {
                iconView.setImageResource(item.getIconRes());
            } else {
                iconView.setImageDrawable(null);
            }
        }
    }
}
