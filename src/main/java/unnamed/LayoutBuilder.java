package unnamed;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Builds the static layouts of a text overlay.
 */
public class LayoutBuilder {

    /**
     * spacingAdd is in pixels and may be negative; spacingMult scales the line height.
     */
    public static StaticLayout build(CharSequence text, int width, TextPaint paint, Layout.Alignment alignment,
                                     float spacingAdd, float spacingMult) {
        return new StaticLayout(text, paint, Math.max(0, width), alignment, spacingMult, spacingAdd, true);
    }
}
