/*
 * A bottom sheet that lists colors through a ColorSelectView and hands a picked entry to
 * ColorPickerMenuFragment for fine-tuning. The picker's results come back through
 * ColorSelectCallback. The key passed to the picker has the form "listKey,index", and the callback
 * splits it to decide whether to overwrite a slot in the "brands" list or just select the color.
 * The helper is built in inflateContent and gets its click listener in bindViews. The listener is
 * removed in onDestroyView, and the helper is reset and dropped in onDestroy.
 */
package com.fenlazo.module.drawing.fragment.data;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.widget.CustomRecyclerView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomDataFragment;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.ui.list.picker.ColorSelectView;
import app.ui.list.picker.TitleHolder;

import java.lang.ref.WeakReference;

public class ColorSelectMenuFragment extends BottomDataFragment<Integer> implements ColorSelectView.ColorChangeListener {

    private ColorSelectView colorListHelper;

    public static Bundle createArguments(String key, boolean delete, int color) {
        final Bundle arguments = new Bundle();
        arguments.putString("cmd", key);
        arguments.putBoolean("delete", delete);
        // The color is stored as given, transparent included, and becomes the list's initial
        // selection.
        arguments.putInt("color", color);
        return arguments;
    }

    @Override
    public View inflateContent(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View root = super.inflateContent(inflater, container);

        // When there are no arguments or no color key, transparent is preselected.
        final int selected = getArguments() == null ? Color.TRANSPARENT : getArguments().getInt("color", Color.TRANSPARENT);
        // The root must hold a CustomRecyclerView with id recycler, or the cast fails.
        colorListHelper = new ColorSelectView((CustomRecyclerView) root.findViewById(R.id.recycler), selected, this);
        return root;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_recycler;
    }

    @Override
    public void bindViews(View root) {
        TitleHolder titleHolder = new TitleHolder(root, this).setTitleRes(R.string.string_color_select);
        // The clear icon is shown only when the caller set the delete flag.
        if (getArguments() != null && getArguments().getBoolean("delete", false)) {
            titleHolder.setLeftIcon(R.mipmap.ic_clear);
        }
        colorListHelper.addItemClickListener();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped through the shared ClickFilter.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        // The left icon clears the color by dispatching transparent, then closes the sheet.
        if (v.getId() == R.id.left) {
            onColorChanged(Color.TRANSPARENT);
            close();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroy() {
        // After reset the field is nulled, so late callbacks hit the null-helper check in
        // onDataResult and return.
        if (colorListHelper != null)
            colorListHelper.reset();
        colorListHelper = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (colorListHelper != null) {
            colorListHelper.removeItemClickListener();
        }
    }

    @Override
    public void onColorSelected(String key, int index, int color) {
        // Delete is offered only for "brands" entries with an index of zero or more; for example,
        // key "brands" with index 2 gives delete true and picker key "brands,2".
        boolean delete = "brands".equals(key) && index >= 0;
        Bundle bundle = ColorPickerMenuFragment.createArguments(key + "," + index, delete, color);
        showFragment(((ColorPickerMenuFragment) getOrCreate(ColorPickerMenuFragment.class)).withArguments(bundle)
                .setListener2(new ColorSelectCallback(this)));
    }

    public static class ColorSelectCallback implements BottomDataFragment.DataListener<Integer> {
        /**
         * Held weakly so a picker that keeps this callback does not keep the list fragment alive.
         */
        private final WeakReference<ColorSelectMenuFragment> fragmentRef;

        public ColorSelectCallback(ColorSelectMenuFragment fragment) {
            this.fragmentRef = fragment == null ? null : new WeakReference<>(fragment);
        }

        @Override
        public void onDataResult(String cls, String key, Integer data, boolean save) {
            ColorSelectMenuFragment fragment = fragmentRef == null ? null : fragmentRef.get();
            // Results are ignored once the fragment is gone or its helper was cleared in
            // onDestroy.
            if (fragment == null || TextUtils.isEmpty(key) || data == null || getColorListHelper(fragment) == null) {
                return;
            }
            // A transparent result under a "brands" key is not dispatched; every other result is,
            // including transparent under other keys.
            if(!key.startsWith("brands") || data != Color.TRANSPARENT) {
                setResult(fragment, data);
            }
            if (!save) {
                return;
            }
            // Only keys of exactly two parts go on: "brands,2" gives cmd "brands" and index 2, and
            // a non-numeric index leaves -1.
            String[] actions = key.split(",");
            if (actions.length != 2) {
                return;
            }
            String cmd = actions[0];
            int index = -1;
            try {
                index = Integer.parseInt(actions[1]);
            } catch (Exception ignored) {
            }

            // For brands, the slot at index is overwritten with the new color; for other lists,
            // the color is just selected.
            if ("brands".equals(cmd)) {
                getColorListHelper(fragment).setSelectedColor(index, data);
            } else {
                getColorListHelper(fragment).selectColor(data);
            }
        }
    }

    @Override
    public void onColorChanged(int color) {
        dispatchResult(color);
    }

    /**
     * A static accessor that lets the static callback reach the private helper.
     */
    public static ColorSelectView getColorListHelper(ColorSelectMenuFragment fragment) {
        return fragment.colorListHelper;
    }

    public static void setResult(ColorSelectMenuFragment fragment,  Object data) {
        // The data is cast to Integer, so a non-Integer value throws ClassCastException.
        fragment.dispatchResult((Integer) data);
    }
}
