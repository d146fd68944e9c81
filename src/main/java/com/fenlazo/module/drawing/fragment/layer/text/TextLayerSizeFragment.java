/*
 * Edits a text layer's font size with a slider. bindViews sets the range to 1..3000 and starts it
 * at the presenter's current size, and each progress change writes the integer value to both the
 * label and the presenter.
 */
package com.fenlazo.module.drawing.fragment.layer.text;

import android.view.View;
import android.widget.TextView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerFragment;
import com.fenlazo.module.widget.SlideSeekBar;

import app.layer2.TextPresenter;
import app.ui.list.picker.TitleHolder;

public class TextLayerSizeFragment extends BottomLayerFragment<TextPresenter> implements SlideSeekBar.ProgressChangeListener {


    private SlideSeekBar seekBar;
    private TextView valueView;


    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_layer_slide_seekbar;
    }

    @Override
    public void onProgressChanged(SlideSeekBar seekBar, int i) {
        TextPresenter presenter = getValue();
        // Changes arriving before bindViews has found the label, or without a presenter, are
        // dropped.
        if (presenter == null || valueView == null) {
            return;
        }
        valueView.setText("" + i);
        presenter.setTextSize2(i);
    }

    @Override
    public void bindViews(View view) {
        new TitleHolder(view, this).setTitleRes(R.string.string_font_size);
        valueView = view.findViewById(R.id.val);
        seekBar = view.findViewById(R.id.seekbar);
        seekBar.setOnChangeListener(this);
        TextPresenter presenter = getValue();
        if (presenter == null) {
            return;
        }
        // Range and progress are set only when a presenter exists; a stored size of 24.6 rounds to
        // progress 25.
        seekBar.setMin(1);
        seekBar.setMax(3000);
        seekBar.setProgress(Math.round(presenter.getContent().getSize()));
        valueView.setText("" + seekBar.getProgress());
    }

}
