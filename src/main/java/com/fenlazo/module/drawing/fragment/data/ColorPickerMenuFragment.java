/*
 * A bottom sheet for choosing any color with a ColorPickerView. createArguments packs a command
 * key, a delete flag and the starting color, and bindViews reads that color back to seed the
 * picker. Each live change goes out through dispatchResult, and when the view is torn down the
 * final color is reported once more to the second listener with save set to true.
 */
package com.fenlazo.module.drawing.fragment.data;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomDataFragment;
import com.fenlazo.module.widget.ColorPickerView;

import app.ui.list.picker.TitleHolder;

public class ColorPickerMenuFragment extends BottomDataFragment<Integer> implements ColorPickerView.OnColorChangedListener {
    private ColorPickerView pickerView;
    /**
     * Starting color, kept so onDestroyView can tell whether the user changed anything.
     */
    private int color = Color.TRANSPARENT;

    public static Bundle createArguments(String key, boolean delete, int color) {
        final Bundle arguments = new Bundle();
        arguments.putString("cmd", key);
        arguments.putBoolean("delete", delete);
        // Transparent is swapped for black so the picker never opens on a fully transparent color;
        // passing Color.TRANSPARENT stores Color.BLACK.
        color = color == Color.TRANSPARENT ? Color.BLACK : color;
        arguments.putInt("color", color);
        return arguments;
    }

    @Override
    public void onColorChanged(int color) {
        dispatchResult(color);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_color_picker;
    }

    @Override
    public void bindViews(View root) {
        Bundle bundle = getArguments();
        if (bundle == null) bundle = new Bundle();
        // Black is also the fallback when the arguments lack a color, which matches
        // createArguments.
        color = bundle.getInt("color", Color.BLACK);

        new TitleHolder(root, this).setTitleRes(R.string.string_color_picker);
        pickerView = root.findViewById(R.id.colorPickerView);
        pickerView.setListener(this);
        pickerView.setColor(color);
    }

    @Override
    public void onDestroyView() {
        final DataListener<Integer> listener = getListener2();
        if (listener != null) {
            // Reports only when the final color differs from the start, and relies on bindViews
            // having set pickerView.
            if (color != pickerView.getColor()) {
                // The true save flag asks the receiver to persist the color; in
                // ColorSelectCallback it updates the color list.
                listener.onDataResult(getClass().getName(), getCmd(), pickerView.getColor(), true);
            }
        }
        super.onDestroyView();
    }
}
