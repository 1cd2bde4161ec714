/*
 * Callback pair for reacting when a Drawable is changed or cleared.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface DrawableListener {
    public void onDrawableChanged(Drawable drawable);
    public void onDrawableCleared(Drawable drawable);
}
