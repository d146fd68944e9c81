/*
 * Lets the user pick one of a fixed set of filters for a bitmap layer from a horizontal list, and
 * opens an intensity screen when the already selected filter is tapped again. setupRecycler builds
 * one option item per filter from the layer's current first filter and records which position
 * starts selected. onItemClick2 keeps that index in step with the items' select flags and applies
 * the chosen key and intensity to the layer. selectedIndex is the state the two methods share.
 */
package com.fenlazo.module.drawing.fragment.layer.image;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;

import com.fenlazo.R;
import com.fenlazo.module.bean.drawing.image.ImageFilterBean;
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;
import com.fenlazo.module.drawing.bean.option.OptionSelectBean;
import com.fenlazo.module.drawing.fragment.BottomLayerRecyclerFragment;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.layer2.BitmapLayer;
import app.ui.list.picker.TitleHolder;
import app.drawing.panel.option.DrawableImageCell;

import java.util.ArrayList;
import java.util.List;

public class ImageLayerFilterFragment extends BottomLayerRecyclerFragment<BitmapLayer> {
    /**
     * Adapter position of the highlighted item; -1 until setupRecycler runs or when there is no
     * layer.
     */
    private int selectedIndex = -1;
    @Override
    public void bindViews(View view) {
        new TitleHolder(view,this).setTitleRes(R.string.string_layer_image_filter);
        super.bindViews(view);
    }

    @Override
    public void setupRecycler(CustomRecyclerView rv) {
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new DrawableImageCell());
        BitmapLayer layer = getValue();
        if (layer!=null){
            List<ImageFilterBean> filters = new ArrayList<>();
            // Each entry pairs a display label with a filter key; entries built with a third
            // argument carry an intensity, which is copied into the item's tag and later passed to
            // setFilter.
            filters.add(new ImageFilterBean("原图", ""));
            filters.add(new ImageFilterBean("模糊", "blur",50));
            filters.add(new ImageFilterBean("老照片", "grayscale"));
            filters.add(new ImageFilterBean("怀旧", "sepia",80));
            filters.add(new ImageFilterBean("朦胧", "haze",80));
            this.selectedIndex = -1;
            // Only the layer's first filter is matched against the list; a layer without valid
            // filters is treated as having key "".
            String key = layer.getContent().isFiltesValid() ? layer.getContent().getFilters().get(0).key :"";
            if (TextUtils.isEmpty(key)) {
                key = "";
            }
            // The same fallback icon URI, built from this app's package name and a resource id, is
            // given to every item.
            String defIcon = Uri.parse("android.resource://" + this.getContext().getPackageName() + "/" + 2131558418).toString();
            int len = filters.size();
            for (int i = 0; i < len; i++) {
                ImageFilterBean o = filters.get(i);
                // Keys are compared exactly, so a layer filter whose key is not in the list leaves
                // every item unselected.
                boolean select = key.equals(o.key);
                if (select){
                    this.selectedIndex = i;
                }
                // The trailing option icon is shown only for filters whose isSupportConfig returns
                // true, and the tag carries the entry's intensity.
                adapter.getItems().add(
                        new ImageOptionSelectBean(o.name,o.key,
                                o.isSupportConfig() ? R.mipmap.ic_select_option :0,select,defIcon)
                        .setTag(o.intensity)
                );
            }
            // When nothing matched, index 0 is recorded although no item's select flag was set, so
            // the first tap on position 0 takes the repeat-tap path.
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
        }
        rv.setLayoutManager(new CellLinearLayoutManager(rv.getContext(), RecyclerView.HORIZONTAL, false));
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);
    }

    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder vh, int position, float x, float y) {
        BitmapLayer layer = getValue();
        // Taps that the shared ClickFilter reports as too fast after the previous one are dropped.
        if (layer==null || CacheStore.getByClass(ClickFilter.class).isFastClick()){
            return;
        }
        GodSimpleCellRecyclerAdapter adapter = (GodSimpleCellRecyclerAdapter) parent.getAdapter();
        Object o = adapter.getItem(position);
        if (o != null && o instanceof OptionSelectBean) {
            OptionSelectBean<Integer> bean = (OptionSelectBean) o;
            // A repeat tap on the selected item opens the intensity screen only when that item's
            // tag is zero or more.
            if (position ==  this.selectedIndex){
                if (bean.getTag()>=0){
                    this.showFragment(getOrCreate(ImageLayerFilterValFragment.class));
                }
            }else {
                // The old item is cleared and redrawn before the new one is marked, so at most one
                // item shows as selected.
                if (this.selectedIndex >= 0) {
                    Object old = adapter.getItem(this.selectedIndex);
                    if (old!=null && old instanceof OptionSelectBean){
                        ((OptionSelectBean) old).setSelect(false);
                        adapter.notifyItemChanged(this.selectedIndex);
                    }
                }
                bean.setSelect(true);
                this.selectedIndex = position;
                // After the redraw, the tapped item's key and tag are handed to the layer's
                // setFilter.
                adapter.notifyItemChanged(position);
                ((BitmapLayer)layer).setFilter(bean.getParam(),bean.getTag());
            }
        }
    }

}
