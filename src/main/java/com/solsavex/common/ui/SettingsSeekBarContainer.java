/*
 * Lines up SettingsSeekBar children in a vertical stack so that their bars share one width and one
 * horizontal start. Measuring runs in passes. Children are first measured normally, then every
 * visible seekbar is given the widest visible seekbar's width and measured again. If any visible
 * seekbar then needs compact mode, all are switched to compact and measured a third time. Layout
 * then computes one shared seekbar x for every seekbar before LinearLayout positions them. The
 * container's own size comes from the spec when exact, otherwise from its visible children.
 */
package com.solsavex.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.Logger;

public class SettingsSeekBarContainer extends LinearLayout {

    /**
     * When set, all child seekbars are always measured in compact mode.
     */
    private boolean forceCompactMode = false;

    public SettingsSeekBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical stacking matches measureContentHeight, which sums the children's heights rather
        // than taking the tallest.
        setOrientation(VERTICAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.debug("asdf", "container.onMeasure() widthSpec - " + MeasureSpec.toString(widthMeasureSpec) + " " + MeasureSpec.toString(heightMeasureSpec));

        if (!forceCompactMode) {

            // direct measure children first
            setChildrenForceCompactMode(false);
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            // adjust seekbar width so they are of the largest width and measure again
            applyUniformSeekBarWidth();
            measureChildren(widthMeasureSpec, heightMeasureSpec);

            // Inside this branch forceCompactMode is false, so the decision rests on whether any
            // visible seekbar reports that it needs compact mode.
            if (hasCompactModeChild() || forceCompactMode) {
                setChildrenForceCompactMode(true);
                measureChildren(widthMeasureSpec, heightMeasureSpec);
            }

        } else {

            setChildrenForceCompactMode(true);
            measureChildren(widthMeasureSpec, heightMeasureSpec);

        }

        // Sizes are read from the children's final pass, so these calls must follow the last
        // measureChildren.
        setMeasuredDimension(measureContentWidth(widthMeasureSpec), measureContentHeight(heightMeasureSpec));
    }

    private void applyUniformSeekBarWidth() {
        // find max SeekBar width
        final int childCount = getChildCount();
        int maxSeekBarWidth = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof SettingsSeekBar && child.getVisibility() == View.VISIBLE) {
                SettingsSeekBar seekBar = (SettingsSeekBar) child;
                // For visible seekbars of width 300, 420 and 360, the maximum is 420, and all
                // three get 420. With no visible seekbar the maximum stays 0 and nothing is set.
                if (seekBar.getActualMeasuredWidth() > maxSeekBarWidth) {
                    maxSeekBarWidth = seekBar.getActualMeasuredWidth();
                }
            }
        }

        // apply the max width to all seekbars
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof SettingsSeekBar && child.getVisibility() == View.VISIBLE) {
                SettingsSeekBar seekBar = (SettingsSeekBar) child;
                // Hidden seekbars keep their old forced width, because only visible ones take
                // part.
                seekBar.setForceWidth(maxSeekBarWidth);
            }
        }
    }

    private int measureContentWidth(int measureSpecWidth) {
        int contentWidth;
        int widthMode = MeasureSpec.getMode(measureSpecWidth);
        int widthSize = MeasureSpec.getSize(measureSpecWidth);

        if (widthMode == MeasureSpec.EXACTLY) { // fill_parent or Xdp

            contentWidth = widthSize;

        } else { // wrap_content

            // find width of the widest visible child
            contentWidth = 0;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    int childWidth = child.getMeasuredWidth();
                    if (childWidth > contentWidth) {
                        contentWidth = childWidth;
                    }
                }
            }

            if (widthMode == MeasureSpec.AT_MOST) {// wrap_content, maximum width
                // With AT_MOST 400 and a widest child of 520, the result is 400. With UNSPECIFIED
                // it stays 520.
                contentWidth = Math.min(contentWidth, widthSize);
            }

        }

        return contentWidth;
    }

    private int measureContentHeight(int measureSpecHeight) {
        int contentHeight;
        int heightMode = MeasureSpec.getMode(measureSpecHeight);
        int heightSize = MeasureSpec.getSize(measureSpecHeight);

        if (heightMode == MeasureSpec.EXACTLY) { // fill_parent or Xdp

            contentHeight = heightSize;

        } else { // wrap_content

            // find height by summing children's height
            contentHeight = 0;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    // Padding and margins are not added. For example, children of height 80, 80
                    // and a gone one give 160.
                    contentHeight += child.getMeasuredHeight();
                }
            }

            if (heightMode == MeasureSpec.AT_MOST) { // wrap_content, maximum height
                contentHeight = Math.min(contentHeight, heightSize);
            }

        }

        return contentHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!hasCompactModeChild()) {

            int maxTitleWidthIdx = getChildIndexWithMaxTitleWidth();
            if (maxTitleWidthIdx > -1) {
                SettingsSeekBar maxTitleWidthChild = (SettingsSeekBar) getChildAt(maxTitleWidthIdx);
                int titleWidth = maxTitleWidthChild.getTitleTextView().getMeasuredWidth();
                // A title view not yet measured reports 0, so the width saved by
                // getChildIndexWithMaxTitleWidth on an earlier pass is used instead.
                if (titleWidth <= 0) {
                    titleWidth = maxTitleWidthChild.getActualMeasuredTitleWidth();
                }
                // With a title of 120, a container of 600 and a seekbar of 500, every bar starts
                // at 120 + (600 − 500) / 2 = 170.
                setChildrenSeekBarX(titleWidth + (getMeasuredWidth() - maxTitleWidthChild.getActualMeasuredWidth()) / 2);
            }

        } else {

            final SettingsSeekBar firstSeekBar = getFirstVisibleSettingsSeekBar();
            if (firstSeekBar != null) {
                // In compact mode the title is ignored, so the bars are centered. For example,
                // (600 − 500) / 2 = 50.
                setChildrenSeekBarX((getMeasuredWidth() - firstSeekBar.getActualMeasuredWidth()) / 2);
            }

        }

        // Seekbar x values must be set before the superclass lays the children out.
        super.onLayout(changed, l, t, r, b);
    }

    private SettingsSeekBar getFirstVisibleSettingsSeekBar() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof SettingsSeekBar && child.getVisibility() == View.VISIBLE) {
                return (SettingsSeekBar) child;
            }
        }
        return null;
    }

    private boolean hasCompactModeChild() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof SettingsSeekBar && child.getVisibility() == View.VISIBLE) {
                SettingsSeekBar seekBar = (SettingsSeekBar) child;
                if (seekBar.isCompactModeRequired()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only stored here. It takes effect on the next onMeasure, and this method does not request a
     * new layout itself.
     */
    public void setForceCompactMode(boolean isForceCompactMode) {
        this.forceCompactMode = isForceCompactMode;
    }

    private void setChildrenForceCompactMode(boolean forceCompactModeEnabled) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Visibility is not checked, so hidden seekbars also get the flag and are already in
            // step if shown later.
            if (child instanceof SettingsSeekBar) {
                SettingsSeekBar seekBar = (SettingsSeekBar) child;
                seekBar.setForceCompactMode(forceCompactModeEnabled);
            }
        }
    }

    private void setChildrenSeekBarX(int x) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof SettingsSeekBar) {
                SettingsSeekBar seekBar = (SettingsSeekBar) child;
                seekBar.setSeekBarX(x);
            }
        }
    }

    /**
     * Returns the index of the visible seekbar with the widest title, or −1 when none has a
     * positive width. A tie keeps the earlier index. Each positive measured width is saved on the
     * seekbar as a fallback for passes where the title measures 0.
     */
    private int getChildIndexWithMaxTitleWidth() {
        int maxTitleWidth = 0;
        int maxTitleWidthIndex = -1;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof SettingsSeekBar && child.getVisibility() == View.VISIBLE) {
                SettingsSeekBar seekBar = (SettingsSeekBar) child;
                int titleWidth = seekBar.getTitleTextView().getMeasuredWidth();
                if (titleWidth > 0) {
                    seekBar.setActualMeasuredTitleWidth(titleWidth);
                } else {
                    titleWidth = seekBar.getActualMeasuredTitleWidth();
                }
                if (titleWidth > maxTitleWidth) {
                    maxTitleWidth = titleWidth;
                    maxTitleWidthIndex = i;
                }
            }
        }

        return maxTitleWidthIndex;
    }

}
