/*
 * Adds a position-based getItem so each adapter exposes its row data the same way.
 */
package cn.quavatro.core.widget.adapter.recycler;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerDataAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract Object getItem(int position);
}
