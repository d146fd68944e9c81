/*
 * Makes a cached pager adapter endless: any data reports Integer.MAX_VALUE pages, while an empty
 * list reports none.
 */
package cn.quavatro.core.widget.loopview.adapter;

import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;

public abstract class LoopPagerAdapter<T,VH extends CachePagerAdapter.ViewHolder> extends CachePagerAdapter<T,VH> {
    public LoopPagerAdapter(){
        super();
    }

    @Override
    public int getCount() {
        return super.getCount() < 1? 0 : Integer.MAX_VALUE;
    }
}
