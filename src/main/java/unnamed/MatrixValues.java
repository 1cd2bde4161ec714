/*
 * Reads single entries of an android.graphics.Matrix: each call copies all nine values into a
 * fresh array and returns one by its Matrix index, so scale is the raw entry, not adjusted for
 * rotation.
 */
package unnamed;

import android.graphics.Matrix;

public class MatrixValues {
    public static float getScaleX(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public static float getScaleY(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MSCALE_Y];
    }

    public static float getTranslateX(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    public static float getTranslateY(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MTRANS_Y];
    }
}
