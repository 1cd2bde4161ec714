/*
 * Maps background content of a given size into a view of a given size through the inherited
 * matrix. The content is either centered and scaled to fit, or centered at its own size. Each size
 * setter recomputes the fit, but the matrix stays untouched until all four dimensions are nonzero.
 * The resulting scale factors are copied into the base class, so other code can read them without
 * taking the matrix apart. Pans are added straight onto the matrix.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;

public class FrameTransform extends Transform {

    public static final Creator<FrameTransform> CREATOR = new Creator<FrameTransform>() {
        @Override
        public FrameTransform createFromParcel(Parcel in) {
            return new FrameTransform(in);
        }

        @Override
        public FrameTransform[] newArray(int size) {
            return new FrameTransform[size];
        }
    };
    private float viewWidth = 0;
    private float viewHeight = 0;
    private float contentWidth = 0;
    private float contentHeight = 0;

    public FrameTransform() {
        super();
    }

    public FrameTransform(Parcel in) {

    }

    /**
     * Each call resets the matrix to a centered fit, which throws away any pan added through
     * translateX or translateY.
     */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        applyAnchor(Anchor.CENTER);
    }

    public void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        applyAnchor(Anchor.CENTER);
    }

    public void applyAnchor(Anchor anchor) {
        // An empty rectangle can't be fitted, so while any size is still zero the matrix is left
        // unchanged.
        if (viewWidth == 0 || viewHeight == 0 || contentWidth == 0 || contentHeight == 0) {
            return;
        }
        matrix.reset();
        RectF contentRect;
        RectF viewRect;
        switch (anchor) {
            case CENTER:
                contentRect = new RectF(0, 0, contentWidth, contentHeight);
                viewRect = new RectF(0, 0, viewWidth, viewHeight);
                // Example: 2000x1000 content in a 1000x800 view gets scale min(0.5, 0.8) = 0.5.
                // That gives 1000x500, moved down by 150 to center it.
                matrix.setRectToRect(contentRect, viewRect, Matrix.ScaleToFit.CENTER);
                break;
            case ORIGINAL:
                // Keeps scale 1 and only centers. Example: 400x300 content in a 1000x800 view is
                // shifted by (300, 250).
                matrix.setTranslate((viewWidth - contentWidth) / 2f, (viewHeight - contentHeight) / 2f);
                matrix.postScale(1f, 1f);
                break;
            default:
                applyAnchor(Anchor.CENTER);
        }
        // The scale factors are read back from the matrix, so getScaleX, getScaleY and the scaled
        // sizes match what is drawn. The base setters notify the listener when these values
        // change.
        setScaleX(MatrixValues.getScaleX(matrix));
        setScaleY(MatrixValues.getScaleY(matrix));
    }

    public void applyToCanvas(Canvas canvas) {
        canvas.concat(matrix);
    }

    @Override
    public float getPivotX() {
        return contentWidth / 2f;
    }

    @Override
    public float getPivotY() {
        return contentHeight / 2f;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public float getContentHeight() {
        return contentHeight;
    }

    public float getScaledWidth() {
        return contentWidth * getScaleX();
    }


    public float getScaledHeight() {
        return contentHeight * getScaleY();
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    /**
     * Overwrites the passed rect with the full content bounds mapped into view coordinates. Its
     * incoming values are ignored.
     */
    public void mapRect(RectF contentRect) {
        if (contentRect == null) {
            return;
        }
        contentRect.set(0, 0, contentWidth, contentHeight);
        matrix.mapRect(contentRect);
    }


    public void translateX(float dx) {
        matrix.postTranslate(dx, 0f);
    }

    public void translateY(float dy) {
        matrix.postTranslate(0f, dy);
    }
}
