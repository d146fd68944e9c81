/*
 * Lists text effects for a text layer in a horizontal recycler and applies the one tapped.
 * setupRecycler builds four ImageOptionSelectBean items, one default item with an empty param and
 * three with effect params. It marks the item matching the content's current effects string and
 * records that position in selectedIndex. onItemClick2 moves the selection, redraws the two
 * changed rows and passes the item's param and tag map to updateEffects. Tapping the item that is
 * already selected instead opens TextLayerEffectsValFragment to edit that effect's values.
 */
package com.fenlazo.module.drawing.fragment.layer.text;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;
import com.fenlazo.module.drawing.bean.option.OptionSelectBean;
import com.fenlazo.module.drawing.fragment.BottomFragment;
import com.fenlazo.module.drawing.fragment.BottomLayerRecyclerFragment;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.design.layer.TextElement;
import app.layer2.TextPresenter;
import app.render.OutlineRenderer;
import app.render.ShadowRenderer;
import app.render.StrokeRenderer;
import app.drawing.panel.option.TextStyleCell;
import app.ui.list.picker.TitleHolder;

import java.util.HashMap;
import java.util.List;

public class TextLayerEffectsFragment extends BottomLayerRecyclerFragment<TextPresenter> {
    /**
     * Adapter position of the selected item, or -1 until one is found; onItemClick2 uses it to
     * clear the old selection and to detect a repeat tap.
     */
    private int selectedIndex = -1;

    @Override
    public void bindViews(View view) {
        TitleHolder titleHolder = new TitleHolder(view, this);
        titleHolder.setTitleRes(R.string.string_menu_layer_font_effects);
        super.bindViews(view);
    }

    @Override
    public void setupRecycler(CustomRecyclerView recycler) {
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        adapter.addCell(new TextStyleCell());

        TextPresenter data = getValue();
        if (data != null) {
            TextElement element = data.getContent();
            // The first item is selected when the content has no effects string (null or empty per
            // TextUtils.isEmpty). It has an empty param and a null tag, so applying it calls
            // updateEffects with "" and null args.
            adapter
                    .getItems()
                    .add(
                            new ImageOptionSelectBean(
                                    "默认",
                                    "",
                                    0,
                                    TextUtils.isEmpty(element.getEffects()),
                                    ""
                            ).setTag(null)
                    );
            // Each effect item carries a parameter map from its renderer as its tag. Numbers such
            // as 60 here and 28 for the highlighter match the defaults TextLayerEffectsValFragment
            // uses when the content has no stored value, and the highlighter map is built from the
            // layer's current color.
            adapter
                    .getItems()
                    .add(
                            new ImageOptionSelectBean(
                                    "描边",
                                    "stroke",
                                    R.mipmap.ic_select_option,
                                    "stroke".equals(element.getEffects()),
                                    ""
                            ).setTag(OutlineRenderer.outlineParams(0xffffffff, 60))
                    );
            adapter
                    .getItems()
                    .add(
                            new ImageOptionSelectBean(
                                    "镂空",
                                    "pierced",
                                    R.mipmap.ic_select_option,
                                    "pierced".equals(element.getEffects()),
                                    ""
                            ).setTag(StrokeRenderer.strokeParams(50))
                    );
            adapter
                    .getItems()
                    .add(
                            new ImageOptionSelectBean(
                                    "荧光",
                                    "highlighter",
                                    R.mipmap.ic_select_option,
                                    "highlighter".equals(element.getEffects()),
                                    ""
                            ).setTag(ShadowRenderer.shadowParams(element.getColor(), 28))
                    );

            // Finds the first selected item. At most one can match, because each item compares the
            // same effects string with a different param; with an unknown effects string none
            // matches and selectedIndex is not changed.
            List items = adapter.getItems();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                Object item = items.get(i);
                if (item != null
                        && item instanceof ImageOptionSelectBean) {
                    if (((ImageOptionSelectBean) item).isSelect()) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }

        // Items run in a single horizontal row; the fixed-size flag tells RecyclerView that item
        // changes do not alter the list's size.
        recycler.setLayoutManager(new CellLinearLayoutManager(recycler.getContext(), RecyclerView.HORIZONTAL, false));
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adapter);
    }

    @Override
    public void onItemClick2(
            RecyclerView recyclerView,
            View view,
            RecyclerView.ViewHolder holder,
            int position,
            float rawX,
            float rawY
    ) {
        TextPresenter data = getValue();
        if (data == null) {
            return;
        }
        // Taps that ClickFilter reports as too quick after the previous one are dropped, so a
        // double tap does not both select an item and open its editor.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }

        GodSimpleCellRecyclerAdapter adapter = (GodSimpleCellRecyclerAdapter) recyclerView.getAdapter();
        Object item = adapter.getItem(position);
        if (item == null || !(item instanceof OptionSelectBean)) {
            return;
        }

        OptionSelectBean option = (OptionSelectBean) item;

        // Tapping the already selected effect opens its value editor
        if (position == selectedIndex) {
            // Items whose getOption() is zero open no editor.
            if (option.getOption() != 0) {
                // The editor uses the title argument for its heading, but it builds its controls
                // from the content's effects string, not from this item.
                BottomFragment menu = getOrCreate(TextLayerEffectsValFragment.class);
                Bundle args = new Bundle();
                args.putString("title", option.getName());
                menu.setArguments(args);
                showFragment(menu);
            }
            return;
        }

        // The previous item is cleared first so that only one row shows as selected; both rows are
        // redrawn through notifyItemChanged.
        if (selectedIndex >= 0) {
            Object oldOption = adapter.getItem(selectedIndex);
            if (oldOption != null && oldOption instanceof OptionSelectBean) {
                ((OptionSelectBean) oldOption).setSelect(false);
                adapter.notifyItemChanged(selectedIndex);
            }
        }

        option.setSelect(true);
        selectedIndex = position;
        adapter.notifyItemChanged(position);

        // Items whose tag is not a HashMap, such as the default item with its null tag, pass null
        // args.
        HashMap args = null;
        Object tag = option.getTag();
        if (tag != null && tag instanceof HashMap) {
            args = (HashMap) tag;
        }
        data.updateEffects(option.getParam(), args);
    }
}
