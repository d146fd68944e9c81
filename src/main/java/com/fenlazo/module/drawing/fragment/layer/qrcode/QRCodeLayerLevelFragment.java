/*
 * Menu that sets a QR code layer's level to one of four codes, "l", "m", "q" or "h". bindViews
 * adds one icon item per code, tagged with that code, then marks the item matching the layer.
 * onClick maps a tapped view's tag back to its code and applies it through setLevel2 when it
 * differs.
 */
package com.fenlazo.module.drawing.fragment.layer.qrcode;

import android.text.TextUtils;
import android.view.View;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerItemMenuFragment;

import app.layer2.QrCodeController;
import app.ui.list.picker.TitleHolder;

public class QRCodeLayerLevelFragment extends BottomLayerItemMenuFragment<QrCodeController> {
    private View levelLowView,levelMediumView,levelQuartileView,levelHighView;

    @Override
    public void bindViews(View view) {
        new TitleHolder(view,this).setTitleRes(R.string.string_menu_layer_error_rate);
        super.bindViews(view);
        // The first argument becomes the item's tag, which onClick compares against the four
        // codes.
        this.levelLowView = this.addIconMenuItem("l",R.string.icon_layer_deep_bottom , R.string.string_layer_level_l);
        this.levelMediumView = this.addIconMenuItem("m",R.string.icon_layer_deep_down , R.string.string_layer_level_m);
        this.levelQuartileView = this.addIconMenuItem("q",R.string.icon_layer_deep_up , R.string.string_layer_level_q);
        this.levelHighView = this.addIconMenuItem("h",R.string.icon_layer_deep_top , R.string.string_layer_level_h);

        this.refreshSelection();
    }

    /**
     * Marks only the view whose code equals the layer's level; a level outside the four codes
     * leaves all unselected. It needs the four views that bindViews creates.
     */
    public void refreshSelection(){
        QrCodeController h = getValue();
        if (h==null){
            return;
        }
        String level= h.getContent().getLevel();
        this.levelLowView.setSelected("l".equals(level));
        this.levelMediumView.setSelected("m".equals(level));
        this.levelQuartileView.setSelected("q".equals(level));
        this.levelHighView.setSelected("h".equals(level));
    }

    @Override
    public void onClick(View v) {
        // The parent's click handling runs first for every tap, before the level check.
        super.onClick(v);
        QrCodeController h = getValue();
        if (h==null){
            return;
        }
        String level= h.getContent().getLevel();
        String[] val = new String[]{"l","m","q","h"};
        // The loop stops at the first matching tag; picking the current level changes nothing, and
        // a tag outside the four codes falls through with no effect.
        for (int i = 0; i < 4; i++) {
            if (val[i].equals(v.getTag())){
                if (!TextUtils.equals(level,val[i])){
                    h.setLevel2(val[i]);
                    refreshSelection();
                }
                return;
            }
        }
    }
}
