package unnamed;

import android.graphics.Matrix;
import android.view.View;

/**
 * View operations that transitions need: overlay, window identity, transition alpha, matrices
 * and frame bounds.
 */
interface ViewTransformer {

    DrawableListener getViewOverlay(View view);

    WindowIdentity getWindowIdentity(View view);

    void setTransitionAlpha(View view, float alpha);

    float getTransitionAlpha(View view);

    void saveTransitionAlpha(View view);

    void clearTransitionAlpha(View view);

    void mapToAncestor(View view, Matrix matrix);

    void mapFromAncestor(View view, Matrix matrix);

    void applyMatrixToView(View view, Matrix matrix);

    void setFrameBounds(View view, int left, int top, int right, int bottom);
}
