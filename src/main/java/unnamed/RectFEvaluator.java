/*
 * Animates a RectF by having GeometryUtil.lerpRect write into one reused rectangle, so each
 * returned value is overwritten by the next call.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.RectF;

public class RectFEvaluator implements TypeEvaluator {

    private RectF tempRect = new RectF();

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        RectF startRect = (RectF) startValue;
        RectF endRect = (RectF) endValue;
        return interpolate(fraction, startRect, endRect);
    }

    public RectF interpolate(float fraction, RectF start, RectF end) {
        GeometryUtil.lerpRect(tempRect, start, end, fraction);
        return tempRect;
    }

}
