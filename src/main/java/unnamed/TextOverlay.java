/*
 * Renders editable, richly styled text as a transformable overlay item. Each styling call records
 * a character range in TextOverlayStyle, and a matching apply method turns those ranges into spans
 * on two parallel copies of the text: fillText, drawn with fillPaint, and strokeText, drawn
 * underneath with strokePaint for outlines and highlights. buildLayouts wraps both copies at one
 * shared width. When the text is bent, CurvedText measures and draws it instead. Texture or
 * gradient shaders, shadow, an optional image mask and a bitmap cache act at draw time. State
 * round-trips through Parcel and through toProjData/fromProjData, and both paths rebuild spans and
 * layouts after restoring the style.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.solsavex.addtext.overlay.AbstractOverlayProjData;
import com.solsavex.addtext.overlay.OverlayType;
import com.solsavex.addtext.overlay.Range;
import com.solsavex.addtext.overlay.RangeBinaryStyleHelper;
import com.solsavex.addtext.overlay.RangeColor;
import com.solsavex.addtext.overlay.RangeColorHelper;
import com.solsavex.addtext.overlay.RangeFontInfo;
import com.solsavex.addtext.overlay.RangeFontInfoHelper;
import com.solsavex.addtext.overlay.TextOverlayProjData;
import com.solsavex.addtext.overlay.TextOverlayStyle;

public final class TextOverlay
        extends OverlayItem {

    /**
     * Starting text size in pixels for both paints, also used by blurToRadius; since it is a
     * mutable static, a change affects every paint created afterwards and every later blur radius.
     */
    public static int baseTextSize = 250;
    public static final float smallPaddingPx = DensityUtils.dpToPx(8f);
    /**
     * Stroke width in pixels at 100 percent; getStrokeWidthPx scales it by the style's percentage.
     */
    public static final float maxStrokeWidth = DensityUtils.dpToPx(20f);

    /**
     * With SRC_IN the text mask shows only where the overlay image already has pixels; with SRC
     * the mask replaces the layer contents (see setMaskMode).
     */
    private static final PorterDuffXfermode SRC_IN_MODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private static final PorterDuffXfermode SRC_MODE = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    /**
     * Both builders must hold the same characters so one mapped index addresses the same glyph in
     * each. Font, italic, bold, underline and strikethrough spans go on both, so the two layouts
     * wrap identically. Fill colour goes only on fillText; stroke and highlight go only on
     * strokeText.
     */
    private SpannableStringBuilder fillText = new SpannableStringBuilder();
    private SpannableStringBuilder strokeText = new SpannableStringBuilder();
    /**
     * Built from fillText, and outside path mode it is also the source of getWidth and getHeight.
     */
    private StaticLayout layout;
    /**
     * Built from strokeText only while there is a stroke or highlight; it is drawn before layout.
     */
    private StaticLayout strokeLayout;
    private BitmapShader textureShader;
    private LinearGradient gradientShader;

    private TextPaint fillPaint;
    private TextPaint strokePaint;

    /**
     * Reused by drawMasked on every draw for the mask transform.
     */
    private Matrix matrix = new Matrix();
    private Bitmap overlayImage;
    /**
     * Created together in createMaskBitmap; maskCanvas draws into maskBitmap.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Paint maskPaint;
    private CurvedText curvedText = new CurvedText();

    private TextOverlayStyle style;
    private String text;
    /**
     * Filled by createTextBitmap and redrawn in place by notifyUpdate.
     */
    private Bitmap cachedBitmap;

    @Override
    public boolean isRotatable() {
        return true;
    }

    /**
     * Used only by duplicate, which fills in paints, style, text and spans itself.
     */
    private TextOverlay() {
        super(OverlayType.TEXT);
    }

    /**
     * Reads in the same order writeToParcel writes: base state, style, text, then layout width.
     * initPaints and setStyle must come before applyText, because applyText reads the style's
     * letter spacing and range helpers.
     */
    private TextOverlay(Parcel in) {
        super(OverlayType.TEXT, in);
        initPaints();
        setStyle(in.readParcelable(TextOverlayStyle.class.getClassLoader()));
        applyText(in.readString());

        // writeToParcel stores 0 when there was no layout. In that case refreshAllSpans builds
        // one. The saved width is restored first, so the gradient and texture match it.
        int savedLayoutWidth = in.readInt();
        if (savedLayoutWidth > 0) {
            buildLayouts(savedLayoutWidth);
        }
        refreshAllSpans();
    }

    /**
     * refreshAllSpans finds no layout yet, so its updateLayout call builds one through
     * resolveWidth, which sizes the width to the widest line.
     */
    public TextOverlay(String text, ProjectedTransform projectedTransform, TextOverlayStyle textOverlayStyle) {
        super(OverlayType.TEXT, projectedTransform);
        initPaints();
        setStyle(textOverlayStyle);
        applyText(text);
        refreshAllSpans();
    }

    public TextOverlay(String text, TextOverlayStyle textOverlayStyle) {
        this(text, null, textOverlayStyle);
    }

    /**
     * Uses a fresh default style.
     */
    public TextOverlay(String text, ProjectedTransform projectedTransform) {
        this(text, projectedTransform, new TextOverlayStyle());
    }

    /**
     * The copy gets new paint and span-builder objects, so later span or paint edits on it leave
     * this item alone. overlayImage and both shaders are shared by reference, and the cache and
     * mask bitmaps are left to be created on demand.
     */
    @Override
    public OverlayItem duplicate() {
        TextOverlay textOverlay = new TextOverlay();
        copyTo(textOverlay);
        textOverlay.fillPaint = new TextPaint(fillPaint);
        textOverlay.strokePaint = new TextPaint(strokePaint);
        textOverlay.maskPaint = new Paint(maskPaint);
        textOverlay.overlayImage = overlayImage;
        textOverlay.style = style.copy();
        textOverlay.text = text;
        textOverlay.fillText = new SpannableStringBuilder(fillText);
        textOverlay.strokeText = new SpannableStringBuilder(strokeText);
        // Runs after style, text, paints and span builders are set on the copy, because
        // buildLayouts reads all of them. The layout is rebuilt at this item's current width.
        if (layout != null) {
            textOverlay.buildLayouts(layout.getWidth());
        }
        textOverlay.textureShader = textureShader;
        textOverlay.gradientShader = gradientShader;
        textOverlay.curvedText = new CurvedText(curvedText);

        return textOverlay;
    }

    /**
     * Assigns references without copying, so both items share spans, paints, layouts and style
     * until one rebuilds them; overlayImage, maskPaint and the cache bitmap are not taken over.
     */
    @Override
    public void copyFrom(OverlayItem overlayItem) {
        super.copyFrom(overlayItem);
        TextOverlay textOverlay = (TextOverlay) overlayItem;
        style = textOverlay.style;
        text = textOverlay.text;
        fillText = textOverlay.fillText;
        strokeText = textOverlay.strokeText;
        layout = textOverlay.layout;
        strokeLayout = textOverlay.strokeLayout;
        textureShader = textOverlay.textureShader;
        gradientShader = textOverlay.gradientShader;
        fillPaint = textOverlay.fillPaint;
        strokePaint = textOverlay.strokePaint;
        curvedText = textOverlay.curvedText;
    }


    /**
     * saveTo stores the base fields; the layout width, or -1 with no layout, goes into slw, and
     * the style object itself goes into tt1.
     */
    @Override
    public AbstractOverlayProjData toProjData() {
        TextOverlayProjData result = new TextOverlayProjData();

        saveTo(result);
        result.tt = text;
        result.slw = layout != null ? layout.getWidth() : -1;
        result.tt1 = style;

        return result;
    }

    /**
     * Each of the eight range helpers gets backing ranges sized to the text before the constructor
     * runs, because the constructor immediately turns those ranges into spans.
     */
    public static TextOverlay fromProjData(AbstractOverlayProjData projData) {
        TextOverlayProjData textOverlayProjData = (TextOverlayProjData) projData;
        TextOverlayStyle style = textOverlayProjData.tt1;
        String text = textOverlayProjData.tt;
        int fillCount = text.length();

        style.getFontInfo().generateBackingRanges(fillCount);
        style.getItalic().generateBackingRanges(fillCount);
        style.getBold().generateBackingRanges(fillCount);
        style.getUnderline().generateBackingRanges(fillCount);
        style.getStrikethrough().generateBackingRanges(fillCount);
        style.getFillColor().generateBackingRanges(fillCount);
        style.getStrokeColor().generateBackingRanges(fillCount);
        style.getHighlightColor().generateBackingRanges(fillCount);

        TextOverlay result = new TextOverlay(text, style);
        result.loadFrom(projData);

        // A stored width of -1 or 0 makes resolveWidth keep the width the constructor already
        // chose. refreshAllSpans then runs again after loadFrom and the rebuild, so colour alpha,
        // shadow and width-sized shaders match the restored state.
        result.buildLayouts(textOverlayProjData.slw);
        result.refreshAllSpans();
        return result;
    }

    /**
     * The fill paint uses FILL_AND_STROKE, while the outline paint strokes only, with round joins.
     * maskPaint starts in SRC_IN, the same mode as setMaskMode(true).
     */
    private void initPaints() {
        fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setTextSize(baseTextSize);

        strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTextSize(baseTextSize);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        maskPaint = new Paint();
        maskPaint.setXfermode(SRC_IN_MODE);
    }

    /**
     * Passes both the old and the new string, so each range helper can shift or trim its ranges to
     * match the edit.
     */
    private void notifyTextChanged(String prev, String updated) {
        //N.B. These must be called before text is applied
        style.getItalic().textUpdated(prev, updated);
        style.getBold().textUpdated(prev, updated);
        style.getUnderline().textUpdated(prev, updated);
        style.getStrikethrough().textUpdated(prev, updated);
        style.getFontInfo().textUpdated(prev, updated);
        style.getFillColor().textUpdated(prev, updated);
        style.getHighlightColor().textUpdated(prev, updated);
        style.getStrokeColor().textUpdated(prev, updated);
    }

    /**
     * The order matters: ranges are adjusted first, applyText then rebuilds spans from the
     * adjusted ranges, and updateLayout rewraps at the current width and notifies.
     */
    public void setText(String text) {
        String old = this.text;
        notifyTextChanged(old, text);
        applyText(text);
        updateLayout();
    }

    /**
     * On platforms without paint letter spacing and with a non-zero spacing, a hair space is
     * inserted after every character except the last. For example, "abc" becomes a, space, b,
     * space, c, which is 5 characters, or 2n-1 in general. The ScaleX spans added by
     * applyLetterSpacing then widen those spaces.
     */
    private void applyText(String newText) {
        text = newText;

        if (!isLetterSpacingSupported() && style.getLetterSpace() != 0) {
            String result = text.replaceAll("(?s).(?=.)", "$0\u200A"); //HAIR_SPACE
            fillText.replace(0, fillText.length(), result);
            strokeText.replace(0, strokeText.length(), result);
            applyLetterSpacing();
        } else {
            fillText.replace(0, fillText.length(), newText);
            strokeText.replace(0, strokeText.length(), newText);
        }
        // Rebuilds every range-based span from the style, because replacing the whole contents
        // changes the character positions that existing spans relied on.
        refreshAll();
    }

    public String getText() {
        return text;
    }

    /**
     * Reapplies only the range-based spans; refreshAllSpans also handles stroke width, letter
     * spacing, curve, shadow and shaders.
     */
    private void refreshAll() {
        applyFontRanges();
        applyItalicSpans();
        applyBoldSpans();
        applyUnderlineSpans();
        applyStrikethroughSpans();
        applyFillColorSpans();
        applyStrokeSpans();
        applyHighlightSpans();
    }

    /**
     * In hair-space mode an original index i maps to 2i-1, the hair space before that character.
     * Index 0 gives -1, and callers clamp it to 0. Outside that mode the index is unchanged.
     */
    private int mapIndex(int index) {
        if (style.getLetterSpace() != 0 && !isLetterSpacingSupported()) {
            index = (index * 2) - 1;
        }
        return index;
    }

    /**
     * In hair-space mode the span length doubles from the already clamped start. For range [1,2),
     * meaning "b" in "abc": the start maps to 1 and the end to 1+2=3, covering the space and "b".
     * For [0,1): the start is clamped to 0 and the end is 2.
     */
    private int mapEnd(int start, int end, int mappedStart) {
        if (style.getLetterSpace() != 0 && !isLetterSpacingSupported()) {
            end = mappedStart + (end - start) * 2;
        }
        return end;
    }

    /**
     * With a layout this counts wrapped lines; before one exists it falls back to explicit line
     * breaks in the text.
     */
    public boolean isMultiLine() {
        if (layout != null) {
            return layout.getLineCount() > 1;
        }

        return text.contains(StringUtils.LINE_BREAK);
    }

    public int getLineCount() {
        if (layout != null) {
            return layout.getLineCount();
        }

        return StringUtils.countLines(text);
    }

    /**
     * In path mode the size comes from the measured arc. Otherwise it reads layout, so a layout
     * must already be built.
     */
    @Override
    public float getWidth() {
        return isPathMode() ? curvedText.getArcWidth() : layout.getWidth();
    }

    @Override
    public float getHeight() {
        return isPathMode() ? curvedText.getArcHeight() : layout.getHeight();
    }

    /**
     * Decides whether strokeLayout is built and drawn.
     */
    private boolean hasStrokeOrHighlight() {
        return style.hasStroke() || style.hasHighlight();
    }

    /**
     * A curved item only needs its arc remeasured. A flat one rewraps at its current width, since
     * rebuildLayout passes -1.
     */
    private void updateLayout() {
        if (isPathMode()) {
            updateEffects();
        } else {
            rebuildLayout();
        }
        notifyUpdate();
    }

    private void updateEffects() {
        if (isPathMode()) {
            // The stroke width is included so the arc dimensions leave room for the outline;
            // without a stroke it passes 0.
            curvedText.measure(text, fillPaint, style.hasStroke() ? getStrokeWidthPx() : 0);
        }
    }

    private void rebuildLayout() {
        buildLayouts(-1);
    }

    /**
     * Both layouts share the width, alignment and extra line spacing of twice the line-space value
     * converted from dp, with multiplier 1. That keeps the stroke and highlight aligned under the
     * fill. resolveWidth may itself build layouts first when none exist yet.
     */
    public void buildLayouts(int layoutWidth) {
        layoutWidth = resolveWidth(layoutWidth);
        if (hasStrokeOrHighlight()) {
            strokeLayout = LayoutBuilder.build(strokeText, layoutWidth, strokePaint, style.getLayoutAlign(),
                    DensityUtils.dpToPx(style.getLineSpace()) * 2, 1f);
        } else {
            strokeLayout = null;
        }
        layout = LayoutBuilder.build(fillText, layoutWidth, fillPaint, style.getLayoutAlign(),
                DensityUtils.dpToPx(style.getLineSpace()) * 2, 1f);
    }

    /**
     * strokeLayout can be null when the item had no stroke or highlight before this change, so it
     * is built on demand at the fill layout's width. It is not dropped when the effect is removed,
     * because drawText checks hasStrokeOrHighlight. Path mode is skipped because CurvedText draws
     * there.
     */
    private void ensureHighlightLayout() {
        if (layout == null || isPathMode()) return;
        if (hasStrokeOrHighlight() && strokeLayout == null) {
            strokeLayout = LayoutBuilder.build(strokeText, layout.getWidth(), strokePaint, style.getLayoutAlign(),
                    DensityUtils.dpToPx(style.getLineSpace()) * 2, 1f);
        }
    }

    /**
     * A positive width is used as given, and otherwise the existing layout width is kept. With no
     * layout but some text, it wraps at Integer.MAX_VALUE so nothing breaks except at explicit
     * line breaks, then shrinks to the widest line. Empty text with no layout yields width 0.
     */
    private int resolveWidth(int layoutWidth) {
        if (layoutWidth > 0) {
            return layoutWidth;
        }
        if (layout != null && layout.getWidth() != 0) {
            return layout.getWidth();
        }
        if (!StringUtils.isEmpty(text)) {
            buildLayouts(Integer.MAX_VALUE);
            fitWidth();
            return layout.getWidth();
        }
        return 0;
    }

    /**
     * pct is added to the width as pixels. For example, width 300 with pct -40 gives 260.
     * Single-character text is only refit. Shrinking stops once every line holds at most one
     * character, and a negative result keeps the current width.
     */
    public void resizeBy(float pct) {
        if (text.length() == 1) {
            fitWidth();
            return;
        }
        if (pct < 0 && isSingleCharPerLine(layout)) {
            return;
        }

        int newWidth = Math.round(getWidth() + pct);
        if (newWidth < 0) {
            newWidth = (int) getWidth();
        }
        buildLayouts(newWidth);
    }

    /**
     * Returns false as soon as a line ends past the text's length or spans more than one
     * character; an empty layout counts as true.
     */
    private static boolean isSingleCharPerLine(StaticLayout layout) {
        CharSequence text = layout.getText();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineLength = layout.getLineEnd(i);
            if (lineLength > text.length()) {
                return false;

            }
            lineLength = text.subSequence(layout.getLineStart(i), lineLength).length();
            if (lineLength > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the wrap width to the widest line, rounded up. For example, lines of 120.3 and 98
     * pixels give 121, and no rebuild happens when the width already matches.
     */
    public void fitWidth() {
        if (layout == null || isPathMode()) {
            return;
        }

        int maxWidth = (int) Math.ceil(measureMaxLine());

        if (maxWidth != layout.getWidth()) {
            buildLayouts(maxWidth);
        }
    }

    private float measureMaxLine() {
        if (layout == null) return 0;

        float maxWidth = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineMax(i) > maxWidth) {
                maxWidth = layout.getLineMax(i);
            }
        }

        return maxWidth;
    }

    public TextOverlayStyle getStyle() {
        return style;
    }

    /**
     * Only assigns the style; spans reflect it after the next refresh.
     */
    private void setStyle(TextOverlayStyle newStyle) {
        style = newStyle;
    }

    /**
     * Spans come first, then stroke width, which reapplies the stroke spans at the right width,
     * then letter spacing. The curve is set before updateLayout so the path or layout mode is
     * chosen correctly. Shaders come last because they are sized from getWidth and getHeight.
     */
    private void refreshAllSpans() {
        applyFontRanges();
        applyUnderlineSpans();
        applyStrikethroughSpans();
        applyItalicSpans();
        applyBoldSpans();
        applyFillColorSpans();
        applyHighlightSpans();
        applyStrokeSpans();
        applyStrokeWidth();
        applyLetterSpacing();
        curvedText.setCurve(style.getBendProgress());
        updateLayout();
        applyShadow(style.hasShadow());
        // When both texture and gradient are flagged, applyTexture(true) clears the gradient flag,
        // so the else branch below keeps the texture shader. If the texture fails to load, the
        // texture flag is cleared and the gradient check proceeds normally.
        if(style.hasTexture()) {
            setTexture(style.getTextureImagePath());
        }

        if (style.hasGradient()) {
            buildGradientShader();
            applyGradient(true);
        } else {
            gradientShader = null;
            if (!style.hasTexture()) {
                fillPaint.setShader(null);
            }
        }
    }

    /**
     * A new font changes glyph widths, so the arc is remeasured and the wrap width refit before
     * notifying.
     */
    public void addFontRange(FontDescriptor fontDescriptor, int start, int end) {
        style.getFontInfo().addRange(fontDescriptor, start, end);
        applyFontRanges();
        updateEffects();
        fitWidth();
        notifyUpdate();
    }

    /**
     * Every apply method follows the same pattern: remove existing spans of its kind, map each
     * range, clamp the end to the text length, and skip ranges that start at or past the end. For
     * example, with length 4, range [2,9) becomes [2,4). setFontSpec is called once per applied
     * range, so CurvedText is last given the last range's font.
     */
    private void applyFontRanges() {
        RangeFontInfoHelper fontInfoHelper = style.getFontInfo();
        SpanUtils.removeSpans(fillText, FontSpan.class);
        SpanUtils.removeSpans(strokeText, FontSpan.class);

        if (fontInfoHelper != null && fontInfoHelper.getRanges() != null) {
            for (RangeFontInfo rangeFontInfo : fontInfoHelper.getRanges()) {
                int from = Math.max(0, mapIndex(rangeFontInfo.start));
                int to = Math.min(mapEnd(rangeFontInfo.start, rangeFontInfo.end, from), fillText.length());
                if (from < fillText.length() && to >= from) {
                    Typeface typeface = FontUtils.loadTypeface(rangeFontInfo.getFontInfo());
                    fillText.setSpan(new FontSpan(typeface), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strokeText.setSpan(new FontSpan(typeface), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    curvedText.setFontSpec(rangeFontInfo.getFontInfo());
                }
            }
        }
    }

    /**
     * Alignment takes effect only through the rebuilt layouts.
     */
    public void setAlignment(Layout.Alignment alignment) {
        style.setLayoutAlign(alignment);
        updateLayout();
    }

    /**
     * Whole-range add or remove goes to the helper, then underline spans are rebuilt from all
     * ranges.
     */
    public void setUnderline(boolean underline, int start, int end) {
        if (underline) {
            style.getUnderline().addRange(start, end);
        } else {
            style.getUnderline().removeRange(start, end);
        }

        applyUnderlineSpans();
        notifyUpdate();
        fitWidth();
    }

    /**
     * Applied to both copies so the outline and highlight line up with the underlined fill.
     */
    private void applyUnderlineSpans() {
        final RangeBinaryStyleHelper underline = style.getUnderline();

        SpanUtils.removeSpans(fillText, UnderlineSpan.class);
        SpanUtils.removeSpans(strokeText, UnderlineSpan.class);

        if (underline != null && underline.getRanges() != null) {
            for (Range range : underline.getRanges()) {
                int from = Math.max(0, mapIndex(range.start));
                int to = Math.min(mapEnd(range.start, range.end, from), fillText.length());
                if (from < fillText.length() && to >= from) {
                    fillText.setSpan(new UnderlineSpan(), from, to, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    strokeText.setSpan(new UnderlineSpan(), from, to, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * Strikethrough can change line metrics little, but the width is still refit after respanning.
     */
    public void setStrikethrough(boolean enable, int start, int end) {
        if (enable) {
            style.getStrikethrough().addRange(start, end);
        } else {
            style.getStrikethrough().removeRange(start, end);
        }

        applyStrikethroughSpans();
        fitWidth();
        notifyUpdate();
    }

    private void applyStrikethroughSpans() {
        RangeBinaryStyleHelper strikethrough = style.getStrikethrough();

        SpanUtils.removeSpans(fillText, StrikethroughSpan.class);
        SpanUtils.removeSpans(strokeText, StrikethroughSpan.class);

        if (strikethrough != null && strikethrough.getRanges() != null) {
            for (Range range : strikethrough.getRanges()) {
                int from = Math.max(0, mapIndex(range.start));
                int to = Math.min(mapEnd(range.start, range.end, from), fillText.length());
                if (from < fillText.length() && to >= from) {
                    fillText.setSpan(new StrikethroughSpan(), from, to, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    strokeText.setSpan(new StrikethroughSpan(), from, to, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * CurvedText gets a single on/off flag from this call, whatever range it covered.
     */
    public void setItalic(boolean italic, int start, int end) {
        if (italic) {
            style.getItalic().addRange(start, end);
        } else {
            style.getItalic().removeRange(start, end);
        }

        applyItalicSpans();
        curvedText.setItalic(italic);
        fitWidth();
        notifyUpdate();
    }

    /**
     * Italic StyleSpans are cleared by a helper so that unrelated spans of the same class, such as
     * bold, stay in place.
     */
    private void applyItalicSpans() {

        RangeBinaryStyleHelper italic = style.getItalic();
        SpanUtils.removeItalicSpans(fillText);
        SpanUtils.removeItalicSpans(strokeText);

        if (italic != null && italic.getRanges() != null) {
            for (Range range : italic.getRanges()) {
                int from = Math.max(0, mapIndex(range.start));
                int to = Math.min(mapEnd(range.start, range.end, from), fillText.length());
                if (from < fillText.length() && to >= from) {
                    fillText.setSpan(new StyleSpan(Typeface.ITALIC), from, to, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    strokeText.setSpan(new StyleSpan(Typeface.ITALIC), from, to, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * As with italic, the curved text takes this call's flag for the whole text.
     */
    public void setBold(boolean bold, int start, int end) {
        if (bold) {
            style.getBold().addRange(start, end);
        } else {
            style.getBold().removeRange(start, end);
        }

        applyBoldSpans();
        curvedText.setBold(bold);
        fitWidth();
        notifyUpdate();
    }

    private void applyBoldSpans() {
        RangeBinaryStyleHelper bold = style.getBold();

        SpanUtils.removeBoldSpans(fillText);
        SpanUtils.removeBoldSpans(strokeText);

        if (bold != null && bold.getRanges() != null) {
            for (Range range : bold.getRanges()) {
                int from = Math.max(0, mapIndex(range.start));
                int to = Math.min(mapEnd(range.start, range.end, from), fillText.length());
                if (from < fillText.length() && to >= from) {
                    fillText.setSpan(new StyleSpan(Typeface.BOLD), from, to, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    strokeText.setSpan(new StyleSpan(Typeface.BOLD), from, to, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    public void addFillColor(Integer selectedColor, int start, int end) {
        style.getFillColor().addRange(selectedColor, start, end);
        applyFillColorSpans();
        notifyUpdate();
    }

    /**
     * Each range's colour has its alpha replaced by the overlay alpha. For example, 0x80FF0000 at
     * alpha 255 becomes 0xFFFF0000. For this reason setAlpha must rebuild these spans.
     */
    private void applyFillColorSpans() {
        RangeColorHelper fillColor = style.getFillColor();

        SpanUtils.removeSpans(fillText, ForegroundColorSpan.class);

        if (fillColor != null && fillColor.getRanges() != null) {
            for (RangeColor range : fillColor.getRanges()) {
                int from = Math.max(0, mapIndex(range.start));
                int to = Math.min(mapEnd(range.start, range.end, from), fillText.length());
                if (from < fillText.length() && to >= from) {
                    int color = range.getColor();
                    color = Color.argb(getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
                    fillText.setSpan(new ForegroundColorSpan(color), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Called once per applied range, so the curved path is last given the final
                    // range's colour.
                    curvedText.setFillColor(color);
                }
            }
        }
    }

    /**
     * strokeLayout stays built; drawText skips it once neither stroke nor highlight remains.
     */
    public void removeHighlight(int start, int end) {
        style.getHighlightColor().removeRange(start, end);
        applyHighlightSpans();
        notifyUpdate();
    }

    /**
     * ensureHighlightLayout runs after the spans are in place, so a newly built strokeLayout
     * already contains the highlight.
     */
    public void addHighlight(Integer selectedColor, int start, int end) {
        style.getHighlightColor().addRange(selectedColor, start, end);
        applyHighlightSpans();
        ensureHighlightLayout();
        notifyUpdate();
    }

    /**
     * Highlights live only on strokeText, so their backgrounds are drawn by strokeLayout
     * underneath the fill layout.
     */
    private void applyHighlightSpans() {
        RangeColorHelper highlight = style.getHighlightColor();

        SpanUtils.removeSpans(strokeText, BackgroundColorSpan.class);

        if (highlight != null && highlight.getRanges() != null) {
            for (RangeColor range : highlight.getRanges()) {
                int from = Math.max(0, mapIndex(range.start));
                int to = Math.min(mapEnd(range.start, range.end, from), strokeText.length());
                if (from < strokeText.length() && to >= from) {
                    int color = range.getColor();
                    color = Color.argb(getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
                    strokeText.setSpan(new BackgroundColorSpan(color), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * The stroke width affects the arc measurement, so path mode is remeasured as well.
     */
    public void removeStroke(int start, int end) {
        style.getStrokeColor().removeRange(start, end);
        applyStrokeSpans();
        updateEffects();
        ensureHighlightLayout();
        notifyUpdate();
    }

    public void addStroke(Integer color, int start, int end) {
        style.getStrokeColor().addRange(color, start, end);
        applyStrokeSpans();
        updateEffects();
        ensureHighlightLayout();
        notifyUpdate();
    }

    /**
     * Each StrokeSpan captures the width at creation time, so a width change must rebuild these
     * spans, which is what applyStrokeWidth does.
     */
    private void applyStrokeSpans() {
        RangeColorHelper stroke = style.getStrokeColor();

        SpanUtils.removeSpans(strokeText, StrokeSpan.class);

        if (stroke != null && stroke.getRanges() != null) {
            for (RangeColor range : stroke.getRanges()) {
                int from = Math.max(0, mapIndex(range.start));
                int to = Math.min(mapEnd(range.start, range.end, from), strokeText.length());
                if (from < strokeText.length() && to >= from) {
                    int color = range.getColor();
                    color = Color.argb(getAlpha(), Color.red(color), Color.green(color), Color.blue(color));
                    strokeText.setSpan(new StrokeSpan(color, getStrokeWidthPx()), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    curvedText.setStrokeColor(color);
                }
            }
        }
    }

    public void setStrokeWidthPercent(int strokeWidthPercent) {
        style.setStrokeWidthPercent(strokeWidthPercent);

        applyStrokeWidth();
        updateEffects();
        ensureHighlightLayout();
        notifyUpdate();
    }

    private void applyStrokeWidth() {
        curvedText.setStrokeWidth(getStrokeWidthPx());
        applyStrokeSpans();
    }

    /**
     * For example, 50 percent gives half of maxStrokeWidth, which is 10 dp in pixels.
     */
    private float getStrokeWidthPx() {
        return maxStrokeWidth * style.getStrokeWidthPercent() / 100f;
    }

    /**
     * Colour spans bake in the alpha, so all three colour kinds are rebuilt after the base alpha
     * changes.
     */
    @Override
    public void setAlpha(int a) {
        super.setAlpha(a);
        applyFillColorSpans();
        applyStrokeSpans();
        applyHighlightSpans();
        notifyUpdate();
    }

    @Override
    public void setColor(int color) {
        curvedText.setFillColor(color);
        super.setColor(color);
    }

    /**
     * On older platforms the hair spaces exist only while spacing is non-zero, so the text is
     * re-applied only when switching between zero and non-zero. For example, 0 to 20 inserts the
     * spaces, while 20 to 40 just rescales them.
     */
    public void setLetterSpacing(int pct) {
        int old = style.getLetterSpace();
        style.setLetterSpace(pct);
        if (!isLetterSpacingSupported() && (old == 0 || pct == 0) && old != pct) {
            applyText(text);
        } else {
            applyLetterSpacing();
        }

        updateLayout();
    }

    /**
     * With platform support, spacing is set in ems on both paints; for example, 20 gives 0.2 em.
     * Otherwise each hair space at an odd index gets a ScaleXSpan of letterSpace/10, so 20 makes
     * each space twice as wide.
     */
    private void applyLetterSpacing() {
        final int letterSpace = style.getLetterSpace();
        if (isLetterSpacingSupported()) {
            fillPaint.setLetterSpacing(letterSpace / 100f);
            strokePaint.setLetterSpacing(letterSpace / 100f);
        } else {
            //Clear all ScaleX spans
            SpanUtils.removeSpansInRange(fillText, 0, fillText.length(), ScaleXSpan.class);
            SpanUtils.removeSpansInRange(strokeText, 0, fillText.length(), ScaleXSpan.class);

            //If letterspacing == 0 then this is a no-op
            if (letterSpace != 0 && text.length() > 1) {
                float dp = (letterSpace / 10f);
                //Use the spaces between every character
                for (int i = 1; i < fillText.length(); i += 2) {
                    fillText.setSpan(new ScaleXSpan(dp), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strokeText.setSpan(new ScaleXSpan(dp), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Paint letter spacing exists from API 21, the Lollipop release, onward.
     */
    public static boolean isLetterSpacingSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The line-space value feeds the extra spacing passed to buildLayouts.
     */
    public void setLineSpacing(int pct) {
        style.setLineSpace(pct);
        updateLayout();
    }

    /**
     * applyShadow stores the flag and notifies on its own.
     */
    public void toggleShadow() {
        applyShadow(!style.hasShadow());
        notifyUpdate();
    }

    /**
     * Keeps the current shadow alpha and replaces only RGB, and it also turns the shadow on.
     */
    public void setShadowColorRgb(int color) {

        int newColor = Color.argb(Color.alpha(style.getShadowColor()), Color.red(color), Color.green(color), Color.blue(color));
        style.setShadowColor(newColor);
        applyShadow(true);
    }

    /**
     * Keeps the shadow's RGB and replaces only alpha; this also turns the shadow on.
     */
    public void setShadowAlpha(int alpha) {
        style.setShadowColor(Color.argb(alpha, Color.red(style.getShadowColor()), Color.green(style.getShadowColor()), Color.blue(style.getShadowColor())));
        applyShadow(true);
    }

    public void setShadowBlur(int blur) {
        style.setShadowBlurPercent(blur);
        applyShadow(true);
    }

    /**
     * Offsets are cumulative: each call adds x to the stored offset.
     */
    public void moveShadowX(int x) {
        style.setShadowOffsetX(style.getShadowOffsetX() + x);
        applyShadow(true);
    }

    public void moveShadowY(int y) {
        style.setShadowOffsetY(style.getShadowOffsetY() + y);
        applyShadow(true);
    }

    /**
     * The shadow is set only on fillPaint, so the outline drawn by strokePaint casts none.
     */
    private void applyShadow(boolean enable) {
        style.setHasShadow(enable);
        if (enable) {
            float blur = blurToRadius(style.getShadowBlurPercent());
            fillPaint.setShadowLayer(blur, style.getShadowOffsetX(), style.getShadowOffsetY(), style.getShadowColor());
        } else {
            fillPaint.clearShadowLayer();
        }

        notifyUpdate();
    }

    /**
     * A blur of 0 is treated as 1. For example, 60 percent at text size 250 gives 60*250/100/6 =
     * 25 pixels.
     */
    private float blurToRadius(float blur) {
        if (blur == 0) blur = 1f;
        return (blur * baseTextSize / 100f / 6f);
    }

    public void toggleTexture() {
        applyTexture(!style.hasTexture());
    }

    /**
     * Enabling with no shader tries the saved image path and returns with nothing changed if there
     * is no path or the load fails. Texture and gradient exclude each other: enabling one clears
     * the other's flag.
     */
    private void applyTexture(boolean enable) {
        if (enable && textureShader == null) {
            if (StringUtils.isEmpty(style.getTextureImagePath())) return;

            setTexture(style.getTextureImagePath());
            if (textureShader == null) return;
        }
        style.setHasTexture(enable);
        if (enable) {
            fillPaint.setShader(textureShader);
            style.setHasGradient(false);
        } else {
            fillPaint.setShader(null);
        }
        notifyUpdate();
    }

    /**
     * The path is stored only when a shader was built; a failed decode disables the texture
     * instead.
     */
    public void setTexture(String newTexturePath) {
        Bitmap textureBitmap = BitmapUtils.decodeSampledBitmap(newTexturePath, 1024, 1024);
        textureShader = createTextureShader(textureBitmap);
        if (textureShader != null) {
            style.setTextureImagePath(newTexturePath);
            applyTexture(true);
        } else {
            applyTexture(false);
        }
    }

    /**
     * Fits the text box into the image with CENTER scaling, crops the matching centred region, and
     * scales it back to the text box size for one tile. For example, text 500x200 over a 1000x1000
     * image gives scale 2, a 1000x400 crop from (0,300), and a result scaled to 500x200.
     */
    private BitmapShader createTextureShader(Bitmap imageBitmap) {
        if (imageBitmap != null) {
            Matrix matrix = new Matrix();
            if (matrix.setRectToRect(
                    new RectF(0, 0, getWidth(), getHeight()),
                    new RectF(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight()), Matrix.ScaleToFit.CENTER)) {
                float[] values = new float[9];
                matrix.getValues(values);
                float scale = values[0];
                float scale2 = values[4];

                int nw = (int) (getWidth() * scale);
                int nh = (int) (getHeight() * scale2);

                matrix = new Matrix();
                matrix.setScale(1f / scale, 1f / scale2);

                imageBitmap = Bitmap.createBitmap(imageBitmap
                        , imageBitmap.getWidth() / 2 - nw / 2
                        , imageBitmap.getHeight() / 2 - nh / 2
                        , nw
                        , nh
                        , matrix, true);

                return new BitmapShader(imageBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            } else {
                try {
                    imageBitmap = Bitmap.createScaledBitmap(imageBitmap, Math.round(getWidth()), Math.round(getHeight()), true);
                    return new BitmapShader(imageBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                } catch (Exception e) {
                    //Do nothing
                }
            }
        }
        return null;
    }

    public void toggleGradient() {
        applyGradient(!style.hasGradient());
    }

    /**
     * Each gradient setter rebuilds the shader from the new value and turns the gradient on.
     */
    public void setGradientDegree(float degree) {
        style.setGradientDegree(degree);
        buildGradientShader();
        applyGradient(true);
    }

    public void setGradientStartColor(Integer color) {
        style.setGradientStartColor(color);
        buildGradientShader();
        applyGradient(true);
    }

    public void setGradientEndColor(int color) {
        style.setGradientEndColor(color);
        buildGradientShader();
        applyGradient(true);
    }

    /**
     * Enabling clears the texture flag. Disabling removes any shader from fillPaint, including a
     * texture.
     */
    private void applyGradient(boolean enable) {
        style.setHasGradient(enable);
        if (enable) {
            if (gradientShader == null) {
                buildGradientShader();
            }
            fillPaint.setShader(gradientShader);
            style.setHasTexture(false);
        } else {
            fillPaint.setShader(null);
        }
        notifyUpdate();
    }

    /**
     * The start and end points sit opposite each other around the box centre. At 0 degrees the
     * gradient runs from (w/2, h) to (w/2, 0), bottom to top; at 90 degrees it runs from (w, h/2)
     * to (0, h/2), right to left.
     */
    private void buildGradientShader() {
        float height = getHeight();
        float width = getWidth();
        float x0 = (float) (Math.sin(Math.toRadians(style.getGradientDegree())) + 1) * width / 2f;
        float y0 = (float) (Math.cos(Math.toRadians(style.getGradientDegree())) + 1) * height / 2f;
        float x1 = width * (float) (Math.sin(Math.toRadians(style.getGradientDegree() + 180f)) + 1) / 2f;
        float y1 = height * (float) (Math.cos(Math.toRadians(style.getGradientDegree() + 180f)) + 1) / 2f;
        gradientShader = new LinearGradient(x0, y0, x1, y1, style.getGradientStartColor(), style.getGradientEndColor(), Shader.TileMode.CLAMP);
    }

    /**
     * Setting the curve before updateLayout decides whether the arc is remeasured or the flat
     * layouts rebuilt.
     */
    public void setBendProgress(int percent) {
        style.setBendProgress(percent);
        curvedText.setCurve(percent);
        updateLayout();
        notifyUpdate();
    }

    public void setOverlayImage(Bitmap overlayImage) {
        this.overlayImage = overlayImage;
    }

    public Bitmap getOverlayImage() {
        return overlayImage;
    }

    /**
     * Redraws the current image stretched onto a new bitmap sized to the frame content, replaces
     * overlayImage with it, and recreates the mask bitmap for the new size.
     */
    public void renderOverlayImage() {
        if (overlayImage == null) return;
        Bitmap newImage = MaskSession.createLimitedBitmap((int) getTransform().getFrame().getContentWidth(), (int) getTransform().getFrame().getContentHeight());
        Canvas canvas = new Canvas(newImage);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(overlayImage, null, new Rect(0, 0, newImage.getWidth(), newImage.getHeight()), null);

        setOverlayImage(newImage);
        createMaskBitmap();
    }

    /**
     * true clips the text to the image; false draws the text mask over it.
     */
    public void setMaskMode(boolean maskOverlay) {
        maskPaint.setXfermode(maskOverlay ? SRC_IN_MODE : SRC_MODE);
        notifyUpdate();
    }

    @Override
    public void drawWithTransform(Canvas canvas) {
        // Handles are drawn after restore, so they use the outer canvas state rather than the
        // frame transform.
        if (overlayImage != null) {
            canvas.save();
            getTransform().getFrame().applyToCanvas(canvas);
            drawMasked(canvas);
            canvas.restore();
            drawHandles(canvas);
        } else {
            super.drawWithTransform(canvas);
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (overlayImage != null) {
            drawMasked(canvas);
        } else {
            // The cache bitmap is recreated on every content draw while the text needs it;
            // drawBody then draws from it.
            if (needsBitmapCache()) {
                createTextBitmap();
            }
            super.drawContent(canvas);
        }
    }

    /**
     * The layer is composited on restore with fillPaint's alpha and blend mode, which
     * applyPaintColor sets first. Inside the layer the image is drawn scaled to the frame width.
     * Text goes onto the mask canvas in image pixel units, using the item matrix followed by
     * 1/scale. The mask is then drawn back at the same scale through maskPaint, and the final
     * restore also pops the layer.
     */
    private void drawMasked(Canvas canvas) {
        if (maskBitmap == null) {
            createMaskBitmap();
        }
        applyPaintColor();
        canvas.saveLayer(0, 0, (int) getTransform().getFrame().getContentWidth(), (int) getTransform().getFrame().getContentHeight(), fillPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.save();
        float scale = (getTransform().getFrame().getContentWidth() / overlayImage.getWidth());
        canvas.scale(scale, scale);
        canvas.drawBitmap(overlayImage, 0, 0, null);
        canvas.restore();
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.save();
        matrix.reset();
        matrix.set(getTransform().getMatrix());
        matrix.postScale(1 / scale, 1 / scale);
        maskCanvas.concat(matrix);
        drawText(maskCanvas);
        maskCanvas.restore();
        canvas.scale(scale, scale);
        canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        canvas.restore();
    }

    /**
     * The fill paint takes the whole colour, while the stroke paint takes only its alpha, since
     * stroke colours come from the spans. Both use the item's blend mode.
     */
    private void applyPaintColor() {
        fillPaint.setColor(color);
        fillPaint.setXfermode(BlendModes.getXfermode(blendMode));
        strokePaint.setAlpha(Color.alpha(color));
        strokePaint.setXfermode(BlendModes.getXfermode(blendMode));
    }

    @Override
    public void drawBody(Canvas canvas) {
        applyPaintColor();
        // The cache may be smaller than the item, so it is scaled by item width over cache width;
        // for example, 2000/1000 gives 2. It is drawn with fillPaint so alpha and blend mode still
        // apply.
        if (cachedBitmap != null && needsBitmapCache()) {
            float scale = (getWidth() / cachedBitmap.getWidth());
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawBitmap(cachedBitmap, 0, 0, fillPaint);
            canvas.restore();
        } else {
            drawText(canvas);
        }
    }

    private void drawText(Canvas canvas) {
        if (curvedText.isCurved()) {
            curvedText.drawText(canvas, style.hasStroke(), strokePaint, fillPaint);
        } else {
            // Drawing the stroke layout first keeps outlines and highlight backgrounds beneath the
            // fill.
            if (hasStrokeOrHighlight()) {
                strokeLayout.draw(canvas);
            }
            layout.draw(canvas);
        }
    }

    public boolean needsBitmapCache() {
        return TextCheck.requiresBitmap(text);
    }

    /**
     * The cache is limited to 1048576 pixels, and drawing is scaled by the fitted width over the
     * real width; for example, 2000 fitted to 1000 gives 0.5. A zero fitted size is logged and
     * leaves the previous cache in place.
     */
    private void createTextBitmap() {
        int width = Math.round(getWidth());
        int height = Math.round(getHeight());

        Dimensions imageSize = BitmapLoader.fitToMaxPixels(new Dimensions(width, height), 1048576);
        if (imageSize.width != 0 && imageSize.height != 0) {
            cachedBitmap = Bitmap.createBitmap(imageSize.width, imageSize.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cachedBitmap);
            float scale = imageSize.width / ((float) width);
            canvas.save();
            canvas.scale(scale, scale);
            drawText(canvas);
            canvas.restore();
        } else {
            ExceptionLogger.logException("TextOverlay.createTextBitmap() 'width and height must be > 0'"
                    + " width =" + width
                    + " height=" + height
                    + " imageSize.width=" + imageSize.width
                    + " imageSize.height=" + imageSize.height);
        }
    }

    private void createMaskBitmap() {
        int originalWidth = (int) getTransform().getFrame().getContentWidth();
        int originalHeight = (int) getTransform().getFrame().getContentHeight();
        // The scale is the larger of the two side ratios, each capped at 1, so only the shorter
        // side is brought down to 512 and nothing is enlarged. For example, 2048x1024 gives 0.5
        // and becomes 1024x512, while 400x2000 keeps scale 1.
        float scale = Math.min(1f, 512f / originalWidth);
        scale = Math.max(scale, Math.min(1f, 512f / originalHeight));
        int scaledWidth = Math.round(originalWidth * scale);
        int scaledHeight = Math.round(originalHeight * scale);
        maskBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
    }

    @Override
    public void notifyUpdate() {
        super.notifyUpdate();
        // An existing cache is cleared and redrawn in place at its current scale, so it follows
        // every change without a new allocation.
        if (cachedBitmap != null) {
            Canvas canvas = new Canvas(cachedBitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            float scale = cachedBitmap.getWidth() / getWidth();
            canvas.scale(scale, scale);
            drawText(canvas);
        }
    }

    @Override
    protected boolean isDrawSkipped() {
        // Nothing is drawn while the text is empty.
        return StringUtils.isEmpty(text);
    }

    /**
     * Curved text switches measuring and drawing from the layouts to CurvedText.
     */
    public boolean isPathMode() {
        return curvedText.isCurved();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(style, flags);
        out.writeString(text);
        // 0 stands for no layout, which the Parcel constructor tests for.
        out.writeInt(layout != null ? layout.getWidth() : 0);
    }

    /**
     * createFromParcel and newArray use the raw Creator signatures and delegate to the typed
     * createOverlay and createArray.
     */
    public static final Parcelable.Creator<TextOverlay> CREATOR = new Parcelable.Creator() {

        public TextOverlay createOverlay(Parcel in) {
            return new TextOverlay(in);
        }

        public TextOverlay[] createArray(int size) {
            return new TextOverlay[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return createOverlay(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

}
