package unnamed;

import android.graphics.Typeface;
import android.os.AsyncTask;

import com.solsavex.addtext.ui.editor.font.FontPreviewView;

import java.lang.ref.WeakReference;

/**
 * Loads a downloadable font off the UI thread and hands it to the preview view that still waits for it.
 */
public class FontLoadTask extends AsyncTask<String, Void, Typeface> {

    private String fontName;
    private WeakReference<FontPreviewView> previewViewRef;
    private FontLoadListener listener;

    /**
     * @param view     preview view that receives the loaded typeface while this task is its current one.
     * @param listener told of each delivered typeface; may be null.
     */
    public FontLoadTask(FontPreviewView view, FontLoadListener listener) {
        this.previewViewRef = new WeakReference<>(view);
        this.listener = listener;
    }

    @Override
    protected Typeface doInBackground(String... params) {
        return loadTypeface(params);
    }

    @Override
    protected void onPostExecute(Typeface typeface) {
        deliverResult(typeface);
    }

    /**
     * Fetches the font named by the first parameter.
     */
    protected Typeface loadTypeface(String... params) {
        // Kept in a field because deliverResult runs later on the main thread and needs the name.
        // params must hold at least one entry.
        fontName = params[0];

        return FontDownloader.fetchTypefaceSync(fontName);
    }

    /**
     * Gives the Typeface to the registered preview view if this task is still the view's current one.
     *
     * @param typeface The Typeface to give back to the main thread
     */
    protected void deliverResult(Typeface typeface) {
        // A cancelled task never delivers, even if the font loaded.
        if (isCancelled()) {
            typeface = null;
        }

        if (previewViewRef != null && typeface != null) {
            FontPreviewView view = previewViewRef.get();
            // Delivers only while the view still names this task as current; a collected view or a
            // newer task drops the result.
            FontLoadTask currentTask = getTaskOf(view);
            if (this == currentTask) {
                view.setTypeface(typeface, fontName);
                if (listener != null) {
                    listener.onTypefaceLoaded(fontName, typeface);
                }
            }
        }
    }

    private static FontLoadTask getTaskOf(FontPreviewView view) {
        if (view != null) {
            return view.getFontLoadTask();
        }
        return null;
    }

    interface FontLoadListener {
        void onTypefaceLoaded(String path, Typeface tf);
    }
}
