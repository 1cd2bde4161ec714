package com.solsavex.addtext.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;

import com.solsavex.addtext.R;
import com.solsavex.common.ui.DynamicHeightImageView;

import unnamed.DensityUtils;
import unnamed.FrameTransform;
import unnamed.OverlayLayout;
import unnamed.ProjectedTransform;
import unnamed.TextOverlay;

/**
 * Image view that draws a TextOverlay preview, inset by a padding of 4 dp converted to pixels.
 */
public class DesignPreviewView extends DynamicHeightImageView
{
    private TextOverlay textOverlay = null;
    private FrameTransform frame = null;

    private int padding = (int) DensityUtils.dpToPx(4.0F);

    public DesignPreviewView(Context context)
    {
        super(context);
    }

    public DesignPreviewView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Drawing goes through a software layer. The layer type is changed only when it differs,
        // so repeated size changes do not reset it.
        if (getLayerType() != LAYER_TYPE_SOFTWARE)
        {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // The frame must exist before refresh(), which returns early without it. An overlay set
        // before the first layout is projected here.
        setupFrame();
        refresh();
    }

    /**
     * Sets the {@link #frame} to match the clip rect view size.
     */
    private void setupFrame()
    {
        // Padding is taken off both sides. For example, with 8 px padding a 200 px wide view gives
        // a 184 px canvas.
        int canvasWidth = getWidth() - padding * 2;
        int canvasHeight = getHeight() - padding * 2;

        frame = new FrameTransform();
        frame.setViewSize(canvasWidth, canvasHeight);
        frame.setContentSize(canvasWidth, canvasHeight);
    }

    public void setTextOverlay(TextOverlay textOverlay)
    {
        this.textOverlay = textOverlay;
        refresh();
    }

    private void refresh()
    {
        // Both inputs are needed. Whichever of setTextOverlay() or onSizeChanged() comes last does
        // the layout.
        if (frame == null || textOverlay == null)
        {
            return;
        }

        ProjectedTransform projectedTransform = new ProjectedTransform(frame);
        textOverlay.setTransform(projectedTransform);
        projectedTransform.setTarget(textOverlay);

        OverlayLayout.fitOverlayToWidth(textOverlay);
        textOverlay.applyPresetRotation();

        if (textOverlay.isVisible())
        {
            textOverlay.showHandles();
            textOverlay.applyHandleMode();
        }

        invalidate();
    }

    @Override protected void onDraw(Canvas canvas)
    {
        // In the layout editor, a solid accent fill stands in for the overlay.
        if (isInEditMode())
        {
            canvas.drawColor(ActivityCompat.getColor(getContext(), R.color.accent));
            return;
        }

        if (textOverlay == null)
        {
            return;
        }

        // The inset is applied on both axes, matching the frame size from setupFrame(). The
        // overlay then draws through its own projected transform.
        canvas.translate(padding, padding);
        textOverlay.drawWithTransform(canvas);
    }
}
