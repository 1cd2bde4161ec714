/*
 * Applies transition state to Android views through plain View calls. The alpha methods share a
 * base alpha stored in a view tag: saveTransitionAlpha records it once, set and get scale against
 * it, and clearTransitionAlpha drops it. The matrix methods map between a view and its topmost
 * View ancestor, split a matrix into view properties, and set frame bounds directly.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

class ViewTransformCompat implements ViewTransformer {
    /**
     * Allocated on the first non-identity applyMatrixToView call and reused by later calls on this
     * instance.
     */
    private float[] matrixValues;

    @Override
    public DrawableListener getViewOverlay(View view) {
        return ViewOverlayCompat.getOverlay(view);
    }

    @Override
    public WindowIdentity getWindowIdentity(View view) {
        return new WindowIdentityImpl(view.getWindowToken());
    }

    @Override
    public void setTransitionAlpha(View view, float alpha) {
        // With a saved base of 0.8, a transition alpha of 0.5 sets 0.4; without a saved base, the
        // alpha is set directly.
        Float prevAlpha = (Float) view.getTag(android.support.transition.R.id.save_non_transition_alpha);

        if (prevAlpha != null) {
            view.setAlpha(prevAlpha * alpha);
        } else {
            view.setAlpha(alpha);
        }
    }

    @Override
    public float getTransitionAlpha(View view) {
        Float savedAlpha = (Float) view.getTag(android.support.transition.R.id.save_non_transition_alpha);
        if (savedAlpha != null) {
            // Reverses setTransitionAlpha: 0.4 / 0.8 gives 0.5. A saved base of 0 makes the float
            // division return NaN or infinity.
            return view.getAlpha() / savedAlpha;
        } else {
            return view.getAlpha();
        }
    }

    @Override
    public void saveTransitionAlpha(View view) {
        // Only the first save is kept, so a repeat call while a transition alpha is applied does
        // not overwrite the base with the scaled value.
        if (view.getTag(android.support.transition.R.id.save_non_transition_alpha) == null) {
            view.setTag(android.support.transition.R.id.save_non_transition_alpha, view.getAlpha());
        }
    }

    @Override
    public void clearTransitionAlpha(View view) {
        // A view that is not VISIBLE keeps its saved base.
        if (view.getVisibility() == View.VISIBLE) {
            view.setTag(android.support.transition.R.id.save_non_transition_alpha, null);
        }
    }

    @Override
    public void mapToAncestor(View view, Matrix matrix) {
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof View) {
            View vp = (View) viewParent;
            // Recursing first and then pre-multiplying yields a matrix from this view's local
            // coordinates up to the topmost View. It applies the view's matrix, then its left/top,
            // then the parent's scroll, and so on upward.
            mapToAncestor(vp, matrix);
            matrix.preTranslate(-vp.getScrollX(), -vp.getScrollY());
        }

        matrix.preTranslate(view.getLeft(), view.getTop());

        Matrix m = view.getMatrix();
        if (!m.isIdentity()) {
            matrix.preConcat(m);
        }
    }

    @Override
    public void mapFromAncestor(View view, Matrix matrix) {
        ViewParent viewParent = view.getParent();
        if (viewParent instanceof View) {
            View vp = (View) viewParent;
            mapFromAncestor(vp, matrix);
            // Mirrors mapToAncestor with post-multiplication and the inverse view matrix, mapping
            // from the topmost View down into this view; a non-invertible matrix is skipped.
            matrix.postTranslate(vp.getScrollX(), vp.getScrollY());
        }

        matrix.postTranslate(-view.getLeft(), -view.getTop());

        Matrix m = view.getMatrix();
        if (!m.isIdentity()) {
            Matrix inverse = new Matrix();
            if (m.invert(inverse)) {
                matrix.postConcat(inverse);
            }
        }
    }

    @Override
    public void applyMatrixToView(View view, Matrix matrix) {
        if (matrix == null || matrix.isIdentity()) {
            view.setPivotX(view.getWidth() / 2);
            view.setPivotY(view.getHeight() / 2);
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setScaleX(1);
            view.setScaleY(1);
            view.setRotation(0);
        } else {
            float[] values = matrixValues;
            if (values == null) {
                matrixValues = values = new float[9];
            }
            matrix.getValues(values);
            // Decompose the matrix into translation, rotation and scale
            float rotation;
            float scale;

            // Treats values[3] as the sine of the rotation and derives the cosine, signed like
            // values[0]. For a plain 30 degree rotation, sine 0.5 gives 0.866, atan2 gives 30, and
            // 0.866 / 0.866 gives scale 1.
            scale = (float) Math.sqrt(1 - (values[3] * values[3]));
            scale *= (values[0] < 0) ? -1 : 1;
            rotation = (float) Math.toDegrees(Math.atan2(values[3], scale));

            float scaleX = values[0] / scale;
            float scaleY = values[4] / scale;
            float translateX = values[2];
            float translateY = values[5];

            view.setPivotX(0);
            view.setPivotY(0);
            view.setTranslationX(translateX);
            view.setTranslationY(translateY);
            view.setRotation(rotation);
            view.setScaleX(scaleX);
            view.setScaleY(scaleY);
        }
    }

    @Override
    public void setFrameBounds(View view, int left, int top, int right, int bottom) {
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
    }
}
