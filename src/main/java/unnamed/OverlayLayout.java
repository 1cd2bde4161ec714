/*
 * Positions and sizes overlays inside the editing frame by driving each overlay's
 * ProjectedTransform. For text, it stores the text and scales a first character to a target
 * height. It then builds layouts as wide as the frame content minus margins, widens them once if
 * they are too tall, centers the overlay and calls fitWidth. The two fit methods center first,
 * then apply one uniform factor to both axes.
 */
package unnamed;

import unnamed.Transform.Anchor;

public class OverlayLayout {

    public static void layoutTextOverlay(TextOverlay overlay, String text, int margin, int newTextHeight) {
        // Measured before setText so it compares the new text with the state at entry. A null
        // text counts as length 0.
        int lengthDelta = Math.abs(text.length() - (overlay.getText() != null ? overlay.getText().length() : 0));

        // True only when the overlay had no text and the new text is exactly one character, so the
        // height scaling runs on the first keystroke, not on later edits or multi-character
        // pastes.
        boolean isFirstCharacter = StringUtils.isEmpty(overlay.getText()) && (text.length() == 1);

        overlay.setText(text);

        ProjectedTransform projectedTransform = overlay.getTransform();
        FrameTransform frame = projectedTransform.getFrame();

        if (isFirstCharacter) {
            // Scale a new single-character text to the given height
            float scalingFactor = newTextHeight / overlay.getScaledHeight();
            // With newTextHeight 120 and a scaled height of 40, the factor is 3 on both axes,
            // keeping the aspect ratio.
            projectedTransform.scaleXBy(scalingFactor);
            projectedTransform.scaleYBy(scalingFactor);
        }

        // Margin converted into frame units
        float frameMargin = margin / frame.getScaleX();
        final float viewWidth = frame.getContentWidth();

        float lineEffectiveWidth = viewWidth - 2 * frameMargin;
        // Dividing by the overlay's own X scale gives the unscaled width to lay out. Content 1000,
        // frame margin 16 and scale 2 give 968 / 2 = 484.
        float fontWidth = lineEffectiveWidth / projectedTransform.getScaleX();
        overlay.buildLayouts(Math.round(fontWidth));

        final float viewHeight = frame.getContentHeight();
        float maxLayoutHeight = viewHeight - frameMargin * 2;
        // Widening needs a length change above one character, so typing or deleting one character
        // never triggers it. A scaled height of 1500 against a limit of 1000 gives a factor of 1.5
        // / 2 + 1 = 1.75.
        if (overlay.getScaledHeight() > maxLayoutHeight && lengthDelta > 1) {
            // Layout too tall: rebuild it wider
            fontWidth *= (overlay.getScaledHeight() / maxLayoutHeight / 2) + 1;
            overlay.buildLayouts(Math.round(fontWidth));
        }

        projectedTransform.applyAnchorWithOffset(Anchor.CENTER, frameMargin);

        overlay.fitWidth();

        SnapGuides.setGuideFlag(overlay, true, false);
    }

    public static void setTextOverlayText(TextOverlay overlay, String text) {
        overlay.setText(text);
    }

    // Centers the overlay and scales it uniformly to fit a square of the given size
    public static void fitOverlayToSize(OverlayItem sticker, int desiredWidth) {
        ProjectedTransform transform = sticker.getTransform();
        if (transform == null) {
            return;
        }

        transform.applyAnchor(Anchor.CENTER);

        float xScale = (desiredWidth / sticker.getScaledWidth());
        float yScale = (desiredWidth / sticker.getScaledHeight());
        // The smaller ratio keeps the longer side at desiredWidth: 200 x 100 with 400 gives ratios
        // 2 and 4, so 2 is applied, giving 400 x 200.
        float normalScale = Math.min(xScale, yScale);

        transform.scaleXBy(normalScale);
        transform.scaleYBy(normalScale);
    }

    public static void fitOverlayToWidth(OverlayItem sticker) {
        ProjectedTransform transform = sticker.getTransform();
        if (transform == null) {
            return;
        }

        transform.applyAnchor(Anchor.CENTER);

        // The gap is tried at full size, then at half size. With a 96 px gap, width 1000 gives
        // scale 0.808; width 300 retries with 48 px and gives 0.68; width 150 returns centered but
        // unscaled.
        int gapDp = 48;
        float stickerGapPx = DensityUtils.dpToPx(gapDp);
        float desiredWidth = sticker.getScaledWidth() - stickerGapPx * 2;
        if (desiredWidth <= stickerGapPx * 2) {
            stickerGapPx /= 2;
            desiredWidth = sticker.getScaledWidth() - stickerGapPx * 2;
            if (desiredWidth <= stickerGapPx * 2) {
                return;
            }
        }

        float normalScale = desiredWidth / sticker.getScaledWidth();
        // Width 400 with a 96 px gap gives 208 / 400 = 0.52, below the limit, so the overlay is
        // only centered.
        if (normalScale < 0.6f) {
            return;
        }

        transform.scaleXBy(normalScale);
        transform.scaleYBy(normalScale);
    }
}
