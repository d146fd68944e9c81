/*
 * Binds a name label, a value label and a seek bar, and maps shown values to bar progress with an
 * offset. Setters return this for chaining, and reset drops the view references, after which
 * getValue returns 0 and setters do nothing.
 */
package app.ui.list.picker;

import android.view.View;
import android.widget.TextView;

import cn.quavatro.ui.R;

import app.drawing.editor.menu.PanelResetHelper;

import com.fenlazo.module.widget.CustomSeekBar;

public class SeekBarHolder extends PanelResetHelper {

    public TextView nameView;
    public TextView valueView;
    public CustomSeekBar seekBar;
    private String unit;
    private int offset;

    public SeekBarHolder(View view) {
        nameView = view.findViewById(R.id.name);
        valueView = view.findViewById(com.fenlazo.R.id.val);
        seekBar = view.findViewById(com.fenlazo.R.id.seekbar);
    }

    @Override
    public void reset() {
        nameView = null;
        valueView = null;
        seekBar = null;
        super.reset();
    }

    public int getValue() {
        // Value is progress plus offset; for example, progress 15 with offset 10 gives 25.
        return seekBar != null ? seekBar.getProgress() + offset : 0;
    }

    public int getOffset() {
        return offset;
    }

    public void setValue(int value) {
        // Progress is value minus offset, clamped at 0: with offset 10, setValue(5) sets progress
        // 0 but the label still shows 5. The unit is appended only when non-null, and setUnit does
        // not redraw a label that is already shown.
        if (seekBar != null) seekBar.setProgress(Math.max(0, value - offset));
        if (valueView != null) valueView.setText("" + value + (unit == null ? "" : unit));
    }

    /**
     * Max is in progress units, so the values range from offset to max plus offset.
     */
    public SeekBarHolder setMax(int max) {
        if (seekBar != null) seekBar.setMax(max);
        return this;
    }

    public SeekBarHolder setNameRes(int resId) {
        if (nameView != null) nameView.setText(resId);
        return this;
    }

    public SeekBarHolder setName(String text) {
        if (nameView != null) nameView.setText(text);
        return this;
    }

    public SeekBarHolder setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public SeekBarHolder setUnit(String unit) {
        this.unit = unit;
        return this;
    }
}
