/*
 * Shows a list of strings as centered black text rows and highlights one selected row with the
 * window background colour. Callers fill the list returned by getItems, then call
 * setSelectedPosition to move the highlight. That call asks the RecyclerView to rebind the old row
 * and the new row, and onBindViewHolder repaints each row's background from selectedPosition.
 */
package com.fenlazo.ui.picker.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.R;

import app.file.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class TitleRecyclerAdapter extends RecyclerView.Adapter<TitleRecyclerAdapter.TitleViewHolder> {

    /**
     * Converted from 16 dp to pixels once per adapter and applied as top and bottom padding on
     * every row.
     */
    private final int itemPadding = DeviceUtils.dpToPx(16.0F);
    /**
     * Starts at 0, so the first row is highlighted until another position is chosen.
     */
    private int selectedPosition = 0;
    private final List<String> items = new ArrayList<>();

    public int getSelectedPosition(){
        return selectedPosition;
    }

    /**
     * Returns the backing list itself, so adding to or removing from it changes what the adapter
     * shows. The caller must then call a RecyclerView notify method.
     */
    public List<String> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, int position) {
        // Concatenating with an empty string turns a null element into the text "null" instead of
        // passing null to setText.
        String item = "" + items.get(position);
        holder.titleView.setText(item);
        // Both branches are needed because row views are recycled; without the else, a reused view
        // would keep an old highlight.
        if (selectedPosition == position) {
            holder.titleView.setBackgroundResource(R.color.windowBackground);
        } else {
            holder.titleView.setBackground(null);
        }
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0,itemPadding,0,itemPadding);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(14);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        return new TitleViewHolder(textView);
    }

    /**
     * The old row is rebound only while its index is still inside the list, for example after the
     * list shrank. The new position is notified as given.
     */
    public void setSelectedPosition(int newPosition){
        if(selectedPosition >= 0 && selectedPosition < items.size()){
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = newPosition;
        notifyItemChanged(newPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        /**
         * The row view is the TextView itself, so the holder needs no findViewById.
         */
        public TitleViewHolder(@NonNull TextView itemView) {
            super(itemView);
            titleView = itemView;
        }
    }
}
