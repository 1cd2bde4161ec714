package com.solsavex.common.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view whose height follows its measured width by a ratio (height = width * ratio). The
 * ratio is 1 until set, which makes the view square.
 */
public class DynamicHeightImageView extends AppCompatImageView
{
    private double heightRatio = 1.0;

    public DynamicHeightImageView(Context context)
    {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setHeightRatio(double ratio)
    {
        if (ratio != heightRatio)
        {
            heightRatio = ratio;
            requestLayout();
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (heightRatio > 0.0)
        {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) (width * heightRatio));
        }
        else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
