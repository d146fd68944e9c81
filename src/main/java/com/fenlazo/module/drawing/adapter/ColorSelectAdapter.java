/*
 * Feeds a grid of color swatches to a RecyclerView as one flat list: an empty swatch, up to six
 * recent colors, a "brands" title, up to 21 brand colors, an empty padding swatch while there are
 * fewer than 21 brands, a "common" title, then the common colors. getItem maps a position to an
 * Integer, ColorItem or String, and getItemViewType, getSpanSize and onBindViewHolder all follow
 * that mapping, so every position formula must change together with it. The constructor loads
 * recent and brand colors from SharedPreferences, with resource arrays as fallback, and only
 * saveColors writes them back. Edits notify exact positions instead of refreshing the whole list.
 */
package com.fenlazo.module.drawing.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;
import com.fenlazo.module.widget.ColorView;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.StatusBarStyle;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectAdapter extends RecyclerView.Adapter {
    /**
     * Used as the upper limit on brand colors (21), not as a value returned by getItemViewType.
     */
    private static final int SPECIAL_VIEW_TYPE = 21;
    /**
     * Times three minus one this gives 20, the brand count at which the padding swatch appears or
     * disappears.
     */
    public static final int MAX_BRANDS_LIST_SIZE = 7;
    /**
     * Recent colors, kept to at most six by the constructor and by moveSelectedToFront, with the
     * selection first.
     */
    private final List<Integer> recordColors = new ArrayList<>();
    private final List<ColorItem> brandColors = new ArrayList<>();
    private final List<Integer> commonColors = new ArrayList<>();
    /**
     * A value of 0 means no selection, and moveSelectedToFront ignores it.
     */
    private int selectedColor;
    private boolean editMode = false;
    private LayoutInflater inflater;

    public ColorSelectAdapter(int selectedColor) {
        this.selectedColor = selectedColor;
        int i, length, max;
        Context context = AppContext.getContext();
        SharedPreferences preferences = this.getPreferences();

        this.recordColors.clear();
        // A nonzero selection goes first and counts toward the six.
        if (selectedColor != 0) {
            this.recordColors.add(selectedColor);
        }
        String record = preferences.getString("record", null);
        if (!TextUtils.isEmpty(record)) {
            String[] object = record.split(",");
            // Only as many saved entries are read as free slots remain; zero, duplicate and
            // unparsable entries are skipped but still use up a read, so the resource fill below
            // tops up whatever is short.
            max = Math.min(object.length, 6 - this.recordColors.size());
            for (i = 0; i < max; i++) {
                try {
                    int color = Integer.parseInt(object[i]);
                    if (color == 0 || this.recordColors.indexOf(color) >= 0) {
                        continue;
                    }
                    this.recordColors.add(color);
                } catch (Exception e) {
                    // ignore parse error
                }
            }
        }
        if (this.recordColors.size() < 6) {
            // Tops up from the record_colors resource, skipping colors already present, until six
            // are held. Example: the selection plus three saved colors leaves two to take from the
            // array.
            int[] object = context.getResources().getIntArray(R.array.record_colors);
            max = Math.min(object.length, 6);
            for (i = 0; i < max; i++) {
                if (this.recordColors.indexOf(object[i]) < 0) {
                    this.recordColors.add(object[i]);
                    if (this.recordColors.size() >= 6) {
                        break;
                    }
                }
            }
        }

        this.brandColors.clear();
        String brands = preferences.getString("brands", null);
        if (!TextUtils.isEmpty(brands)) {
            String[] object = brands.split(",");
            // At most 21 saved brand entries are read; zeros and parse failures are dropped, while
            // duplicates are kept.
            max = Math.min(object.length, SPECIAL_VIEW_TYPE);
            for (i = 0; i < max; i++) {
                try {
                    int color = Integer.parseInt(object[i]);
                    if (color == 0) {
                        continue;
                    }
                    this.brandColors.add(new ColorItem(color));
                } catch (Exception e) {
                    // ignore parse error
                }
            }
        }
        // Falls back to the brands_colors resource only when no saved brand survived, so removing
        // every brand and saving brings the defaults back at the next construction.
        if (this.brandColors.size() < 1) {
            int[] object = context.getResources().getIntArray(R.array.brands_colors);
            max = Math.min(object.length, SPECIAL_VIEW_TYPE);
            for (i = 0; i < max; i++) {
                this.brandColors.add(new ColorItem(object[i]));
            }
        }

        this.commonColors.clear();
        for (int color : context.getResources().getIntArray(R.array.common_colors)) {
            this.commonColors.add(color);
        }
    }

    private SharedPreferences getPreferences() {
        return AppContext.getContext().getSharedPreferences("drawing_colors", Context.MODE_PRIVATE);
    }

    // save user brand colors
    public void addBrandColor(int color) {
        // Duplicates are refused through ColorItem.equals, and nothing is added once 21 brands
        // exist.
        if (this.brandColors.indexOf(new ColorItem(color)) >= 0) {
            // exist brand color, not add same one
            return;
        }
        if (this.brandColors.size() >= SPECIAL_VIEW_TYPE) {
            return;
        }

        // Adapter index just past the last brand, where the new item goes: 1 empty swatch + recent
        // colors + 1 title + brands. Example: 6 recent colors and 3 brands give 11.
        int position = this.recordColors.size() + 1 + 1 + this.brandColors.size();
        // Going from 20 to 21 brands removes the padding swatch, which sits at that same index,
        // before the insertion is announced.
        if (this.brandColors.size() == (MAX_BRANDS_LIST_SIZE * 3 - 1)) {
            // reaching the maximum removes the extra item after the brands
            this.notifyItemRemoved(position);
        }
        this.brandColors.add(new ColorItem(color));
        this.notifyItemInserted(position);
        // Rebinds every row from the insert to the end so shifted rows show their new contents.
        this.notifyItemRangeChanged(position, this.getItemCount() - position);
    }

    public void replaceBrandColor(int position, int newColor) {
        // The position is an index into the brand list, and values at or past its size are
        // ignored; it is converted to an adapter index below.
        if (position >= this.brandColors.size()) {
            return;
        }
        this.brandColors.set(position, new ColorItem(newColor));
        position = this.recordColors.size() + 1 + 1 + position;
        this.notifyItemChanged(position);
    }

    public void toggleEditMode() {
        this.setEditMode(!this.editMode);
    }

    /**
     * Also drops the cached inflater, so onCreateViewHolder builds a new one from the next parent.
     */
    public void clearColors() {
        this.recordColors.clear();
        this.commonColors.clear();
        this.brandColors.clear();
        this.inflater = null;
    }

    public int getSelectedColor() {
        return this.selectedColor;
    }

    public Object getItem(int position) {
        // 0: empty item | record colors | "brands" title | brand colors
        // | empty item while brands are below the maximum | "common" title | common colors
        if (position == 0) {
            return 0;
        }
        int pos = position - 1;
        if (pos < this.recordColors.size()) {
            return this.recordColors.get(pos);
        }

        // brandRecord
        pos = pos - this.recordColors.size();
        if (pos == 0) {
            return "brands";
        }
        pos--;
        if (pos < this.brandColors.size()) {
            return this.brandColors.get(pos);
        }

        // common Colors
        pos = pos - this.brandColors.size();
        // The padding swatch exists only below 21 brands and pushes the common title down by one.
        // Example with 6 recent colors and 3 brands: 0 empty, 1-6 recent, 7 brands title, 8-10
        // brands, 11 padding, 12 common title, 13 onward common colors.
        if (this.brandColors.size() < SPECIAL_VIEW_TYPE) {
            if (pos == 0) {
                return 0;
            }
            pos--;
        }
        if (pos == 0) {
            return "common";
        }
        pos--;
        if (pos < this.commonColors.size()) {
            return this.commonColors.get(pos);
        }

        // Positions past the end also map to 0, which binds as an empty swatch.
        return 0;
    }

    @Override
    public int getItemCount() {
        // Counts the empty swatch and the two titles, plus the padding swatch while there are
        // fewer than 21 brands.
        int special = 3;
        if (this.brandColors.size() < SPECIAL_VIEW_TYPE) {
            special++;
        }
        return this.recordColors.size() + this.brandColors.size() + this.commonColors.size() + special;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = this.getItem(position);
        if (object == null) {
            return 0;
        }

        // Recent, common and empty swatches are all Integers and share type 0 with
        // CommonColorViewHolder; brand colors get type 1, which has the edit label, and titles get
        // type 2.
        if (object instanceof ColorItem) {
            return 1;
        }
        if (object instanceof String) {
            return 2;
        }
        return 0;
    }

    // title rows span 7 columns
    public int getSpanSize(int position) {
        // "brands" title
        if (position == this.recordColors.size() + 1) {
            return 7;
        }

        // "common" title
        position = position - this.recordColors.size() - 1 - 1 - this.brandColors.size();
        if (this.brandColors.size() < SPECIAL_VIEW_TYPE) {
            position--;
        }
        if (position == 0) {
            return 7;
        }

        return 1;
    }

    public int indexOfBrand(ColorItem color) {
        return this.brandColors.indexOf(color);
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    public void removeBrandAt(int index) {
        if (index < 0) {
            return;
        }

        this.brandColors.remove(index);
        index = this.recordColors.size() + 1 + 1 + index;
        // The adapter index is the brand index plus the recent count plus 2, for the empty swatch
        // and the title.
        this.notifyItemRemoved(index);

        if (this.brandColors.size() == (MAX_BRANDS_LIST_SIZE * 3 - 1)) {
            // below the maximum the extra item after the brands returns
            this.notifyItemInserted(this.recordColors.size() + 1 + 1 + this.brandColors.size());
        }
        // Rebinds from the removed index to the end so shifted rows show their new colors.
        this.notifyItemRangeChanged(index, this.getItemCount() - index);
    }

    public void removeBrandColor(int color) {
        // Matches by color value through ColorItem.equals; a color not present is ignored.
        int index = this.brandColors.indexOf(new ColorItem(color));
        if (index < 0) {
            return;
        }

        this.brandColors.remove(index);
        index = this.recordColors.size() + 1 + 1 + index;
        this.notifyItemRemoved(index);

        if (this.brandColors.size() == (MAX_BRANDS_LIST_SIZE * 3 - 1)) {
            // below the maximum the extra item after the brands returns
            this.notifyItemInserted(this.recordColors.size() + 1 + 1 + this.brandColors.size());
        }
        this.notifyItemRangeChanged(index, this.getItemCount() - index);
    }

    /**
     * Writes recent and brand colors as comma-separated decimal ints, the format the constructor
     * parses; common colors are not stored, and apply() writes asynchronously.
     */
    public void saveColors() {
        SharedPreferences preferences = this.getPreferences();
        final SharedPreferences.Editor editor = preferences.edit();

        StringBuffer buffer = new StringBuffer();
        int i, size = this.recordColors.size();
        for (i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append(this.recordColors.get(i));
        }
        editor.putString("record", buffer.toString());

        buffer = new StringBuffer();
        size = this.brandColors.size();
        for (i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(",");
            }
            buffer.append(this.brandColors.get(i).color);
        }
        editor.putString("brands", buffer.toString());

        editor.apply();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object value = this.getItem(position);
        if (value == null) {
            return;
        }

        // Recent, common and empty swatches draw against the selected color, and empty swatches
        // bind color 0.
        if (holder instanceof CommonColorViewHolder && value instanceof Integer) {
            CommonColorViewHolder viewHolder = (CommonColorViewHolder) holder;
            viewHolder.colorView.setColor((int) value, this.selectedColor);
        } else if (holder instanceof BrandColorViewHolder && value instanceof ColorItem) {
            BrandColorViewHolder viewHolder = (BrandColorViewHolder) holder;

            int color = ((ColorItem) value).color;
            viewHolder.colorView.setColor(color, this.selectedColor);

            // In edit mode each brand swatch shows its label, dark grey on light colors and white
            // on dark ones as judged by the cached StatusBarStyle.
            if (this.editMode) {
                StatusBarStyle style = CacheStore.getByClass(StatusBarStyle.class);
                if (!style.isDarkColor(color)) {
                    viewHolder.label.setTextColor(0xff444444);
                } else {
                    viewHolder.label.setTextColor(0xffffffff);
                }
                viewHolder.label.setVisibility(View.VISIBLE);
            } else {
                viewHolder.label.setVisibility(View.GONE);
            }
        } else if (holder instanceof TitleViewHolder && value instanceof String) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            // Only the brands title shows the action button, reading Done while editing and Edit
            // otherwise.
            if ("brands".equals(value)) {
                viewHolder.actionView.setVisibility(View.VISIBLE);
                viewHolder.actionView.setText(this.editMode ? R.string.string_done : R.string.string_edit);
                viewHolder.titleView.setText(R.string.string_color_user);
            } else if ("common".equals(value)) {
                viewHolder.actionView.setVisibility(View.GONE);
                viewHolder.titleView.setText(R.string.string_color_common);
            } else {
                viewHolder.actionView.setVisibility(View.GONE);
                viewHolder.titleView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Created once from the first parent and reused until clearColors resets it.
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }

        if (viewType == 1) {
            return new BrandColorViewHolder(
                    this.inflater.inflate(R.layout.drawing_cell_item_brand_color_view, parent, false));
        } else if (viewType == 2) {
            return new TitleViewHolder(
                    this.inflater.inflate(R.layout.drawing_cell_item_color_title_view, parent, false));
        }

        return new CommonColorViewHolder(
                this.inflater.inflate(R.layout.drawing_cell_item_common_color_view, parent, false));
    }

    public void setEditMode(boolean editMode) {
        if (this.editMode == editMode) {
            return;
        }

        this.editMode = editMode;
        // refresh the "brands" title and the brand items
        this.notifyItemRangeChanged(this.recordColors.size() + 1, this.brandColors.size() + 1);
    }

    public void setSelectedColor(int selectedColor) {
        if (this.selectedColor == selectedColor) {
            return;
        }

        // Notifies only the rows whose color equals the old or the new selection, before the field
        // changes, then moves the new selection to the head of the recent list.
        int i, color, value, size = this.recordColors.size();
        // update record colors
        for (i = 0; i < size; i++) {
            color = this.recordColors.get(i);
            if (selectedColor == color || this.selectedColor == color) {
                this.notifyItemChanged(i + 1);
            }
        }

        // first brand item
        size = 1 + (this.recordColors.size() + 1);

        // update brandColors
        color = this.brandColors.size();
        // Brand rows start at the recent count plus 2, so brand i is at size + i.
        for (i = 0; i < color; i++) {
            value = this.brandColors.get(i).color;
            if (selectedColor == value || this.selectedColor == value) {
                this.notifyItemChanged(size + i);
            }
        }

        // start of the common colors
        size += this.brandColors.size() + (this.brandColors.size() < SPECIAL_VIEW_TYPE ? 2 : 1);

        // update common colors
        color = this.commonColors.size();
        // Common rows start after the brands, the padding swatch if present and the common title;
        // with 6 recent colors and 3 brands that is 8 + 3 + 2 = 13.
        for (i = 0; i < color; i++) {
            value = this.commonColors.get(i);
            if (selectedColor == value || this.selectedColor == value) {
                this.notifyItemChanged(size + i);
            }
        }

        this.selectedColor = selectedColor;

        this.moveSelectedToFront();
    }

    /**
     * A selection already in the list moves to the front, and an unlisted one replaces the last
     * entry, so the list keeps its length. Example: recent [A,B,C,D,E,F] with selection X removes
     * F at adapter index 6 and inserts X at index 1.
     */
    public void moveSelectedToFront() {
        if (this.selectedColor == 0) {
            return;
        }

        int position = this.recordColors.indexOf(this.selectedColor);
        if (position == 0) {
            // selected color is already first
            return;
        }
        if (position < 0) {
            // not recorded yet, drop the last record
            position = this.recordColors.size() - 1;
        }
        this.recordColors.remove(position);
        this.notifyItemRemoved(1 + position);

        this.recordColors.add(0, this.selectedColor);
        this.notifyItemInserted(1);
    }

    /**
     * Wraps a brand color so that it binds with the brand view type; equality is by color value
     * and also matches an Integer with the same value.
     */
    public static class ColorItem {
        public int color;

        public ColorItem(int color) {
            this.color = color;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Lets an Integer compare equal when this item is the receiver of equals.
            if (obj != null && obj instanceof Integer) {
                return (int) obj == this.color;
            }
            if (obj == null || this.getClass() != obj.getClass()) {
                return false;
            }

            ColorItem colorItem = (ColorItem) obj;
            return this.color == colorItem.color;
        }
    }

    public static class CommonColorViewHolder extends RecyclerView.ViewHolder {
        public ColorView colorView;

        public CommonColorViewHolder(@NonNull View itemView) {
            super(itemView);
            this.colorView = itemView.findViewById(R.id.colorView);
        }
    }

    public static class BrandColorViewHolder extends RecyclerView.ViewHolder {
        public ColorView colorView;
        /**
         * Shown over brand swatches only in edit mode.
         */
        public TextView label;

        public BrandColorViewHolder(@NonNull View itemView) {
            super(itemView);
            this.colorView = itemView.findViewById(R.id.colorView);
            this.label = itemView.findViewById(R.id.icon);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView actionView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            this.actionView = itemView.findViewById(R.id.btn);
        }
    }
}
