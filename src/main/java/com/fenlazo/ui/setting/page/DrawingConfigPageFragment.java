/*
 * Settings page with three on/off switches for drawing options, each stored as a boolean
 * preference. initViews reads each key with its default: PNG export off, sticky move on, layer
 * layout on. onCheckedChanged writes the same key back whenever a switch flips, so the layout ids
 * and key strings must stay paired in both places. No page state is collected or applied.
 */
package com.fenlazo.ui.setting.page;

import android.os.Bundle;
import android.view.View;

import app.config3.AppConfigPrefs;
import app.core.AppContext;
import app.device.util.ClickFilter;
import app.cache.CacheStore;

import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.ui.FragmentHandlerActivity;

import com.fenlazo.R;

import java.io.Serializable;
import java.util.HashMap;

public class DrawingConfigPageFragment extends FragmentHandlerActivity.HandlerFragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener {

    @Override
    public String getTitle() {
        return AppContext.getString(R.string.string_drawing_setting);
    }

    @Override
    public void initViews(View view) {

        SwitchButton formatPng = view.findViewById(R.id.switch_button_export_format);
        // The listener is attached before setChecked, so if setting the initial state fires it, it
        // only stores the value just read.
        formatPng.setOnCheckedChangeListener(this);
        formatPng.setChecked(AppConfigPrefs.getInstance().getBoolean("drawing_export_png", false));

        SwitchButton stickyMove = view.findViewById(R.id.switch_button_stick_move);
        stickyMove.setOnCheckedChangeListener(this);
        stickyMove.setChecked(AppConfigPrefs.getInstance().getBoolean("drawing_stick_move", true));

        SwitchButton layoutLayer = view.findViewById(R.id.switch_button_layout_layer);
        layoutLayer.setOnCheckedChangeListener(this);
        layoutLayer.setChecked(AppConfigPrefs.getInstance().getBoolean("drawing_layout_layer", true));

    }

    @Override
    public void onClick(View v) {

        // Returns early when the filter reports a fast click; nothing else follows it.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()){
            return;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.page_fragment_drawing_setting;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean collectState(Bundle envBundle, HashMap<String, Serializable> envMaps) {
        return false;
    }

    @Override
    public boolean applyState(Bundle envBundle, HashMap<String, Serializable> envMaps) {
        return false;
    }

    @Override
    public void onRestoreFailed() {

    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        // Maps the switch id to its preference key; an unrecognized id leaves key null and nothing
        // is written.
        String key = null;
        switch (buttonView.getId()){
            case R.id.switch_button_export_format:
                key = "drawing_export_png";
                break;
            case R.id.switch_button_stick_move:
                key = "drawing_stick_move";
                break;
            case R.id.switch_button_layout_layer:
                key = "drawing_layout_layer";
                break;
        }
        if (key != null && !key.isEmpty()){
            AppConfigPrefs.getInstance().putBoolean2(key, isChecked);
        }
    }


}
