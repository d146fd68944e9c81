/*
 * Shows a horizontal ProgressBar and writes the whole-number percentage of progress over max at
 * its centre, using an anti-aliased dark grey paint sized 12 scaled pixels.
 */
package cn.quavatro.core.component.update.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that writes its percentage in the middle.
 */
public class NumberProgressBar extends ProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division truncates, so progress 37 of max 120 gives 3700 / 120 = 30%. A max of 0
        // or less shows 0% and is never used as a divisor.
        String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
        // Ascent is negative, so (height - ascent - descent) / 2 places the baseline where the
        // text's vertical middle meets the view's middle.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
