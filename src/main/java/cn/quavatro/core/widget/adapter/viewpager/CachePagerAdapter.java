/*
 * Pager adapter that recycles page views by key: a destroyed page's view is parked in a per-key
 * pool of at most two views, and instantiateItem takes a view from that pool before asking the
 * subclass for a new holder. The key defaults to the item's class name, so items of one class
 * share views. Each new holder is stored as its view's tag together with its key, which is how
 * destroyItem finds the right pool. Subclasses supply createViewHolder and bindItem; clearAll
 * drops the items, the pools and the cached inflater.
 */
package cn.quavatro.core.widget.adapter.viewpager;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CachePagerAdapter<T, VH extends CachePagerAdapter.ViewHolder> extends PagerAdapter {

    private final List<T> items = new ArrayList<>();
    private final Map<String, List<View>> viewCache = new HashMap<>();
    private LayoutInflater inflater;

    public void clearAll() {
        items.clear();
        viewCache.clear();
        inflater = null;
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        // The position is taken modulo the item count, so with 3 items position 7 returns item 1.
        // With an empty list the modulo throws ArithmeticException.
        return items.get(position % items.size());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);
        // The key stored on the holder is used first; the position-based key is only a fallback
        // for views whose tag is not a holder.
        String key = v.getTag() instanceof ViewHolder ? ((ViewHolder) v.getTag()).key : getItemKey(position);
        // Views with a null or empty key are not pooled.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        List<View> cached = viewCache.get(key);
        if (cached == null) {
            viewCache.put(key,cached = new ArrayList<>());
        }
        // Each key keeps at most two spare views, and extra views are not retained.
        if (cached.size() < 2) {
            cached.add(v);
        }
    }

    public String getItemKey(int position) {
        T item = getItem(position);
        return getKey(item);
    }

    public String getKey(T item) {
        if (item == null) {
            return null;
        }
        return item.getClass().getName();
    }

    public View addItemView(ViewGroup container, View view) {
        container.addView(view);
        return view;
    }

    public abstract VH createViewHolder(LayoutInflater inflater, ViewGroup container, String key);

    public abstract void bindItem(VH holder, T item, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (inflater == null) {
            inflater = LayoutInflater.from(container.getContext());
        }
        T item = getItem(position);
        String key = getKey(item);
        List<View> cache = viewCache == null ? null : viewCache.get(key);
        VH holder;
        if (cache == null || cache.size() < 1) {
            holder = createViewHolder(inflater, container, key);
            if (holder != null) {
                holder.itemView.setTag(holder);
                holder.key = key;
            }
        } else {
            // A pooled view is reused through the holder kept in its tag; destroyItem already
            // removed it from the container.
            holder = (VH) cache.remove(0).getTag();
        }
        bindItem(holder, item, position);
        return addItemView(container, holder.itemView);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_UNCHANGED keeps existing pages on a data change, so they hold their
        // bound contents until they are destroyed.
        return POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    public static class ViewHolder {

        public View itemView;

        /**
         * Set only on holders created in instantiateItem, and read by destroyItem as the pool key.
         */
        String key;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
