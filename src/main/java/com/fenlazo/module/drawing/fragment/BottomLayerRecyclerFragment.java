/*
 * Layer page whose content is a single CustomRecyclerView. After the layout is inflated,
 * subclasses configure the list in setupRecycler, and this fragment becomes its item click
 * listener. Item clicks do nothing by default, and long clicks are reported as not consumed.
 */
package com.fenlazo.module.drawing.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;

import com.fenlazo.R;

import app.layer2.Layer;

abstract public class BottomLayerRecyclerFragment<T extends Layer> extends BottomLayerFragment<T> implements CustomRecyclerView.OnItemClickListener {
    @Override
    public View inflateContent(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Setup happens at inflation, which BottomFragment does only once per instance, so
        // setupRecycler is not repeated when a reused page is shown again.
        View view = super.inflateContent(inflater, container);
        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);
        setupRecycler(recyclerView);
        recyclerView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick2(RecyclerView parent, View itemView, RecyclerView.ViewHolder vholder, int position, float x, float y) {}
    @Override
    public boolean onItemLongClick2(RecyclerView parent, View itemView, RecyclerView.ViewHolder vholder, int position, float x, float y) {return false;}

    abstract public void setupRecycler(CustomRecyclerView recyclerView);

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_recycler;
    }

    /**
     * Nothing to bind here, because all list setup happens in inflateContent.
     */
    @Override
    public void bindViews(View contentView) {

    }
}
