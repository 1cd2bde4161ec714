/*
 * Places an overlay item inside a background frame. The item's own matrix maps item coordinates
 * into the frame's content space. The world matrix chains that with the frame's matrix to reach
 * view coordinates. Drawing, point mapping through the inverse and scale queries all use that
 * chain, so the frame must be set before drawing, mapping or anchoring, and the target before
 * anchoring or asking for a pivot. Movement is given in view pixels and divided by the frame
 * scale, so the item follows the finger in content space.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.solsavex.addtext.transform.AbstractTransformProjData;

public class ProjectedTransform extends Transform {
    public static final Parcelable.Creator<ProjectedTransform> CREATOR = new Parcelable.Creator<ProjectedTransform>() {
        @Override
        public ProjectedTransform createFromParcel(Parcel in) {
            return new ProjectedTransform(in);
        }

        @Override
        public ProjectedTransform[] newArray(int size) {
            return new ProjectedTransform[size];
        }
    };
    /**
     * Stays null after the Parcel and project-data constructors, so setFrame must be called before
     * any method that reads it.
     */
    private FrameTransform frame;
    private OverlayItem transformTarget;
    private Matrix worldMatrix = new Matrix();
    /**
     * Scratch matrices reused across calls. getWorldMatrix overwrites worldMatrix on every call,
     * so a caller that keeps the returned instance will see it change on the next call.
     */
    private Matrix inverseMatrix = new Matrix();

    public ProjectedTransform(Parcel in) {
        super(in);
    }

    public ProjectedTransform(AbstractTransformProjData p) {
        super(p);
    }

    public ProjectedTransform(FrameTransform frame) {
        this.frame = frame;
    }


    /**
     * The copy shares the same FrameTransform instance but gets its own matrix through copyFrom.
     * The target is not copied, so setTarget must be called on the copy before anchoring or using
     * its pivot.
     */
    public ProjectedTransform copy() {
        ProjectedTransform newProj = new ProjectedTransform(frame);
        newProj.copyFrom(this);

        return newProj;
    }

    public void resetMatrices() {
        worldMatrix = new Matrix();
        inverseMatrix = new Matrix();
    }
    public void setTarget(OverlayItem target) {
        this.transformTarget = target;
    }

    public void setFrame(FrameTransform frame) {
        this.frame = frame;
    }

    public FrameTransform getFrame() {
        return frame;
    }


    public void applyToCanvas(Canvas canvas) {
        canvas.concat(getWorldMatrix());
    }


    public void applyAnchor(Anchor anchor) {
        applyAnchorWithOffset(anchor, 0);
    }

    /**
     * Fits the target's width x height inside the frame's content rect, shrunk by padding on every
     * side. Example: a 200x100 item in 1000x800 content with padding 50 fits a 900x700 box. The
     * scale is min(4.5, 7) = 4.5, giving 900x450 placed at (50, 175).
     */
    public void applyAnchorWithOffset(Anchor anchor, float padding) {
        matrix.reset();
        // reset rotation
        setRotation(0);
        RectF targetRect;
        RectF frameRect;

        switch (anchor) {
            case CENTER:
                float frameWidth = frame.getContentWidth();
                float frameHeight = frame.getContentHeight();
                targetRect = new RectF(0, 0, transformTarget.getWidth(), transformTarget.getHeight());
                frameRect = new RectF(padding, padding, frameWidth - padding, frameHeight - padding);
                matrix.setRectToRect(targetRect, frameRect, Matrix.ScaleToFit.CENTER);
                matrix.preTranslate(0f, 0f);
                break;
            default:
                applyAnchorWithOffset(Anchor.CENTER, padding);
        }
        setScaleX(MatrixValues.getScaleX(matrix));
        setScaleY(MatrixValues.getScaleY(matrix));
    }

    @Override
    public float getPivotX() {
        return transformTarget.getWidth() / 2f;
    }

    @Override
    public float getPivotY() {
        return transformTarget.getHeight() / 2f;
    }


    /**
     * Example: with the frame at scale 0.5, a 10 px drag moves the item 20 units in content space,
     * which the frame then shows as 10 px.
     */
    public void translateX(float dx) {
        matrix.postTranslate(dx / frame.getScaleX(), 0f);
    }

    public void translateY(float dy) {
        matrix.postTranslate(0f, dy / frame.getScaleY());
    }


    /**
     * Returns a combined scale factor, item scale times frame scale, not a size in pixels.
     */
    public float getScaledWidth() {
        return getScaleX() * frame.getScaleX();
    }


    public float getScaledHeight() {
        return getScaleY() * frame.getScaleY();
    }

    /**
     * postConcat applies the item matrix first and the frame matrix second. Swapping the order
     * would stop item coordinates from mapping correctly to view coordinates.
     */
    public Matrix getWorldMatrix() {
        worldMatrix.set(matrix);
        worldMatrix.postConcat(frame.getMatrix());
        return worldMatrix;
    }

    public void mapPointsToLocal(float[] dst, float[] pts) {
        // If the world matrix can't be inverted, invert returns false and leaves inverseMatrix
        // holding its previous value, so the points are mapped with the last inverse that worked.
        getWorldMatrix().invert(inverseMatrix);
        inverseMatrix.mapPoints(dst, pts);
    }

    public void mapPointsToLocalInPlace(float[] pts) {
        mapPointsToLocal(pts, pts);
    }

    public final void mapPointToLocal(PointF dst, PointF src) {
        // The array starts with dst's values, but mapPointsToLocal overwrites both entries, so
        // only src affects the result.
        float[] pnt = new float[]{dst.x, dst.y};
        // Maps src into local space and writes the result into dst; src is only read.
        mapPointsToLocal(pnt, new float[]{src.x, src.y});
        dst.set(pnt[0], pnt[1]);
    }
}
