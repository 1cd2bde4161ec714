/*
 * Keeps one process-wide cache of Typefaces keyed by font path for font preview views. loadInto
 * shows a cached face at once. On a miss it asks TypefaceWorker whether the view's current worker
 * already loads that path, and otherwise starts a new worker whose request callbacks run on a
 * shared background thread. The worker reports each delivered face back through onTypefaceLoaded,
 * which stores it for later hits.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.LruCache;

import com.solsavex.addtext.ui.editor.font.FontPreviewView;

public class FontCache implements TypefaceWorker.TypefaceLoadListener {

	private LruCache<String, Typeface> cache;
	private Handler handler;

	private FontCache() {
		setupCache();
	}

	private static FontCache INSTANCE = new FontCache();

	public static FontCache getInstance() {
		return INSTANCE;
	}

	private void setupCache() {
		// Capacity is a tenth of the heap limit divided by 1024, e.g. a 268435456-byte limit gives
		// 26214.
		int memorySize = calculateCacheSize(0.10f);
		cache = new LruCache<String, Typeface>(memorySize) {
			@Override
			protected void entryRemoved(boolean evicted, String path, Typeface oldTypeface, Typeface newTypeface) {
				logEntryRemoved(evicted, path, oldTypeface, newTypeface);
			}

			@Override
			protected int sizeOf(String path, Typeface typeface) {
				return entrySize(path, typeface);
			}

			protected void logEntryRemoved(boolean evicted, String path, Typeface oldTypeface, Typeface newTypeface) {
				Logger.debug("kashe", "cache entryRemoved path=" + path);
			}

			protected int entrySize(String path, Typeface tf) {

				// Every entry costs 100, so the example capacity of 26214 holds 262 typefaces
				// before the least recently used is evicted.
				return 100;
			}

		};
	}

	private static int calculateCacheSize(float percent) {
		// Both bounds are inclusive; any other fraction throws.
		if (percent < 0.01f || percent > 0.80f) {
			throw new IllegalArgumentException("calculateCacheMemSize - percent must be between 0.01 and 0.8 (inclusive)");
		}
		long mem = Runtime.getRuntime().maxMemory();
		float max = percent * mem;
		int kb = Math.round(max / 1024f);
		return kb;
	}

	public void loadInto(String path, FontPreviewView previewView, Runnable err) {
		if (path == null) {
			return;
		}
		Typeface existingTypeface = null;
		if (cache != null) {
			existingTypeface = cache.get(path);
		}
		if (existingTypeface != null) {
			Logger.debug("kashe", "cache hit for path=" + path);
			previewView.setTypeface(existingTypeface, "Abc");
		} else if (TypefaceWorker.needsReload(path, previewView)) {
			TypefaceWorker worker = new TypefaceWorker(previewView, getHandler());
			worker.setListener(this);
			previewView.setTypefaceWorkerTask(worker);
			// The view is cleared while the new font loads so it does not keep showing an earlier
			// face.
			previewView.setTypeface(null, "Abc");
			worker.loadFont(path, err);
		}
	}

	private Handler getHandler() {
		// Created on first use and then shared by every later worker.
		if (handler == null) {
			HandlerThread webWorkerThread = new HandlerThread("fonts");
			webWorkerThread.start();
			handler = new Handler(webWorkerThread.getLooper());
		}
		return handler;
	}

	@Override
	public void onTypefaceLoaded(String path, Typeface typeface) {
		cache.put(path, typeface);
		Logger.debug("kashe", "put into cache for path=" + path);
	}

	public Typeface getTypeface(String fontPath) {
		return cache.get(fontPath);
	}
}
