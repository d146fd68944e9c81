/*
 * Base fragment that pairs a status layout with a CustomRecyclerView and sends item clicks, long
 * clicks and activity results to a PosterMenuHandler. initViews finds both views, registers three
 * status pages, and lets the subclass configure the recycler. It then sets this fragment as the
 * recycler's click listener. Results the handler does not take go to the base fragment.
 */
package com.fenlazo.ui.common;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.app.base.BaseFragment;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;

import com.fenlazo.R;

import app.widget.view.ViewContainer;
import app.ui.status.StatusPage;
import app.cache3.PosterMenuHandler;

public abstract class StatusRecyclerFragment extends BaseFragment implements CustomRecyclerView.OnItemClickListener {

    private final PosterMenuHandler dragHelper = new PosterMenuHandler();

    private StatusFrameLayout statusLayout;
    private CustomRecyclerView recyclerView;

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return dragHelper.onItemLongClick(this, parent, view, holder, position, x, y);
    }

    @Override
    public void initViews(View view) {
        statusLayout = view.findViewById(R.id.status);
        recyclerView = view.findViewById(R.id.recycler);
        setupStatusViews(statusLayout);
        setupRecycler(recyclerView);
        // Set after setupRecycler, so a click listener the subclass sets there is replaced by this
        // fragment.
        recyclerView.setOnItemClickListener(this);
    }

    /**
     * Receives the StatusFrameLayout as a ViewContainer; each page is keyed by the same string
     * given to createSimple, so overrides can add or replace pages by key.
     */
    public void setupStatusViews(@NonNull ViewContainer viewContainer) {
        viewContainer.addPage("loading", StatusPage.createSimple("loading", 0));
        viewContainer.addPage("error", StatusPage.createSimple("error", 0));
        viewContainer.addPage("empty", StatusPage.createSimple("empty", 0));
    }

    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        dragHelper.onItemClick(this, parent, view, holder, position, x, y);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The handler returns true when it consumed the result.
        if (!dragHelper.handleActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_stage_recycler;
    }

    /**
     * Called from initViews with the recycler from item_stage_recycler, before the click listener
     * is attached.
     */
    public abstract void setupRecycler(CustomRecyclerView recyclerView);
}
