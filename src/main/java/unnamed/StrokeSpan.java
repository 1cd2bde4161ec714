package unnamed;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Outline colour and width of a range of the stroke text, which is drawn with a STROKE paint under
 * the fill text.
 */
public class StrokeSpan extends CharacterStyle implements UpdateAppearance {
    private final int color;
    private final float width;

    public StrokeSpan(int color, float width) {
        this.color = color;
        this.width = width;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }
}
