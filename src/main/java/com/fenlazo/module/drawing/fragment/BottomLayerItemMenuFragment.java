/*
 * Bottom drawer page for one layer that shows a row of menu entries. Each entry is an icon line
 * above a label and is added in code to the container that bindViews finds. Every entry carries a
 * tag given by the caller and sends its clicks to this fragment's onClick, so an override of
 * onClick can tell entries apart by their tags.
 */
package com.fenlazo.module.drawing.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlazo.R;

import app.layer2.Layer;

public class BottomLayerItemMenuFragment<T extends Layer> extends BottomLayerFragment<T> {
    private ViewGroup menuContainer;

    @Override
    public void bindViews(View contentView) {
        menuContainer = contentView.findViewById(R.id.id_menu_container);
    }

    /**
     * Both numbers are string resource ids, and the icon is drawn as text from its resource.
     * Entries start in the selected state. This must be called after bindViews, because
     * menuContainer is null before that.
     */
    public <T extends View> T addIconMenuItem(Object tag, int iconRes, int textId){
        View item = getLayoutInflater().inflate(R.layout.item_menu_font_icon_view, menuContainer, false);
        item.setTag(tag);
        item.setOnClickListener(this);
        ((TextView)item.findViewById(R.id.icon)).setText(iconRes);
        ((TextView)item.findViewById(R.id.text)).setText(textId);
        item.setSelected(true);
        menuContainer.addView(item);
        return (T)item;
    }

    /**
     * Same as addIconMenuItem, but the icon text and the label are passed directly as strings.
     */
    public <T extends View> T addTextMenuItem(Object tag, String iconText, String name){
        View item = getLayoutInflater().inflate(R.layout.item_menu_font_icon_view, menuContainer, false);
        item.setTag(tag);
        item.setOnClickListener(this);
        ((TextView)item.findViewById(R.id.icon)).setText(iconText);
        ((TextView)item.findViewById(R.id.text)).setText(name);
        item.setSelected(true);
        menuContainer.addView(item);
        return (T)item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_layer_item_menu;
    }
}
