/*
 * Backs a grid of media covers that the user picks from. A selected item's badge shows its 1-based
 * order in the selection when more than one pick is allowed, or a fixed label when only one is.
 * The item list and the selection list are kept as given, not copied, so the caller sees every
 * change. Within the adapter, only toggleAt and toggleItem change the selection, and they notify
 * each row whose badge changes. Binding also queues the removal of items that MediaQuery reports
 * unavailable.
 */
package cn.quavatro.imagepicker.adapter;

import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.imagepicker.R;

import app.core.AppContext;
import app.image.ImageLoader;
import app.image.ImageLoaderHolder;
import app.image.ImageLoaderProvider;
import app.media.MediaQuery;
import app.picker.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.CoverViewHolder> implements ImageLoaderHolder {

    public static class CoverViewHolder extends RecyclerView.ViewHolder {

        public TextView selectBadge;

        public ImageView image;

        /**
         * If the inflated layout has more than one child, its first child is dropped. A
         * loader-made image is then put at index 0, under the badge, filling the frame.
         */
        public CoverViewHolder(@NonNull ViewGroup itemView, ImageLoader loader, Typeface typeface) {
            super(itemView);
            selectBadge = itemView.findViewById(R.id.select);
            if (itemView.getChildCount() > 1) {
                itemView.removeViewAt(0);
            }
            image = loader.createView(itemView, 200, 200, 1.0f);
            itemView.addView(image, 0, new FrameLayout.LayoutParams(-1, -1));
            if (typeface != null)
                selectBadge.getPaint().setTypeface(typeface);
        }
    }

    private final List<MediaItem> items;

    private final ArrayList<MediaItem> selectedItems;

    /**
     * A value of 1 or less means single choice: a new pick replaces the old one, and the badge
     * shows a label instead of a number.
     */
    private final int maxSelect;

    private LayoutInflater inflater;

    private Typeface typeface;

    /**
     * The badge font is loaded from assets once and reused until clearTypeface drops it. Holders
     * created after that load it again.
     */
    private Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), "imagepicker_font.ttf");
        }
        return typeface;
    }

    public void clearTypeface() {
        typeface = null;
    }

    public MediaAdapter(List<MediaItem> items, ArrayList<MediaItem> selectedItems, int maxSelect) {
        // A null list becomes a fresh empty list. A non-null list is kept, so the caller's own
        // list changes with this adapter.
        this.items = items == null ? new ArrayList<>() : items;
        this.selectedItems = selectedItems == null ? new ArrayList<>() : selectedItems;
        this.maxSelect = maxSelect;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public MediaItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns an empty string for single choice; otherwise, for example, " (2/9)" for two picks
     * out of nine.
     */
    public String getCountLabel() {
        if (maxSelect <= 1)
            return "";
        return " (" + selectedItems.size() + "/" + maxSelect + ")";
    }

    public ArrayList<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CoverViewHolder holder, int position) {
        MediaItem item = items.get(position);
        // The removal is posted because RecyclerView rejects notify calls made while it is
        // computing a layout. The index is looked up again when the posted code runs, since
        // positions may have shifted by then.
        if (MediaQuery.isAvailable(item) == false) {
            holder.itemView.post(() -> {
                int index = items.indexOf(item);
                if (index >= 0) {
                    items.remove(index);
                    notifyItemRemoved(index);
                }
            });
        }
        // An unavailable item is still drawn in this pass; its row disappears when the posted
        // removal runs.
        getLoader().display(holder.image, 200, 200, Uri.parse(item.getUri()));
        // Selection is found by equals. The badge number is the item's place in the selection plus
        // one, so the third pick shows "3".
        int num = selectedItems.indexOf(item);
        if (num >= 0) {
            holder.selectBadge.setSelected(true);
            if (maxSelect > 1) {
                holder.selectBadge.setText("" + (num + 1));
            } else {
                holder.selectBadge.setText(holder.selectBadge.getResources().getString(R.string.image_picker_select));
            }
        } else {
            holder.selectBadge.setSelected(false);
            holder.selectBadge.setText("");
        }
    }

    @NonNull
    @Override
    public CoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new CoverViewHolder((ViewGroup) inflater.inflate(R.layout.image_picker_item_media_grid, parent, false), getLoader(), getTypeface());
    }

    public void setItems(List<MediaItem> items) {
        if (items != null)
            items = new ArrayList<>(items);
        this.items.clear();
        if (items != null && items.size() > 0)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Deselecting an item also refreshes every later pick, because their numbers drop by one.
     * Selecting in single choice first clears the old pick. Selecting at the multi-choice limit
     * drops the oldest pick.
     */
    public void toggleAt(int position) {
        MediaItem item = items.get(position);
        if (item == null) return;
        int selectedIndex = selectedItems.indexOf(item);
        if (selectedIndex >= 0) {
            selectedItems.remove(selectedIndex);
            notifyItemChanged(position);
            // Example: with the selection [A, B, C], deselecting A moves B and C from 2 and 3 to 1
            // and 2, so both rows are refreshed. If the removed pick was the last one, this check
            // skips the loop.
            if (maxSelect > 1 && selectedIndex != selectedItems.size()) {
                for (int i = selectedIndex; i < selectedItems.size(); i++) {
                    int changePosition = items.indexOf(selectedItems.get(i));
                    // A pick that is not in the current item list has no row, so it is skipped.
                    if (changePosition >= 0) {
                        notifyItemChanged(changePosition);
                    }
                }
            }
        } else {
            if (maxSelect <= 1 && selectedItems.size() > 0) {
                // Positions are gathered while the old picks are still in the list. The list is
                // then cleared and those rows are refreshed.
                List<Integer> changePositions = new ArrayList<>();
                for (MediaItem selected : selectedItems) {
                    int changePosition = items.indexOf(selected);
                    if (changePosition >= 0) {
                        changePositions.add(changePosition);
                    }
                }
                selectedItems.clear();
                for (Integer changePosition : changePositions) {
                    notifyItemChanged(changePosition);
                }
            } else if (maxSelect > 1 && selectedItems.size() == maxSelect) {
                int changePosition = items.indexOf(selectedItems.remove(0));
                if (changePosition >= 0) {
                    notifyItemChanged(changePosition);
                }
                for (MediaItem selected : selectedItems) {
                    changePosition = items.indexOf(selected);
                    if (changePosition >= 0) {
                        notifyItemChanged(changePosition);
                    }
                }
            }
            selectedItems.add(item);
            notifyItemChanged(position);
        }
    }

    public void toggleItem(MediaItem item) {
        // Items not in the current list are ignored.
        int index = items.indexOf(item);
        if (index < 0) return;
        toggleAt(index);
    }

    @Override
    public ImageLoader getLoader() {
        return ImageLoaderProvider.getLoader(this);
    }
}
