/*
 * Runs a two-sided picker: a vertical list on the left and a two-column grid on the right, each
 * backed by a RadioRecyclerAdapter that remembers one selected key rather than a position. The
 * constructor gets both recycler views from the callback, gives them layout managers, lets the
 * callback bind them, and sends their taps back to this holder. A left tap is reported through
 * onItemSelected and onSideSelected(true, ...), a right tap only through onSideSelected(false,
 * ...). Both lists and keys can be saved to and restored from a state map under fixed keys, and
 * reset drops the callback so later taps report nothing.
 */
package com.fenlazo.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.CacheStore;
import app.cache.state.StateHandler;
import app.device.util.ClickFilter;
import app.drawing.editor.menu.PanelResetHelper;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.SimpleRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;

import com.fenlazo.R;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public class StagePickerViewHolder extends PanelResetHelper implements CustomRecyclerView.OnItemClickListener, StateHandler {
    /**
     * 引用
     */
    private PickerCallback callback;
    /**
     * 左边适配器
     */
    public final RadioRecyclerAdapter leftAdapter;
    /**
     * 右边列表
     */
    public final RadioRecyclerAdapter rightAdapter;

    /**
     * All three arguments are required and a null one throws before any view is touched; the
     * callback must return CustomRecyclerView instances for R.id.left and R.id.right, because they
     * are cast here and taps are routed by those ids.
     */
    public StagePickerViewHolder(PickerCallback callback, RadioRecyclerAdapter leftAdapter, RadioRecyclerAdapter rightAdapter) {
        if (callback == null || leftAdapter == null || rightAdapter == null) {
            throw new RuntimeException("StagePickerViewHolder view is null");
        }
        this.callback = callback;
        this.leftAdapter = leftAdapter;
        this.rightAdapter = rightAdapter;

        CustomRecyclerView left = (CustomRecyclerView) callback.findViewById(R.id.left);
        CustomRecyclerView right = (CustomRecyclerView) callback.findViewById(R.id.right);

        left.setLayoutManager(new CellLinearLayoutManager(left.getContext()));
        right.setLayoutManager(new SafeGridLayoutManager(left.getContext(), 2));

        callback.bindRecyclerViews(left, right);

        left.setOnItemClickListener(this);
        right.setOnItemClickListener(this);

        left.setAdapter(leftAdapter);
        right.setAdapter(rightAdapter);
    }

    /**
     * Items are replaced before keys are set so that setSelectKey can find and refresh the rows
     * that match; a missing entry makes HashMap.get return null, so that side's key becomes null.
     */
    @Override
    public void onRestoreState(HashMap<String, Serializable> state) throws Exception {
        leftAdapter.replaceItems((Collection) state.get("left_data"));
        rightAdapter.replaceItems((Collection) state.get("right_data"));

        leftAdapter.setSelectKey((String) state.get("left_key"));
        rightAdapter.setSelectKey((String) state.get("right_key"));
    }

    @Override
    public boolean onSaveState(HashMap<String, Serializable> state) {
        // The casts to Serializable throw ClassCastException if an adapter's item list or key is
        // not serializable.
        state.put("left_data", (Serializable) leftAdapter.getItems());
        state.put("right_data", (Serializable) rightAdapter.getItems());

        state.put("left_key", leftAdapter.getSelectKey2());
        state.put("right_key", rightAdapter.getSelectKey2());
        return true;
    }

    /**
     * After this, taps still move the selection, but onItemClick2 and selectKeys see a null
     * callback and report nothing.
     */
    @Override
    public void reset() {
        leftAdapter.clearItems();
        rightAdapter.clearItems();
        callback = null;
        super.reset();
    }

    /**
     * selectPosition returns true in every path, so a tap always changes that side's selection; a
     * position outside the list clears it, because the key becomes null.
     */
    @Override
    public void onItemClick2(@NonNull RecyclerView parent, @Nullable View itemView, @Nullable RecyclerView.ViewHolder holder, int position, float x, float y) {
        // A tap that ClickFilter reports as too fast after the previous one is dropped before any
        // selection changes.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }

        int pid = parent.getId();
        if (pid == R.id.left && leftAdapter.selectPosition(position)) {
            if (callback != null) {
                Object item = leftAdapter.getItem(position);
                callback.onItemSelected(item);
                callback.onSideSelected(true, item);
            }
        } else if (pid == R.id.right && rightAdapter.selectPosition(position)) {
            if (callback != null) {
                callback.onSideSelected(false, rightAdapter.getItem(position));
            }
        }
    }

    @Override
    public boolean onItemLongClick2(@NonNull RecyclerView parent, @Nullable View itemView, @Nullable RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    public RadioRecyclerAdapter getLeftAdapter() {
        return leftAdapter;
    }

    public RadioRecyclerAdapter getRightAdapter() {
        return rightAdapter;
    }

    /**
     * The left key is set before the callback is checked, so it changes even after reset; the
     * method returns true only when a callback is present. If the key matches nothing,
     * getSelectedPosition gives -1, the first row is selected instead (replacing the key with its
     * key) and item 0 is reported; a match at 0 also falls into this branch. The right key is set
     * in all cases but never reported.
     */
    public boolean selectKeys(String left, String right) {
        boolean isOk = false;
        if (leftAdapter.setSelectKey(left) && callback != null) {
            isOk = true;
            int position = leftAdapter.getSelectedPosition();
            if (position < 1) {
                // 左边第一个
                leftAdapter.selectPosition(0);
                position = 0;
            }

            callback.onItemSelected(leftAdapter.getItem(position));
        }
        rightAdapter.setSelectKey(right);
        return isOk;
    }

    /**
     * Each item decides for itself whether a key selects it, and getSelectKey gives the key that
     * is stored when the item is tapped; Serializable lets item lists go into the state map.
     */
    public interface SelectableItem extends Serializable {

        boolean isSelect(@Nullable String key);

        @Nullable
        String getSelectKey();
    }

    public interface PickerCallback<T> {
        void onItemSelected(@Nullable T item);

        void onSideSelected(boolean parent, @Nullable T item);

        @NonNull
        <V extends View> V findViewById(@IdRes int id);

        void bindRecyclerViews(@NonNull RecyclerView leftRecycler, @NonNull RecyclerView rightRecycler);
    }


    /**
     * Holds the selection as a single string key, so it stays valid when the list is replaced, and
     * each row checks itself against that key when bound.
     */
    public static abstract class RadioRecyclerAdapter<T extends SelectableItem, VH extends RecyclerView.ViewHolder>
            extends SimpleRecyclerAdapter<T, VH> {

        private String selectKey = null;

        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            SelectableItem item = getItem(position);
            if (item == null) {
                return;
            }
            // The selected flag is set on itemView before bindItem, so subclasses can read it;
            // null items are skipped and not bound at all.
            holder.itemView.setSelected(item.isSelect(selectKey));
            bindItem(holder, (T) item, position);
        }


        public String getSelectKey2() {
            return selectKey;
        }

        public abstract void bindItem(@NonNull VH holder, @NonNull T item, int position);

        /**
         * 被选中的项目
         */
        public boolean isItemSelected(@Nullable SelectableItem item) {
            return item != null && item.isSelect(selectKey);
        }

        /**
         * 被选中的key
         */
        public boolean isKeySelected(@Nullable String key) {
            return TextUtils.equals(key, selectKey);
        }

        /**
         * A linear scan that returns the first index whose item accepts the current key, or -1 if
         * none does.
         */
        public int getSelectedPosition() {
            for (int i = 0, size = getItemCount(); i < size; i++) {
                SelectableItem item = getItem(i);
                if (item.isSelect(selectKey)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * 坐标是否被选中
         */
        public boolean isPositionSelected(int position) {
            if (position < 0 || position >= getItemCount()) {
                return false;
            }
            return position < getItemCount() && isItemSelected(getItem(position));
        }

        public boolean selectPosition(int position) {
            SelectableItem item = position >= 0 && position < getItemCount() ? getItem(position) : null;
            return setSelectKey(item == null ? null : item.getSelectKey());
        }

        /**
         * TextUtils.equals treats two nulls as equal, so re-setting the same key, null included,
         * returns at once with no refresh. Otherwise only rows matching the old or new key are
         * refreshed: moving from "a" to "b" redraws a's row as unselected and b's as selected.
         * Both paths return true.
         */
        public boolean setSelectKey(String key) {
            if (TextUtils.equals(key, selectKey)) {
                return true;
            }
            String old = selectKey;
            selectKey = key;
            for (int i = 0, size = getItemCount(); i < size; i++) {
                SelectableItem t = getItem(i);
                if (t != null && (t.isSelect(key) || t.isSelect(old))) {
                    notifyItemChanged(i);
                }
            }
            return true;
        }


    }

    /**
     * Catches IllegalArgumentException from prefetch silently and IndexOutOfBoundsException from
     * layout with a logged stack trace, so these errors don't propagate out of the layout manager.
     */
    public static class SafeGridLayoutManager extends GridLayoutManager {
        public SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, LayoutPrefetchRegistry layoutPrefetchRegistry) {
            try {
                super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
            } catch (IllegalArgumentException e) {
            }
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }
    }

}
