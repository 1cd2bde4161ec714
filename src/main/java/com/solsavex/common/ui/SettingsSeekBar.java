package com.solsavex.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * One settings row: title, seek bar and value. In normal mode the three sit on one line with the
 * seek bar starting at the X set by a SettingsSeekBarContainer, so the bars of a column line up.
 * In compact mode the title sits above the seek bar and its value. Compact mode is required when
 * the row does not fit the width it is given. XML: android:text is the title, android:max the
 * seek bar maximum, android:textColor the colour of both texts.
 */
public class SettingsSeekBar extends ViewGroup {

    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.max, android.R.attr.text};

    private final TextView titleView;
    private final SeekBar seekBar;
    private final TextView valueView;

    private final int preferredSeekBarWidth;
    private final int spacing;

    private boolean forceCompactMode;
    private boolean compactMode;
    private boolean compactModeRequired;
    private int forceWidth;
    private int actualMeasuredWidth;
    private int actualMeasuredTitleWidth;
    private int seekBarX = -1;
    private int seekBarWidth;

    public SettingsSeekBar(Context context) {
        this(context, null);
    }

    public SettingsSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        preferredSeekBarWidth = dp(160);
        spacing = dp(8);

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER_VERTICAL);

        seekBar = new SeekBar(context);

        valueView = new TextView(context);
        valueView.setSingleLine(true);
        valueView.setMinEms(2);
        valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        ColorStateList textColor = a.getColorStateList(0);
        if (textColor != null) {
            titleView.setTextColor(textColor);
            valueView.setTextColor(textColor);
        }
        seekBar.setMax(a.getInt(1, 100));
        CharSequence title = a.getText(2);
        a.recycle();
        titleView.setText(title);

        addView(titleView);
        addView(seekBar);
        addView(valueView);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    /**
     * Width the row needs for its content, before any width forced by the container.
     */
    public int getActualMeasuredWidth() {
        return actualMeasuredWidth;
    }

    public int getActualMeasuredTitleWidth() {
        return actualMeasuredTitleWidth;
    }

    public void setActualMeasuredTitleWidth(int width) {
        actualMeasuredTitleWidth = width;
    }

    public boolean isCompactModeRequired() {
        return compactModeRequired;
    }

    /**
     * Takes effect on the next measure pass.
     */
    public void setForceCompactMode(boolean forceCompactMode) {
        this.forceCompactMode = forceCompactMode;
    }

    /**
     * Width used on the next measure passes (within the given spec); 0 or less measures the
     * content width.
     */
    public void setForceWidth(int width) {
        forceWidth = width;
    }

    /**
     * Left edge of the seek bar in this view's coordinates. In normal mode the title ends there,
     * in compact mode the title and the seek bar both start there.
     */
    public void setSeekBarX(int x) {
        seekBarX = x;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();

        titleView.measure(unspecified, unspecified);
        valueView.measure(unspecified, unspecified);
        int titleWidth = titleView.getMeasuredWidth();
        int valueWidth = valueView.getMeasuredWidth();

        int normalWidth = horizontalPadding + titleWidth + spacing + preferredSeekBarWidth + spacing + valueWidth;
        compactModeRequired = normalWidth > available;
        compactMode = forceCompactMode || compactModeRequired;

        int contentWidth;
        if (compactMode) {
            contentWidth = horizontalPadding + Math.max(titleWidth, preferredSeekBarWidth + spacing + valueWidth);
            seekBarWidth = Math.min(preferredSeekBarWidth, available - horizontalPadding - spacing - valueWidth);
        } else {
            contentWidth = normalWidth;
            seekBarWidth = preferredSeekBarWidth;
        }
        seekBarWidth = Math.max(seekBarWidth, 0);
        actualMeasuredWidth = Math.min(contentWidth, available);

        seekBar.measure(MeasureSpec.makeMeasureSpec(seekBarWidth, MeasureSpec.EXACTLY), unspecified);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = available;
        } else {
            width = Math.min(Math.max(actualMeasuredWidth, forceWidth), available);
        }

        int rowHeight = Math.max(seekBar.getMeasuredHeight(), valueView.getMeasuredHeight());
        int height = getPaddingTop() + getPaddingBottom()
                + (compactMode ? titleView.getMeasuredHeight() + rowHeight : Math.max(rowHeight, titleView.getMeasuredHeight()));

        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int titleWidth = titleView.getMeasuredWidth();
        int titleHeight = titleView.getMeasuredHeight();

        if (compactMode) {
            int x = seekBarX >= 0 ? seekBarX : getPaddingLeft();
            titleView.layout(x, top, x + titleWidth, top + titleHeight);
            layoutRow(x, top + titleHeight);
        } else {
            int x = seekBarX >= 0 ? seekBarX : getPaddingLeft() + titleWidth;
            int rowHeight = Math.max(titleHeight, Math.max(seekBar.getMeasuredHeight(), valueView.getMeasuredHeight()));
            int titleTop = top + (rowHeight - titleHeight) / 2;
            int titleLeft = Math.max(getPaddingLeft(), x - titleWidth);
            titleView.layout(titleLeft, titleTop, titleLeft + titleWidth, titleTop + titleHeight);
            layoutRow(x + spacing, top + (rowHeight - Math.max(seekBar.getMeasuredHeight(), valueView.getMeasuredHeight())) / 2);
        }
    }

    /**
     * Seek bar from x, then the value; both centred in one row starting at top.
     */
    private void layoutRow(int x, int top) {
        int barHeight = seekBar.getMeasuredHeight();
        int valueHeight = valueView.getMeasuredHeight();
        int rowHeight = Math.max(barHeight, valueHeight);

        int barTop = top + (rowHeight - barHeight) / 2;
        seekBar.layout(x, barTop, x + seekBarWidth, barTop + barHeight);

        int valueLeft = x + seekBarWidth + spacing;
        int valueTop = top + (rowHeight - valueHeight) / 2;
        valueView.layout(valueLeft, valueTop, valueLeft + valueView.getMeasuredWidth(), valueTop + valueHeight);
    }
}
