package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

import unnamed.ImageAdapter.ImageHolder;

/**
 * Bitmap drawable that holds a Bitmap and a weak reference to its owner.
 */
public class WeakBitmapDrawable extends BitmapDrawable {
    /**
     * Weak so the drawable does not keep its owner alive; getOwner returns null once the owner is
     * collected.
     */
    private final WeakReference<ImageHolder> ownerRef;

    public WeakBitmapDrawable(Resources res, Bitmap bitmap, ImageHolder owner) {
        super(res, bitmap);
        this.ownerRef = new WeakReference<ImageHolder>(owner);
    }

    public ImageHolder getOwner() {
        return ownerRef.get();
    }
}
