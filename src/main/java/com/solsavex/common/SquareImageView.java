/*
 * Image view measured as a square whose side is the height spec size, or the width spec size when
 * the height size is zero.
 */
package com.solsavex.common;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView
{
    public SquareImageView(Context context)
    {
        super(context);
    }
    
    public SquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {   //Snap to height, or to width when the height size is zero
        int dimen = MeasureSpec.getSize(heightMeasureSpec);

        if (dimen == 0)
        {
            dimen = MeasureSpec.getSize(widthMeasureSpec);
        }

        // Spec modes, padding and the drawable's size play no part: a height spec of 120 with a
        // width spec of 300 gives 120x120.
        setMeasuredDimension(dimen, dimen);
    }
}
