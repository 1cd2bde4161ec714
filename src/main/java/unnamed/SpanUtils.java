/*
 * Removes spans from a Spannable. Class-based removal covers the whole text or a range, and
 * style-based removal drops only the StyleSpans whose style matches.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

/**
 * Removal of spans from a Spannable, by class, by range or by StyleSpan style.
 */
public class SpanUtils {

    public static void removeSpans(Spannable text, Class<?> type) {
        removeSpansInRange(text, 0, text.length(), type);
    }

    public static void removeSpansInRange(Spannable text, int start, int end, Class<?> type) {
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        for (Object span : text.getSpans(start, end, type)) {
            text.removeSpan(span);
        }
    }

    public static void removeItalicSpans(Spannable text) {
        removeStyleSpans(text, Typeface.ITALIC);
    }

    public static void removeBoldSpans(Spannable text) {
        removeStyleSpans(text, Typeface.BOLD);
    }

    private static void removeStyleSpans(Spannable text, int style) {
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            // Exact match, so a BOLD_ITALIC span survives both removeBoldSpans and
            // removeItalicSpans.
            if (span.getStyle() == style) {
                text.removeSpan(span);
            }
        }
    }
}
