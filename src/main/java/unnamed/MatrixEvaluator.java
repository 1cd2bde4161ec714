package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator {

    private float[] startValues;
    private float[] endValues;
    private float[] tempValues;
    private Matrix tempMatrix;

    public MatrixEvaluator() {
        startValues = new float[9];
        endValues = new float[9];
        tempValues = new float[9];
        tempMatrix = new Matrix();
    }


    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Matrix startMatrix = (Matrix) startValue;
        Matrix endMatrix = (Matrix) endValue;
        return interpolate(fraction, startMatrix, endMatrix);
    }

    /**
     * Blends each of the nine matrix values linearly, perspective entries included. endValues
     * receives the start matrix and tempValues the end matrix. The shared tempMatrix is returned,
     * so callers must copy it before the next call.
     */
    public Matrix interpolate(float fraction, Matrix startMatrix, Matrix endMatrix) {
        startMatrix.getValues(endValues);
        endMatrix.getValues(tempValues);

        for (int i = 0; i < 9; i++) {
            startValues[i] = GeometryUtil.lerp(endValues[i], tempValues[i], fraction);
        }
        tempMatrix.setValues(startValues);
        return tempMatrix;
    }
}
