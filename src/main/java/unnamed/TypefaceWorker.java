package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.provider.FontsContractCompat;

import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.ui.editor.font.FontPreviewView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Requests a downloadable font for a {@link FontPreviewView} and hands the result to the view
 * if this worker is still the view's current one.
 */
public class TypefaceWorker {
    /**
     * Set once a newer request replaces this one; a late result is then dropped.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private Handler handler;
    private WeakReference<FontPreviewView> viewRef;
    private String path;
    private TypefaceLoadListener listener;

    /**
     * @param view    view that receives the loaded typeface.
     * @param handler handler the font request callbacks run on.
     */
    public TypefaceWorker(FontPreviewView view, Handler handler) {
        this.viewRef = new WeakReference<>(view);
        this.handler = handler;
    }

    public void setListener(TypefaceLoadListener listener) {
        this.listener = listener;
    }

    /**
     * The path is stored before the request so needsReload can compare it. Callbacks run on the
     * handler given to the constructor, and err must not be null when a request can fail.
     */
    public void loadFont(String path, final Runnable err) {
        this.path = path;

        Context applicationContext = AddTextApplication.getInstance();
        FontDownloader.requestFontAsync(path, applicationContext, handler, new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                onFontRetrieved(typeface);
            }

            @Override
            public void onTypefaceRequestFailed(int reason) {
                // err runs on the handler's thread, before the failure is logged.
                err.run();
                Logger.debug( "kakash","Failed font=" + path + " reason=" + reason);
            }
        });
    }

    /**
     * A result is dropped when this worker was cancelled, the view was collected, or the view now
     * holds another worker. Only an accepted result reaches the listener.
     */
    private void onFontRetrieved(Typeface typeface) {
        if (isCancelled()) {
            typeface = null;
        }

        if (viewRef != null && typeface != null) {
            FontPreviewView view = viewRef.get();
            TypefaceWorker currentWorker = getWorkerOf(view);
            if (this == currentWorker) {
                view.setTypeface(typeface, "Abc");
                if (listener != null) {
                    listener.onTypefaceLoaded(path, typeface);
                }
            }
        }
    }

    public static boolean needsReload(String path, FontPreviewView view) {
        // No reload if the view's current worker already loads this path; otherwise that worker is cancelled
        TypefaceWorker existingWorker = getWorkerOf(view);
        if (existingWorker != null) {
            String oldPath = existingWorker.path;
            // A null path never matches, so an existing worker is always cancelled and the font
            // reloaded.
            if (oldPath != null && oldPath.equals(path)) {
                return false;
            }
            existingWorker.cancel();
        }
        return true;
    }

    /**
     * Only sets a flag: the request keeps running and its result is dropped. The flag is atomic
     * because cancel runs on the caller's thread while the result arrives on the handler's thread.
     */
    public final void cancel() {
        this.cancelled.set(true);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    private static TypefaceWorker getWorkerOf(FontPreviewView view) {
        TypefaceWorker typefaceWorker = null;
        if (view != null) {
            typefaceWorker = view.getTypefaceWorkerTask();
        }
        return typefaceWorker;
    }

    interface TypefaceLoadListener {
        void onTypefaceLoaded(String fontPath, Typeface typeface);
    }
}
