/*
 * Two-item horizontal list that picks a QR code layer's drawing style: a default item whose param
 * is "" and a "spot" item. Choosing an item passes its param to setEffects2. Tapping the spot item
 * while it is already selected opens QRCodeLayerEffectsValFragment to tune its strength.
 * selectedIndex ties the items built in setupRecycler to the click handling in onItemClick2.
 */
package com.fenlazo.module.drawing.fragment.layer.qrcode;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;
import com.fenlazo.module.drawing.bean.option.OptionSelectBean;
import com.fenlazo.module.drawing.fragment.BottomLayerRecyclerFragment;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.design.layer.QrCodeElement;
import app.layer2.QrCodeController;
import app.ui.list.picker.TitleHolder;
import app.drawing.panel.option.ImageIconCell;

public class QRCodeLayerStyleFragment extends BottomLayerRecyclerFragment<QrCodeController> {
    /**
     * Stays -1 when there is no layer, otherwise 0 for the default item or 1 for spot.
     */
    private int selectedIndex = -1;

    @Override
    public void bindViews(View view) {
        new TitleHolder(view,this).setTitleRes(R.string.string_layer_qrcode_style);
        super.bindViews(view);
    }

    @Override
    public void setupRecycler(CustomRecyclerView rv) {
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new ImageIconCell());
        QrCodeController layer = getValue();
        if (layer!=null){
            // Any effects value other than "spot", null included, selects the default item at
            // index 0.
            boolean select = "spot".equals(((QrCodeElement)layer.getContent()).getEffects());
            this.selectedIndex = select ? 1:0;
            adapter.getItems().add(
                    new ImageOptionSelectBean("默认", "",0,!select,getString(R.string.icon_qrcode_common))
            );
            adapter.getItems().add(
                    new ImageOptionSelectBean("液态", "spot", R.mipmap.ic_select_option,select,getString(R.string.icon_qrcode_spot))
            );
        }
        rv.setLayoutManager(new CellLinearLayoutManager(rv.getContext(), RecyclerView.HORIZONTAL, false));
        rv.setHasFixedSize(true);
        rv.setAdapter(adapter);
    }

    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder vh, int position, float x, float y) {
        QrCodeController layer = getValue();
        // Taps that the shared ClickFilter reports as too fast are ignored.
        if (layer==null || CacheStore.getByClass(ClickFilter.class).isFastClick()){
            return;
        }
        GodSimpleCellRecyclerAdapter adapter = (GodSimpleCellRecyclerAdapter) parent.getAdapter();
        Object o = adapter.getItem(position);
        if (o != null && o instanceof OptionSelectBean) {
            OptionSelectBean<Integer> bean = (OptionSelectBean) o;
            // On a repeat tap only the spot item opens the strength screen; the default item does
            // nothing.
            if (position ==  this.selectedIndex){
                if ("spot".equals(bean.getParam())){
                    this.showFragment(getOrCreate(QRCodeLayerEffectsValFragment.class));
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
                adapter.notifyItemChanged(position);
                // The layer receives the item's param: "" for the default style or "spot".
                layer.setEffects2(bean.getParam());
            }
        }
    }

}
