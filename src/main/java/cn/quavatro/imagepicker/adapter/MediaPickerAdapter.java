/*
 * Another selectable media-grid adapter. The item list lives in SimpleRecyclerAdapter, while the
 * selection list is kept here and shared with the caller when one is given. Covers are padded by
 * spacing, and the badge shows the 1-based pick order in multi-choice or a fixed label in single
 * choice. Within the adapter, only updateSelection changes the selection: it trims the oldest
 * picks to stay within the limit and, when asked, refreshes the rows whose badges change.
 * Positions past the item list get view type 1, and no holder is built for them.
 */
package cn.quavatro.imagepicker.adapter;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.imagepicker.R;

import app.core.AppContext;
import app.file.DeviceUtils;
import app.image.ImageLoader;
import app.image.ImageLoaderHolder;
import app.image.ImageLoaderProvider;
import app.picker.model.MediaItem;

import java.util.ArrayList;

public class MediaPickerAdapter extends SimpleRecyclerAdapter<MediaItem, RecyclerView.ViewHolder> implements ImageLoaderHolder {

    private final int maxSelect;

    private final ArrayList<MediaItem> selectedItems;

    /**
     * 3 dp converted to pixels, given to the loader as image padding.
     */
    private final int spacing = DeviceUtils.dpToPx(3.0f);

    public MediaPickerAdapter(int max, ArrayList<MediaItem> items) {
        this.maxSelect = max;
        this.selectedItems = items == null ? new ArrayList<>() : items;
    }

    public static class CoverViewHolder extends RecyclerView.ViewHolder {

        public TextView selectBadge;

        public ImageView image;

        /**
         * If the layout has more than one child, its first child is dropped. A loader-made image,
         * padded by spacing, is then put at index 0 under the badge.
         */
        public CoverViewHolder(@NonNull ViewGroup itemView, ImageLoader loader, Typeface typeface, int spacing) {
            super(itemView);
            selectBadge = itemView.findViewById(R.id.select);
            if (itemView.getChildCount() > 1) {
                itemView.removeViewAt(0);
            }
            image = loader.createView(itemView, new ImageLoader.Builder(200, 200, 1.0f).padding(spacing).build());
            itemView.addView(image, 0, new FrameLayout.LayoutParams(-1, -1));
            if (typeface != null)
                selectBadge.getPaint().setTypeface(typeface);
        }
    }

    private Typeface typeface;

    private Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), "imagepicker_font.ttf");
        }
        return typeface;
    }

    /**
     * The cached font is dropped too, so the next holder created loads it again.
     */
    @Override
    public void clearItems() {
        typeface = null;
        super.clearItems();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getItems().size()) return 0;
        else return 1;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public ArrayList<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only cover holders are bound.
        if (holder instanceof CoverViewHolder) {
            CoverViewHolder viewHolder = (CoverViewHolder) holder;
            MediaItem item = getItem(position);
            if (TextUtils.isEmpty(item.getUri()) == false)
                getLoader().display(viewHolder.image, 200, 200, Uri.parse(item.getUri()));
            int num = selectedItems.indexOf(item);
            if (num >= 0) {
                viewHolder.selectBadge.setSelected(true);
                if (maxSelect > 1) {
                    viewHolder.selectBadge.setText("" + (num + 1));
                } else {
                    viewHolder.selectBadge.setText(viewHolder.selectBadge.getResources().getString(R.string.image_picker_select));
                }
            } else {
                viewHolder.selectBadge.setSelected(false);
                viewHolder.selectBadge.setText("");
            }
        }
    }

    public void onItemChanged(int position) {

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return null;
        }
        return new CoverViewHolder((ViewGroup) getLayoutInflater(parent).inflate(R.layout.image_picker_item_media_grid, parent, false), getLoader(), getTypeface(), spacing);
    }

    public boolean isSelected(int position) {
        MediaItem item = getItem(position);
        // Membership is tested with equals on the item at that position.
        return selectedItems.indexOf(item) >= 0;
    }

    /**
     * Changes the selection without notifying, so the caller must refresh the rows itself.
     */
    public void setSelected(int position, boolean selected) {
        updateSelection(position, selected, false);
    }

    public void updateSelection(int position, boolean selected, boolean notify) {
        if (selected) {
            if (isSelected(position)) return;
            MediaItem item;
            // A maxSelect below 1 is treated as 1, so non-positive limits keep at most one pick,
            // just like single choice.
            int selectSize = Math.max(1, maxSelect);
            // The oldest picks are dropped until there is room for one more. For example, with a
            // limit of 2 and the selection [A, B], selecting C removes A and leaves [B, C]. Using
            // a loop also trims a selection that is already over the limit.
            while (selectedItems.size() >= selectSize) {
                item = selectedItems.remove(0);
                if (notify) {
                    int index = getItems().indexOf(item);
                    notifyItemChanged(index);
                }
            }
            selectedItems.add(getItem(position));
            if (notify) {
                // Every remaining pick is refreshed, because trimming may have shifted each number
                // and the new row needs its badge.
                for (int i = 0, j = selectedItems.size(); i < j; i++) {
                    int index = getItems().indexOf(selectedItems.get(i));
                    notifyItemChanged(index);
                }
            }
        } else {
            if (isSelected(position)) {
                MediaItem item = getItem(position);
                // The pick's index is read before removal so that the loop below refreshes only
                // the later picks, whose numbers drop by one. For example, removing B from [A, B,
                // C] refreshes B's row and C's row.
                int index = selectedItems.indexOf(item);
                selectedItems.remove(item);
                if (notify) {
                    notifyItemChanged(position);
                    for (int i = index, j = selectedItems.size(); i < j; i++) {
                        int index1 = getItems().indexOf(selectedItems.get(i));
                        notifyItemChanged(index1);
                    }
                }
            }
        }
    }

    @Override
    public ImageLoader getLoader() {
        return ImageLoaderProvider.getLoader(this);
    }
}
