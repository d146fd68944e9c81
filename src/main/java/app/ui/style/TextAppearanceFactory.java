/*
 * Builds the TextViews that a ViewSwitcher swaps between. Each new view gets the same text
 * appearance style, and one card title style also gets a cached title typeface.
 */
package app.ui.style;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.fenlazo.R;

import app.font.FontCache;

public class TextAppearanceFactory implements ViewSwitcher.ViewFactory {
	@StyleRes
	private final int textAppearance;
	private final Context context;

	public TextAppearanceFactory(@NonNull Context ctx, @StyleRes int appearance) {
		textAppearance = appearance;
		context = ctx;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View makeView() {
		// Create a new TextView
		TextView view = new TextView(context);
		// A zero style id means no appearance is applied and the view keeps its defaults.
		if (textAppearance != 0) {
			// Below API 23 only the context-taking overload exists.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				view.setTextAppearance(context, textAppearance);
			} else {
				view.setTextAppearance(textAppearance);
			}
		}

		// The typeface is set after the appearance so it replaces any typeface that the style
		// defines.
		if (textAppearance == R.style.HeartyCardTitleStyle) {
			view.setTypeface(FontCache.getInstance().loadTypeface("title"));
		}
		return view;
	}

}
