package com.solsavex.common.anim.zoom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import unnamed.ZoomTransition;

/**
 * Layer over the activity's content that hosts the zoom container of a ZoomTransition. While the
 * transition is closed, touches pass through to the content below; while it is open, touches
 * outside the container are consumed and a tap there zooms out.
 */
public class GalleryFrameLayout extends FrameLayout
{
    private final ZoomTransition transition;

    public GalleryFrameLayout(Activity activity, ZoomTransition transition)
    {
        super(activity);
        this.transition = transition;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        if (!transition.isOpen())
        {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !transition.isAnimating()
                && !isInsideContainer(event))
        {
            transition.zoomOut(true, false);
        }
        return true;
    }

    private boolean isInsideContainer(MotionEvent event)
    {
        Rect bounds = new Rect();
        transition.getZoomContainer().getHitRect(bounds);
        return bounds.contains((int) event.getX(), (int) event.getY());
    }

    @Override protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        transition.updateScale(newConfig);
    }
}
