/*
 * Linear layout manager that behaves like the base class, except that it discards
 * IllegalArgumentException while collecting adjacent prefetch positions and prints and ignores
 * IndexOutOfBoundsException during child layout. Each constructor passes straight through to the
 * matching base constructor.
 */
package cn.quavatro.core.widget.adapter.recycler.manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CellLinearLayoutManager extends LinearLayoutManager {

    public CellLinearLayoutManager(Context context) {
        super(context);
    }

    public CellLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CellLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
        // The exception is dropped silently, so no prefetch is registered for this scroll step.
        try {
            super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        }catch (IllegalArgumentException e){}
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // If the base layout throws an IndexOutOfBoundsException, its stack trace is printed
            // and the layout pass returns without rethrowing.
            super.onLayoutChildren(recycler, state);
        }catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
