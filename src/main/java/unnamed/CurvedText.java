/*
 * Lays text along a circular arc whose sweep comes from a 0 to 100 curve value. setCurve sets the
 * direction and sweep, measure sizes the text with the caller's paint and rebuilds the arc path
 * with its width and height, and drawText draws the text on that path with an optional stroke pass
 * under the fill. The font, bold and italic setters rebuild the typeface, which measure and
 * drawText both apply to their paints. measure has to run before drawText, since it sets the text
 * and the path.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

public class CurvedText {

    private TextPaint fillPaint;
    private TextPaint strokePaint;
    private int curve = 50;
    private boolean bold;
    private boolean italic;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private FontDescriptor fontSpec;
    private Typeface typeface;
    private boolean clockwise = true;
    private int sweepAngle = 0;
    private float arcWidth;
    private float arcHeight;
    private RectF arcBounds = new RectF();
    private Path arcPath = new Path();
    private String text;
    private Rect textBounds = new Rect();
    private float textWidth;

    public CurvedText() {
        fillColor = Color.WHITE;
        strokeColor = Color.TRANSPARENT;
        fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * The typeface is shared, so the copy keeps its bold and italic style.
     */
    public CurvedText(CurvedText curvedText) {
        curve = curvedText.curve;
        clockwise = curvedText.clockwise;
        sweepAngle = curvedText.sweepAngle;
        arcWidth = curvedText.arcWidth;
        arcHeight = curvedText.arcHeight;
        // Path, Rect and both paints are new objects built from the source's, so a later measure
        // on one instance leaves the other's geometry alone.
        arcPath = new Path(curvedText.arcPath);
        text = curvedText.text;
        textBounds = new Rect(curvedText.textBounds);
        textWidth = curvedText.textWidth;
        fillPaint = new TextPaint(curvedText.fillPaint);
        strokePaint = new TextPaint(curvedText.strokePaint);
        if (curvedText.fontSpec != null)
            fontSpec = curvedText.fontSpec.copy();
        typeface = curvedText.typeface;
        bold = curvedText.bold;
        italic = curvedText.italic;
        fillColor = curvedText.fillColor;
        strokeColor = curvedText.strokeColor;
        strokeWidth = curvedText.strokeWidth;
    }

    /**
     * @param curve 50 maps to no curvature; the distance from 50 sets
     *              the sweep angle, up to 360 degrees at 0 and 100.
     */
    public void setCurve(int curve) {
        this.curve = curve;
        // Example: curve 75 gives 540 - 360 = 180, clockwise with a 180-degree sweep; curve 25
        // gives -180, counter-clockwise with the same sweep.
        int curveAngle = (int) ((curve * 720f / 100)) - 360;
        this.clockwise = curveAngle > 0;
        this.sweepAngle = Math.abs(curveAngle);
        // A full 360 at curve 0 or 100 is capped one degree short.
        if (this.sweepAngle == 360)
            this.sweepAngle = 359;
    }

    public boolean isCurved() {
        return curve != 50;
    }

    public float getArcWidth() {
        return arcWidth;
    }

    public float getArcHeight() {
        return arcHeight;
    }

    /**
     * Measures the text and rebuilds the arc path.
     *
     * @param textAsString  string representation of text
     * @param textPaint     paint source describing text appearance
     * @param arcWidthDelta additional delta for arc width
     */
    public void measure(String textAsString, Paint textPaint, float arcWidthDelta) {
        normalizeSpaces(textAsString);
        textBounds.setEmpty();
        // The caller's paint settings plus the stored typeface, so the text is measured with the
        // same face drawText uses.
        fillPaint.set(textPaint);
        fillPaint.setTypeface(typeface);
        fillPaint.getTextBounds(text, 0, text.length(), textBounds);
        textWidth = fillPaint.measureText(text);
        computeArc(arcWidthDelta);
    }

    private void normalizeSpaces(String textAsString) {
        if (textAsString.contains(StringUtils.SPACE_MARKER)) {
            // replaceAll treats SPACE_MARKER as a regular expression.
            this.text = textAsString.replaceAll(StringUtils.SPACE_MARKER, " ");
        } else {
            this.text = textAsString;
        }
    }

    private void computeArc(float arcWidthDelta) {
        // The radius is chosen so that an arc of sweepAngle degrees is as long as the rounded text
        // width plus the delta: a width of 314 at 180 degrees gives a radius of about 100.
        float radius = (float) (Math.round(textWidth + arcWidthDelta) * 180 / (sweepAngle * Math.PI));
        float sinAngle = (float) Math.sin(Math.toRadians(sweepAngle / 2f));
        float cosAngle = (float) Math.cos(Math.toRadians(sweepAngle / 2f));
        // Up to 180 degrees the width is the chord 2r·sin(half sweep); beyond that the arc passes
        // the circle's widest points, so the width is the diameter. The height is r(1 − cos) plus
        // half the text height times (cos + 1). At 180 degrees with r = 100, the width is 200 and
        // the height is 100 plus half the text height.
        float arcHeightDelta = textBounds.height() / 2 * (cosAngle + 1);
        arcWidth = sweepAngle <= 180 ? 2f * radius * sinAngle : 2f * radius;
        arcHeight = radius * (1 - cosAngle) + arcHeightDelta;
        float arcX = arcWidth / 2f;
        // Clockwise puts the centre so that the circle's bottom lies at y = arcHeight; otherwise
        // the centre sits at y = radius, putting the circle's top at 0.
        float arcY = clockwise ? -(radius - arcHeight) : radius;
        arcBounds.set(arcX - radius, arcY - radius, arcX + radius, arcY + radius);
        arcPath.rewind();
        // Both branches run the path left to right: the clockwise one spans the bottom of the
        // circle around angle 90, so the text bends up at its ends, and the other spans the top
        // around angle 270.
        if (clockwise)
            arcPath.addArc(arcBounds, 90f + sweepAngle * 0.5f, -sweepAngle);
        else
            arcPath.addArc(arcBounds, 270f - sweepAngle * 0.5f, sweepAngle);
    }

    public void setFontSpec(FontDescriptor fontSpec) {
        this.fontSpec = fontSpec;
        this.typeface = FontUtils.loadTypeface(fontSpec);
        updateTypeface();
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        updateTypeface();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        updateTypeface();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void drawText(Canvas canvas, boolean stroke, Paint strokePaintSrc, Paint fillPaintSrc) {
        // Clockwise text is lifted by its bounds' bottom so it rests on the arc; otherwise it is
        // lowered by the negated top, which is negative above the baseline, so its top meets the
        // arc.
        float vOffset = clockwise ? -textBounds.bottom : -textBounds.top;
        if (this.typeface == null)
            this.typeface = FontUtils.loadTypeface(fontSpec);
        // The stroke is drawn first so that the fill lands over it.
        if (stroke) {
            strokePaint.set(strokePaintSrc);
            strokePaint.setTypeface(typeface);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawTextOnPath(text, arcPath, 0, vOffset, strokePaint);
        }
        fillPaint.set(fillPaintSrc);
        fillPaint.setTypeface(typeface);
        fillPaint.setColor(fillColor);
        canvas.drawTextOnPath(text, arcPath, 0, vOffset, fillPaint);
    }

    private void updateTypeface() {
        // The face is loaded from fontSpec only when none is set; each call then derives the
        // styled face from the current one with Typeface.create.
        if (this.typeface == null)
            this.typeface = FontUtils.loadTypeface(fontSpec);
        if (bold && italic)
            typeface = Typeface.create(typeface, Typeface.BOLD_ITALIC);
        else if (bold)
            typeface = Typeface.create(typeface, Typeface.BOLD);
        else if (italic)
            typeface = Typeface.create(typeface, Typeface.ITALIC);
        else
            typeface = Typeface.create(typeface, Typeface.NORMAL);
    }
}
