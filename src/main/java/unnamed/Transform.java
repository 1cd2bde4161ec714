/*
 * Base for 2D transforms, stored as an Android Matrix plus separately tracked scale and rotation
 * values. Those values can be read without taking the matrix apart. Subclasses supply the pivot,
 * and scaling and rotation happen around it. Scale and rotation changes are reported to an
 * optional listener. The state travels in a Parcel as the nine matrix values followed by scaleX,
 * scaleY and rotation, and can also be exchanged with saved project data.
 */
package unnamed;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.solsavex.addtext.transform.AbstractTransformProjData;

public abstract class Transform implements Parcelable {

    /**
     * Protected so subclasses can reset and rebuild it in place. The scale and rotation fields are
     * not recomputed from it, so code that edits the matrix directly must also set them.
     */
    protected Matrix matrix = new Matrix();
    private TransformListener listener;

    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation = 0;
    private float[] point = new float[2];

    protected Transform() {
    }

    /**
     * Restores the transform from saved project data.
     */
    public Transform(AbstractTransformProjData projData) {
        // Keeps the project data's own matrix instance rather than a copy, so later edits on
        // either side affect both.
        matrix = projData.m;
        scaleX = projData.s1;
        scaleY = projData.s2;
        rotation = projData.r1;
    }


    protected Transform(Parcel in) {
        // Must read in exactly the order writeToParcel writes: nine matrix values, then scaleX,
        // scaleY and rotation.
        float[] values = new float[9];
        in.readFloatArray(values);
        matrix = new Matrix();
        matrix.setValues(values);

        scaleX = in.readFloat();
        scaleY = in.readFloat();
        rotation = in.readFloat();
    }

    public void copyFrom(Transform other) {
        // The matrix is copied so the two transforms can change independently afterwards. The
        // listener is not copied.
        matrix = new Matrix(other.getMatrix());
        this.scaleX = other.scaleX;
        this.scaleY = other.scaleY;
        this.rotation = other.rotation;
    }


    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }


    public void setScaleX(float scaleX) {
        // The listener is told before the new value is stored, so a listener that reads getScaleX
        // during the callback still sees the old value.
        if (this.scaleX != scaleX) {
            notifyChanged();
        }
        this.scaleX = scaleX;
    }

    public float getScaleX() {
        return scaleX;
    }


    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            notifyChanged();
        }
        this.scaleY = scaleY;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void scaleXBy(float sx) {
        scaleX *= sx;
        // preScale about the pivot applies the scale in local coordinates, before the existing
        // transform. The pivot's position on screen stays fixed while the content grows or shrinks
        // around it.
        matrix.preScale(sx, 1, getPivotX(), getPivotY());
        if (sx != 1) {
            notifyChanged();
        }
    }


    public void scaleYBy(float sy) {
        scaleY *= sy;
        matrix.preScale(1, sy, getPivotX(), getPivotY());
        if (sy != 1) {
            notifyChanged();
        }
    }

    public void rotateBy(float r) {
        rotation += r;
        // The pivot is first mapped into the matrix's output space, because postRotate works in
        // that space. Rotating around the mapped point turns the content around its own pivot.
        point[0] = getPivotX();
        point[1] = getPivotY();
        matrix.mapPoints(point);
        matrix.postRotate(r, point[0], point[1]);
        if (r != 0) {
            notifyChanged();
        }
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Stores only the number. The matrix is unchanged and no listener is notified.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Builds a new inverse on each call. If the matrix can't be inverted, the new matrix stays
     * identity and pts come back unchanged.
     */
    public void invertMapPoints(float[] pts) {
        Matrix m = new Matrix();
        matrix.invert(m);
        m.mapPoints(pts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        float[] values = new float[9];
        matrix.getValues(values);
        out.writeFloatArray(values);

        out.writeFloat(scaleX);
        out.writeFloat(scaleY);
        out.writeFloat(rotation);
    }


    public void setListener(TransformListener listener) {
        this.listener = listener;
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onTransformChanged(this);
        }
    }


    /**
     * The returned data holds this transform's own matrix instance, so later changes here show up
     * in it.
     */
    public AbstractTransformProjData toProjData() {
        AbstractTransformProjData projData = new AbstractTransformProjData();
        projData.m = this.matrix;
        projData.s1 = this.scaleX;
        projData.s2 = this.scaleY;
        projData.r1 = this.rotation;
        return projData;
    }

    public abstract float getPivotX();

    public abstract float getPivotY();

    public interface TransformListener {
        void onTransformChanged(Transform transform);
    }

    public enum Anchor {
        CENTER, ORIGINAL
    }
}
