/*
 * Displays a BannerBean's items in a LoopViewPager with a WormIndicatorView inside a cell-based
 * list. createViewHolder builds a holder that links the indicator to the pager and installs one
 * BannerPagerAdapter. bindData resets the indicator and refills that adapter's list through
 * setBannerItems. The holder's onAttach and onDetach turn the pager's play handler on and off.
 */
package cn.quavatro.core.component.cell;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.quavatro.core.R;
import cn.quavatro.core.bean.banner.BannerBean;
import cn.quavatro.core.bean.banner.BannerItemBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.indicator.WormIndicatorView;
import cn.quavatro.core.widget.loopview.LoopViewPager;
import cn.quavatro.core.widget.loopview.adapter.BannerPagerAdapter;

import java.util.ArrayList;

/**
 * Full-span banner cell. A rebind at the same position is skipped while the pager still shows the same items,
 * so the visible page is not reset.
 */
public class BannerItemCell extends ItemCell<BannerBean, BannerItemCell.ViewHolder> {
    /**
     * Last position bound; -1 means nothing has been bound yet, so the first bindData never takes
     * the skip path.
     */
    private int currentPosition = -1;
    @Override
    public ViewHolder createViewHolder(ViewGroup container) {
        return new ViewHolder(container, R.layout.cell_item_banner_view);
    }

    @Override
    public void bindData(ViewHolder holder, BannerBean data, int position) {
        // Rebinding only runs when the position changed, the pager has no pages, or the items
        // differ, for example after a list refresh.
        if (currentPosition == position) {
            // setBannerItems refills the adapter's own list, so equals compares element by
            // element, not by identity; a null item list never matches, so it always rebinds.
            if (ViewHolder.getViewPager(holder).getAdapter() != null && ViewHolder.getViewPager(holder).getAdapter().getCount() > 0
                    && ((BannerPagerAdapter) ViewHolder.getViewPager(holder).getAdapter()).getItems().equals(data.getItemBeans())) {
                return;
            }
        }
        currentPosition = position;

        // Passes the item count, or 0 when the list is null, before the pages are replaced.
        ViewHolder.getIndicator(holder).setPageInfo(data.getItemBeans() != null ? data.getItemBeans().size() : 0, 0);
        holder.setBannerItems(data.getItemBeans());

    }

    public static class ViewHolder extends ItemCell.ViewHolder {
        private LoopViewPager viewPager;
        private WormIndicatorView indicator;

        public ViewHolder(@NonNull ViewGroup container, int layoutId) {
            super(inflateView(container, layoutId));
            this.viewPager = itemView.findViewById(R.id.viewPager);
            this.indicator = itemView.findViewById(R.id.indicator);

            // 每页设置极小的纵向缩放
            viewPager.setPageTransformer(false, (page, position) -> page.setScaleY(0.9999f));

            indicator.setViewPager(viewPager);
            // Each holder creates its adapter once; later binds only replace that adapter's items.
            viewPager.setAdapter(new BannerPagerAdapter());
        }

        public static LoopViewPager getViewPager(ViewHolder holder) {
            return holder.viewPager;
        }
        public static WormIndicatorView getIndicator(ViewHolder holder) {
            return holder.indicator;
        }

        @Override
        public boolean isFullSpan() {
            return true;
        }

        @Override
        public void onAttach() {
            // Paired with onDetach, so the play handler is active only while the holder is
            // attached.
            viewPager.getPlayHander().setActive(true);
            if (viewPager.getCurrentItem() > -1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem());
            }
            viewPager.requestLayout();
        }

        @Override
        public void onDetach() {
            viewPager.getPlayHander().setActive(false);
        }

        /**
         * 设置banner数据
         */
        public void setBannerItems(ArrayList<BannerItemBean> datas) {
            BannerPagerAdapter adapter = (BannerPagerAdapter) viewPager.getAdapter();
            if (adapter == null) {
                return;
            }

            // Because the list is cleared first, a null or empty list leaves the pager with no
            // items.
            adapter.getItems().clear();
            if (datas != null && datas.size() > 0) {
                adapter.getItems().addAll(datas);
            }
            adapter.notifyDataSetChanged();

            if (adapter.getCount() > 0) {
                // Example: with 3 items the start item is 20 % 3 + 20 = 22; with 4 items it is 20
                // % 4 + 20 = 20.
                viewPager.setCurrentItem(20 % datas.size() + 20);
            }
        }
    }

}
