package com.solsavex.common.ui;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Shows one brush dab in the centre: radius in dp, opacity and hardness as seek bar progress out
 * of 100. Softness is drawn with a BlurMaskFilter, so the view needs a software layer.
 */
public class BrushPreviewView extends View {

    private final Paint paint;
    private float radius;
    private int opacity = 100;
    private int hardness = 100;

    public BrushPreviewView(Context context) {
        this(context, null);
    }

    public BrushPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        invalidate();
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, getResources().getDisplayMetrics());
        if (radiusPx <= 0) {
            return;
        }

        // Same rule as the brush: the blur grows as the hardness falls.
        float blur = Math.min((1f - hardness / 100f) * radiusPx, 128f);
        paint.setMaskFilter(blur > 0 ? new BlurMaskFilter(blur, BlurMaskFilter.Blur.INNER) : null);
        paint.setAlpha(Math.round(255 * Math.max(0, Math.min(opacity, 100)) / 100f));

        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radiusPx, paint);
    }
}
