package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

/**
 * The view's overlay as a DrawableListener: a changed drawable is added to the overlay, a cleared
 * one removed from it.
 */
class ViewOverlayCompat {

    static DrawableListener getOverlay(View view) {
        final ViewOverlay overlay = view.getOverlay();
        return new DrawableListener() {
            @Override
            public void onDrawableChanged(Drawable drawable) {
                overlay.add(drawable);
            }

            @Override
            public void onDrawableCleared(Drawable drawable) {
                overlay.remove(drawable);
            }
        };
    }
}
