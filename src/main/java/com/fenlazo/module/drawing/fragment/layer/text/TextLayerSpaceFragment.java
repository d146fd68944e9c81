/*
 * Edits a text layer's letter and line spacing with two seek bars sharing one listener. bindViews
 * converts the presenter's current spacings into progress values, and onProgressChanged converts
 * progress back into spacings and tells the seek bars apart by view id. The labels show the value
 * the presenter holds after the update.
 */
package com.fenlazo.module.drawing.fragment.layer.text;

import android.view.View;
import android.widget.TextView;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerFragment;
import com.fenlazo.module.widget.CustomSeekBar;

import app.layer2.TextPresenter;
import app.ui.list.picker.TitleHolder;

public class TextLayerSpaceFragment extends BottomLayerFragment<TextPresenter> implements CustomSeekBar.OnSeekBarChangeListener {

    private CustomSeekBar horizontalSeekBar;
    private CustomSeekBar verticalSeekBar;

    private TextView horizontalValue;
    private TextView verticalValue;

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_text_layer_space;
    }

    @Override
    public void bindViews(View view) {
        new TitleHolder(view, this).setTitleRes(R.string.string_font_space);
        horizontalSeekBar = view.findViewById(R.id.h_seekbar);
        horizontalValue = view.findViewById(R.id.h_val);
        verticalSeekBar = view.findViewById(R.id.v_seekbar);
        verticalValue = view.findViewById(R.id.v_val);

        horizontalSeekBar.setOnSeekBarChangeListener(this);
        verticalSeekBar.setOnSeekBarChangeListener(this);

        TextPresenter presenter = getValue();
        if (presenter == null) {
            return;
        }
        updateLetterSpacing(presenter.getContent().getLetterSpacing());
        updateLineSpacing(presenter.getContent().getLineSpacing());

    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int i, boolean b) {
        TextPresenter presenter = getValue();
        if (presenter == null) {
            return;
        }
        // Each branch also needs its label to be bound, so events before bindViews are ignored.
        if (seekBar.getId() == R.id.h_seekbar && horizontalValue != null) {
            // progress 0..100 maps to a letter spacing of 1.0..8.0
            float value = ((7f * i) / 100f) + 1f;
            presenter.setLetterSpacing2(value);
            // The label reads the spacing back from the presenter, with one decimal and a suffix.
            horizontalValue.setText(String.format("%.1f倍", presenter.getContent().getLetterSpacing()));
        } else if (seekBar.getId() == R.id.v_seekbar && verticalValue != null) {
            // progress 0..100 maps to a line spacing of 0.1..8.0
            float value = ((7.9f * i) / 100f) + 0.1f;
            presenter.setLineSpacing2(value);
            verticalValue.setText(String.format("%.1f倍", presenter.getContent().getLineSpacing()));
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }


    private void updateLetterSpacing(float letterSpacing) {
        // Inverse of the letter mapping, truncated toward zero: a spacing of 4.5 gives (3.5 / 7) *
        // 100 = 50, and 2.0 gives 14.28, so 14.
        int value = (int) (((letterSpacing - 1f) / 7f) * 100f);
        horizontalSeekBar.setProgress(value);
        horizontalValue.setText(String.format("%.1f倍", letterSpacing));
    }

    private void updateLineSpacing(float lineSpacing) {
        // Truncation means a round trip can drift: a line spacing of 1.0 gives 11.39, so 11, which
        // maps back to about 0.97.
        int value = (int) (((lineSpacing - 0.1) / 7.9) * 100.0);
        verticalSeekBar.setProgress(value);
        verticalValue.setText(String.format("%.1f倍", lineSpacing));
    }

}
