/*
 * Staggered grid layout manager that keeps the base behavior but discards every exception raised
 * while collecting prefetch positions and prints and ignores IndexOutOfBoundsException during
 * child layout. Its constructors only forward to the base class.
 */
package cn.quavatro.core.widget.adapter.recycler.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class CellStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CellStaggeredGridLayoutManager( int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public CellStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Lint's restricted-API check is silenced for this override; unlike the grid and linear
     * managers, any Exception from prefetch is dropped here, not only IllegalArgumentException.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        }catch (Exception e){}
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException during layout is printed, and the pass returns instead
            // of propagating it.
            super.onLayoutChildren(recycler, state);
        }catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
