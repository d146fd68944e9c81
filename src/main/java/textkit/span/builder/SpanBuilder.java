package textkit.span.builder;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Text builder whose appended parts can carry spans.
 */
public class SpanBuilder extends SpannableStringBuilder {

    public SpanBuilder() {
        super();
    }

    public SpanBuilder(CharSequence text, Object... spans) {
        super();
        appendWithSpans(text, spans);
    }

    /**
     * Appends text with every span set over it.
     */
    public SpanBuilder appendWithSpans(CharSequence text, Object... spans) {
        int start = length();
        append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
