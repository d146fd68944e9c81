/*
 * Draws a date label: a bold two-digit day, then a smaller "Mon.year" string, plus a small filled
 * triangle in the bottom-right corner. setTimestamp2 builds both strings from a timestamp in
 * seconds. measure reads those strings to size the label from its height and padding and to build
 * the corner path. draw paints using that stored layout. So setTimestamp2 must run before measure,
 * and measure before draw.
 */
package app.widget.date.label;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fenlazo.module.widget.date.DateView;

import java.util.Calendar;

public class DateLabelView extends DateView.DateDrawable {
	private String dayText;

	private final Path p = new Path();
	private float textSize;
	private float subTextX;
	private String monthYearText;

	@Override
	public void draw(Canvas canvas) {
		// Nothing is drawn until a timestamp of at least 1 has filled both strings.
		if (null == dayText || null == monthYearText || getTimestamp2() < 1) {
			return;
		}

		final int[] pad = getPadding();
		final int color = getColor();
		final Paint paint = getPaint();
		paint.setColor(color);
		canvas.drawPath(p, paint);

		// draw label
		canvas.translate(pad[0], pad[1]);
		paint.setFakeBoldText(true);
		paint.setTextSize(textSize);
		canvas.drawText(dayText, 0, textSize, paint);

		paint.setFakeBoldText(false);
		paint.setTextSize(textSize / 2.5f);
		canvas.drawText(monthYearText, subTextX, textSize, paint);
	}

	@Override
	public void measure(int w, int h) {
		// Measures only once. It returns if a size is already set, or if a nonzero width is
		// smaller than the height.
		if (w != 0 && h > w || getWidth() > 0) {
			return;
		}

		final int[] padding = getPadding();
		final Paint paint = getPaint();
		final int H = h;
		// text size fills the height inside the padding
		textSize = H - padding[1] - padding[3];
		int W = padding[0] + padding[2];
		paint.setTextSize(textSize);
		// The gap after the day is 12% of the text size. For example, height 40 with padding[1]
		// and padding[3] of 4 gives size 32 and a gap of about 3.84.
		subTextX = paint.measureText(dayText) + (0.12f * textSize);
		// The compound assignment truncates the float back to int.
		W += subTextX;
		paint.setTextSize(textSize / 2.5f);
		W += paint.measureText(monthYearText);
		setSize(W, H);
		

		// corner triangle at the bottom right
		final int angle = 7;
		p.reset();

		// Integer division, so height 40 gives a chamfer of 5.
		int chamfer = H / angle;
		p.moveTo(W, H - chamfer);
		p.lineTo(W, H);
		p.lineTo(W - chamfer, H);
		p.close();
	}

	@Override
	public void setTimestamp2(long t) {
		super.setTimestamp2(t);

		final Calendar c = Calendar.getInstance();
		// The timestamp is in seconds. Calendar.getInstance uses the default time zone, so the day
		// can differ between devices.
		c.setTimeInMillis(t * 1000L);
		final int date = c.get(Calendar.DATE);

		dayText = "" + (date < 10 ? "0" : "") + date + "";
		final String[] sMonths = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
				"Jul", "Aug", "Sept", "Oct", "Nov", "Dec" };
		// Calendar.MONTH is zero-based, so January maps to index 0.
		monthYearText = sMonths[Math.max(0, c.get(Calendar.MONTH))] + "." + c.get(Calendar.YEAR);
	}
}
