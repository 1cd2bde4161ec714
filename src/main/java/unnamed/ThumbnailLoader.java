package unnamed;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads image files into thumbnail views through the app's image loader (set up in the
 * application), which decodes them at the view's size and caches them in memory.
 */
public class ThumbnailLoader {

    public void load(String path, ImageView imageView) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
    }
}
