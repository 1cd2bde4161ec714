package com.solsavex.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-line tooltip bubble with an arrow pointing at an anchor view. show adds it to the root
 * view group (a FrameLayout, so it is placed from the top-left) and keeps it next to the anchor
 * while the anchor is laid out and shown; it hides itself after the given time.
 */
public class TooltipView extends View {

    /** Tooltip positions: the bubble sits above or below the anchor. */
    public static final int POSITION_ABOVE = 10;
    public static final int POSITION_BELOW = 20;

    /** Arrow positions along the bubble: near its left end, in the middle, near its right end. */
    public static final int ARROW_START = 1;
    public static final int ARROW_CENTER = 2;
    public static final int ARROW_END = 3;

    // every tooltip currently shown, for hideAll
    private static final List<TooltipView> shownTooltips = new ArrayList<>();

    private final ViewGroup root;
    private final boolean dismissOnClick;
    private View anchorView;
    private String title = "";
    private int tooltipPosition = POSITION_ABOVE;
    private int arrowPosition = ARROW_CENTER;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubbleRect = new RectF();
    private final Path arrowPath = new Path();
    private final float padding;
    private final float cornerRadius;
    private final float arrowSize;
    // x of the arrow tip, relative to this view
    private float arrowX;

    private final int[] rootLocation = new int[2];
    private final int[] anchorLocation = new int[2];

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final ViewTreeObserver.OnPreDrawListener positionUpdater = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            updatePosition();
            return true;
        }
    };

    /**
     * root receives the tooltip when it is shown. With dismissOnClick a tap on the tooltip also
     * hides it, besides calling any click listener.
     */
    public TooltipView(Context context, AttributeSet attrs, ViewGroup root, boolean dismissOnClick) {
        super(context, attrs);
        this.root = root;
        this.dismissOnClick = dismissOnClick;

        float density = getResources().getDisplayMetrics().density;
        padding = 8 * density;
        cornerRadius = 4 * density;
        arrowSize = 8 * density;

        backgroundPaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setClickable(true);
    }

    public void setTitle(String title) {
        this.title = title != null ? title : "";
        requestLayout();
        invalidate();
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setTooltipPosition(int tooltipPosition) {
        this.tooltipPosition = tooltipPosition;
    }

    public void setArrowPosition(int arrowPosition) {
        this.arrowPosition = arrowPosition;
    }

    public void setTooltipTextBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setTooltipTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Adds the tooltip to the root and hides it after durationMs. It stays invisible until the
     * anchor is laid out and shown.
     */
    public void show(long durationMs) {
        if (root == null || anchorView == null) return;

        if (getParent() == null) {
            setVisibility(INVISIBLE);
            root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            root.getViewTreeObserver().addOnPreDrawListener(positionUpdater);
            shownTooltips.add(this);
        }
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, durationMs);
        root.invalidate();
    }

    public void hide() {
        removeCallbacks(hideRunnable);
        if (root != null) {
            ViewTreeObserver observer = root.getViewTreeObserver();
            if (observer.isAlive()) observer.removeOnPreDrawListener(positionUpdater);
            root.removeView(this);
        }
        shownTooltips.remove(this);
    }

    /**
     * Hides every tooltip currently shown.
     */
    public static void hideAll() {
        for (TooltipView tooltip : new ArrayList<>(shownTooltips)) {
            tooltip.hide();
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (dismissOnClick) hide();
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(textPaint.measureText(title) + 2 * padding);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent + 2 * padding + arrowSize);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Places the bubble next to the anchor, inside the root's bounds, with the arrow on the
     * anchor's horizontal centre.
     */
    private void updatePosition() {
        if (anchorView == null || !anchorView.isShown() || anchorView.getWidth() == 0 || getWidth() == 0) {
            setVisibility(INVISIBLE);
            return;
        }

        root.getLocationInWindow(rootLocation);
        anchorView.getLocationInWindow(anchorLocation);
        float anchorLeft = anchorLocation[0] - rootLocation[0];
        float anchorTop = anchorLocation[1] - rootLocation[1];
        float anchorCenterX = anchorLeft + anchorView.getWidth() / 2f;

        float arrowOffset;
        switch (arrowPosition) {
            case ARROW_START:
                arrowOffset = cornerRadius + arrowSize;
                break;
            case ARROW_END:
                arrowOffset = getWidth() - cornerRadius - arrowSize;
                break;
            default:
                arrowOffset = getWidth() / 2f;
                break;
        }

        float x = Math.max(0, Math.min(anchorCenterX - arrowOffset, root.getWidth() - getWidth()));
        float y = tooltipPosition == POSITION_BELOW
                ? anchorTop + anchorView.getHeight()
                : anchorTop - getHeight();

        float newArrowX = Math.max(cornerRadius + arrowSize, Math.min(anchorCenterX - x, getWidth() - cornerRadius - arrowSize));
        if (newArrowX != arrowX) {
            arrowX = newArrowX;
            invalidate();
        }
        setTranslationX(x);
        setTranslationY(y);
        setVisibility(VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean below = tooltipPosition == POSITION_BELOW;
        float top = below ? arrowSize : 0;
        float bottom = below ? getHeight() : getHeight() - arrowSize;
        bubbleRect.set(0, top, getWidth(), bottom);
        canvas.drawRoundRect(bubbleRect, cornerRadius, cornerRadius, backgroundPaint);

        // the arrow points from the bubble at the anchor
        arrowPath.reset();
        if (below) {
            arrowPath.moveTo(arrowX - arrowSize, top);
            arrowPath.lineTo(arrowX, 0);
            arrowPath.lineTo(arrowX + arrowSize, top);
        } else {
            arrowPath.moveTo(arrowX - arrowSize, bottom);
            arrowPath.lineTo(arrowX, getHeight());
            arrowPath.lineTo(arrowX + arrowSize, bottom);
        }
        arrowPath.close();
        canvas.drawPath(arrowPath, backgroundPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(title, padding, top + padding - fm.ascent, textPaint);
    }
}
