/*
 * Every constructor builds fillPaint first, because setFillColor writes into it while the XML
 * attributes are applied. setFillColor either gives the paint a solid color or swaps in a
 * repeating checker shader, and onDraw paints one circle with that paint.
 */
package com.solsavex.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.solsavex.addtext.R;

/**
 * An ImageView that draws a filled circle with the color of the attribute {@code fillColor},
 * or a checker pattern for a transparent color. It is measured as a square, sized by the height
 * spec, or by the width spec when the height size is zero.
 */
public class CircleImageView extends AppCompatImageView
{
    private Paint fillPaint;

    public CircleImageView(Context context)
    {
        super(context);
        initPaint();
    }

    public CircleImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaint();
        // Only the XML constructors read fillColor, with white as the default; the plain
        // constructor leaves the paint at its default color until setFillColor is called.
        applyAttributes(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPaint();
        applyAttributes(context, attrs);
    }

    private void initPaint()
    {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private void applyAttributes(Context context, AttributeSet attrs)
    {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        setFillColor(typedArray.getColor(R.styleable.CircleImageView_fillColor, Color.WHITE));
        typedArray.recycle();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The spec modes are ignored: a height spec of 48 gives a 48x48 view whatever the width
        // spec is.
        int dimen = MeasureSpec.getSize(heightMeasureSpec);

        if (dimen == 0)
        {
            dimen = MeasureSpec.getSize(widthMeasureSpec);
        }

        setMeasuredDimension(dimen, dimen);
    }

    @Override protected void onDraw(Canvas canvas)
    {
        // The radius is half the height, so on the square measured view the circle touches all
        // four edges.
        float r = getHeight() / 2f;
        canvas.drawCircle(r, r, r, fillPaint);
    }

    public void setFillColor(int fillColor)
    {
        if (fillColor == Color.TRANSPARENT)
        {
            // The checker bitmap is decoded again on each transparent call, and the shader
            // replaces the paint color.
            Bitmap checkerPattern = BitmapFactory.decodeResource(getResources(),
                    R.drawable.tile_checkers);
            fillPaint.setShader(new BitmapShader(checkerPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        else
        {
            fillPaint.setColor(fillColor);
            // Clearing the shader is needed when the previous color was transparent, or the
            // checkers would keep showing.
            fillPaint.setShader(null);
        }
    }
}
