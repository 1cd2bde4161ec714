package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator {

    private float[] resultValues;
    private float[] startValues;
    private float[] endValues;
    private Matrix tempMatrix;

    public MatrixEvaluator() {
        resultValues = new float[9];
        startValues = new float[9];
        endValues = new float[9];
        tempMatrix = new Matrix();
    }


    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Matrix startMatrix = (Matrix) startValue;
        Matrix endMatrix = (Matrix) endValue;
        return interpolate(fraction, startMatrix, endMatrix);
    }

    /**
     * Blends each of the nine matrix values linearly, perspective entries included. The
     * shared tempMatrix is returned, so callers must copy it before the next call.
     */
    public Matrix interpolate(float fraction, Matrix startMatrix, Matrix endMatrix) {
        startMatrix.getValues(startValues);
        endMatrix.getValues(endValues);

        for (int i = 0; i < 9; i++) {
            resultValues[i] = GeometryUtil.lerp(startValues[i], endValues[i], fraction);
        }
        tempMatrix.setValues(resultValues);
        return tempMatrix;
    }
}
