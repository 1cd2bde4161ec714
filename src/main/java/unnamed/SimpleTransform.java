/*
 * Holds a 2D translation, a per-axis scale and a rotation in degrees, and can be written to and
 * rebuilt from a Parcel. Setters return the same object so calls can chain, and both constructors
 * set values through the same setters. mapPoint inverts the transform for one point by subtracting
 * the translation, rotating back by the angle, then dividing by the scale.
 */
package unnamed;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

public class SimpleTransform implements Parcelable {

    protected SimpleTransform(float translateX, float translateY, float scaleX, float scaleY, float rotation) {
        this.setTranslate(translateX, translateY);
        this.setScale(scaleX, scaleY);
        this.setRotation(rotation);
    }

    protected SimpleTransform(Parcel in) {
        // Java evaluates arguments left to right, so the reads follow the order of writeToParcel:
        // translateX, translateY, scaleX, scaleY, rotation.
        setTranslate(in.readFloat(), in.readFloat());
        setScale(in.readFloat(), in.readFloat());
        setRotation(in.readFloat());
    }

    public static SimpleTransform identity() {
        // Zero translation, unit scale and zero rotation, so mapPoint returns each point
        // unchanged, up to float rounding.
        return new SimpleTransform(0, 0, 1, 1, 0);
    }

    private float translateX, translateY;

    public final SimpleTransform setTranslate(float x, float y) {
        return setTranslateX(x).setTranslateY(y);
    }

    public float getTranslateX() {
        return translateX;
    }

    public SimpleTransform setTranslateX(float x) {
        translateX = x;
        return this;
    }

    public float getTranslateY() {
        return translateY;
    }

    public SimpleTransform setTranslateY(float y) {
        translateY = y;
        return this;
    }

    //scale

    private float scaleX, scaleY;

    public final SimpleTransform setScale(float x, float y) {
        return setScaleX(x).setScaleY(y);
    }

    public float getScaleX() {
        return scaleX;
    }

    public SimpleTransform setScaleX(float scaleX) {
        this.scaleX = scaleX;
        return this;
    }

    public float getScaleY() {
        return scaleY;
    }

    public SimpleTransform setScaleY(float scaleY) {
        this.scaleY = scaleY;
        return this;
    }

    //rotation

    private float rotation;

    public float getRotation() {
        return rotation;
    }

    public SimpleTransform setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    /** Maps src into this transform's local space (undo translation, rotation in degrees, then scale) and stores it in dst. */
    public final void mapPoint(PointF src, PointF dst) {
        // src.y is read after dst.x is written but before dst.y is written, so src and dst may be
        // the same object.
        dst.x = src.x - getTranslateX();
        dst.y = src.y - getTranslateY();
        // Example: with translation (10,0), rotation 90 and scale (2,2), src (10,4) becomes (0,4);
        // atan2 gives π/2, and subtracting π/2 leaves 0.
        float angle = (float) (Math.atan2((double) dst.y, (double) dst.x) - getRotation() * Math.PI / 180.0);
        // Continuing the example, dist is 4, so the result is x = 4·cos 0 / 2 = 2 and y = 0.
        double dist = (float) Math.sqrt((double) (dst.x * dst.x + dst.y * dst.y));
        // A zero scale gives infinite or NaN coordinates rather than an exception.
        dst.x = (float) (dist * Math.cos(angle) / getScaleX());
        dst.y = (float) (dist * Math.sin(angle) / getScaleY());
    }

    public final void mapPointInPlace(PointF point) {
        mapPoint(point, point);
    }

    //==============================================================================================
    // Parcels
    //==============================================================================================

    public static final Creator<SimpleTransform> CREATOR = new Creator<SimpleTransform>() {
        @Override
        public SimpleTransform createFromParcel(Parcel in) {
            return new SimpleTransform(in);
        }

        @Override
        public SimpleTransform[] newArray(int size) {
            return new SimpleTransform[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here must match the Parcel constructor exactly, or values would be read
        // into the wrong fields.
        parcel.writeFloat(translateX);
        parcel.writeFloat(translateY);
        parcel.writeFloat(scaleX);
        parcel.writeFloat(scaleY);
        parcel.writeFloat(rotation);
    }

}
