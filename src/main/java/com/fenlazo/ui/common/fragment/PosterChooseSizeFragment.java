/*
 * Shows a two-column staggered grid of poster size choices and returns to the previous screen when
 * the back control is tapped. initViews builds the grid and registers ChooseSizeItemCell as the
 * adapter's single cell. It fills the adapter's own item list through addChooseSizes before
 * attaching the adapter, and routes item and back clicks back into this fragment. No state is
 * written to or read from the state hooks.
 */
package com.fenlazo.ui.common.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellStaggeredGridLayoutManager;

import com.fenlazo.R;
import com.fenlazo.module.bean.common.ChooseSizeBean;
import com.fenlazo.module.cell.common.ChooseSizeItemCell;
import com.fenlazo.ui.common.CircularRevealFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PosterChooseSizeFragment extends CircularRevealFragment
        implements View.OnClickListener, CustomRecyclerView.OnItemClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poster_choose_size;
    }

    @Override
    public void onRestoreFailed() {

    }


    @Override
    public void initViews(View containerView) {
        ((TextView) containerView.findViewById(R.id.title)).setText(R.string.string_choose_poster_size);
        containerView.findViewById(R.id.back).setOnClickListener(this);
        CustomRecyclerView recyclerView = containerView.findViewById(R.id.recycler);
        // Two spans laid out vertically, so the eight entries from addChooseSizes fall into four
        // rows of two.
        recyclerView.setLayoutManager(new CellStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setOnItemClickListener(this);
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new ChooseSizeItemCell());
        // The adapter's own list is filled in place, so whatever addChooseSizes appends is exactly
        // what the adapter shows; the raw List type lets the beans be added without casts.
        List list = adapter.getItems();
        addChooseSizes(list);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Appends eight beans in display order. Only the first carries a non-empty tag ("custom"); the
     * other seven share one label string and differ in their numeric value and colour, the second
     * reusing the first's value and red colour.
     */
    private void addChooseSizes(List list) {
        list.add(new ChooseSizeBean(R.string.string_size_custom, 1f, Color.RED, "custom"));
        list.add(new ChooseSizeBean(R.string.string_weixin, 1f, Color.RED, ""));
        list.add(new ChooseSizeBean(R.string.string_weixin, 1.7777777777777777f, Color.GRAY, ""));
        list.add(new ChooseSizeBean(R.string.string_weixin, 0.5625f, Color.GREEN, ""));
        list.add(new ChooseSizeBean(R.string.string_weixin, 1.3333333333333333f, Color.BLUE, ""));
        list.add(new ChooseSizeBean(R.string.string_weixin, 0.75f, Color.YELLOW, ""));
        list.add(new ChooseSizeBean(R.string.string_weixin, 1.6f, Color.CYAN, ""));
        list.add(new ChooseSizeBean(R.string.string_weixin, 0.625f, Color.MAGENTA, ""));
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> result) {
        return false;
    }

    @Override
    public boolean applyState(Bundle inState, HashMap<String, Serializable> result) {
        return false;
    }

    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int index, float x, float y) {

    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int index, float x, float y) {
        return false;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
