/*
 * Keeps undo and redo stacks of rectangular mask snapshots; each entry holds a region's earlier
 * pixels as a file-backed bitmap, plus its bounds and a label. push records a region before a
 * change. Undo and redo swap an entry for a fresh capture of the same region from the attached
 * bitmap, so entries move between the stacks. savedSize marks a checkpoint depth that
 * restoreCheckpoint returns to. After constructing or unparceling, attach and setBitmap must both
 * run before entries can be captured or applied.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.solsavex.addtext.AddTextApplication;

import java.io.File;
import java.util.Stack;
import java.util.UUID;

public class UndoHistory implements Parcelable {
    public static final Parcelable.Creator<UndoHistory> CREATOR = new Parcelable.Creator<UndoHistory>() {
        @Override
        public UndoHistory createFromParcel(Parcel in) {
            return new UndoHistory(in);
        }

        @Override
        public UndoHistory[] newArray(int size) {
            return new UndoHistory[size];
        }
    };

    private Stack<HistoryEntry> undoStack;
    private Stack<HistoryEntry> redoStack;
    private Bitmap bitmap;
    private Canvas canvas;
    private File historyDir;
    private int savedSize;
    private Paint clearPaint;
    private Paint copyPaint;
    private OnHistoryChangedListener listener;
    private MaskSession document;

    public UndoHistory(MaskSession document) {
        attach(document);

        undoStack = new Stack<>();
        redoStack = new Stack<>();
    }

    /**
     * Stack.toArray lists entries from bottom to top, so pushing them back in array order rebuilds
     * the same stacks. The document, paints and bitmap stay unset until attach and setBitmap run.
     */
    protected UndoHistory(Parcel in) {
        Parcelable[] undo = in.readParcelableArray(HistoryEntry.class.getClassLoader());
        Parcelable[] redo = in.readParcelableArray(HistoryEntry.class.getClassLoader());
        savedSize = in.readInt();

        undoStack = new Stack<>();
        redoStack = new Stack<>();

        if (undo != null) {
            for (Parcelable p : undo) {
                undoStack.push((HistoryEntry) p);
            }
        }

        if (redo != null) {
            for (Parcelable p : redo) {
                redoStack.push((HistoryEntry) p);
            }
        }
    }

    public void attach(MaskSession document) {
        this.document = document;

        // Entry files are named inside a history folder in the external cache directory.
        historyDir = new File(AddTextApplication.getInstance().getExternalCacheDir(), "history");
        copyPaint = new Paint();
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
        canvas = new Canvas(bitmap);
	}

    /**
     * Marks the current undo depth as the saved state.
     */
    public void saveCheckpoint() {
        savedSize = undoStack.size();
    }

    public void setListener(OnHistoryChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Empty bounds record nothing. A new entry makes redo invalid, so each redo entry's
     * file-backed bitmap is deleted before the stack is cleared.
     */
    public void push(Bitmap bitmap, Rect bounds, String label) {
        if (!bounds.isEmpty()) {
            undoStack.push(createEntry(bitmap, bounds, label));
            for (HistoryEntry e : redoStack) {
                e.bitmap.delete();
            }
            redoStack.clear();
            notifyListener();
        }
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public boolean hasChanges() {
        return canUndo() || canRedo();
    }

    /**
     * Compares depths only, so undoing one step and pushing a different change returns to the
     * saved depth and reports no unsaved changes.
     */
    public boolean hasUnsavedChanges() {
        return undoStack.size() != savedSize;
    }

    /**
     * The region's current pixels go to redo before the stored ones are pasted back
     * asynchronously. notifyListener runs at once, before the paste finishes.
     */
    public void undo(final Runnable onComplete) {
        if (!undoStack.isEmpty()) {
            HistoryEntry entry = undoStack.pop();
            redoStack.push(captureEntry(entry.bounds, entry.label));
            applyEntry(entry, onComplete);
            notifyListener();
        }
    }

    /**
     * Synchronous form used by restoreCheckpoint on its worker thread. It loads the entry's pixels
     * on the calling thread and sends no notification.
     */
    private void undoStep() {
        HistoryEntry entry = undoStack.pop();
        redoStack.push(captureEntry(entry.bounds, entry.label));
        // Clears the region, then pastes the saved pixels at its top-left corner; the used entry's
        // bitmap is deleted afterwards.
        canvas.drawRect(entry.bounds, clearPaint);
        canvas.drawBitmap(entry.bitmap.getBitmap(), entry.bounds.left, entry.bounds.top, copyPaint);
        entry.bitmap.delete();
    }

    /**
     * Mirror of undoStep: the region's current pixels move onto undo before the redo snapshot is
     * pasted.
     */
    private void redoStep() {
        HistoryEntry entry = redoStack.pop();
        undoStack.push(captureEntry(entry.bounds, entry.label));
        canvas.drawRect(entry.bounds, clearPaint);
        canvas.drawBitmap(entry.bitmap.getBitmap(), entry.bounds.left, entry.bounds.top, copyPaint);
        entry.bitmap.delete();
    }

    /**
     * Deletes the backing bitmap of every entry on both stacks; savedSize is left unchanged.
     */
    public void clearAll() {
        for (HistoryEntry e : undoStack) {
            e.bitmap.delete();
        }

        for (HistoryEntry e : redoStack) {
            e.bitmap.delete();
        }

        undoStack.clear();
        redoStack.clear();
        notifyListener();
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onHistoryChanged(canUndo(), canRedo());
        }
    }

    /**
     * Steps in either direction until the undo depth equals the checkpoint. For example, a
     * checkpoint of 2 with 5 entries runs three undo steps; with 0 entries it runs two redo steps.
     * Redo stops early when a change made below the checkpoint has dropped its steps. onDone must
     * not be null.
     */
    public void restoreCheckpoint(final Runnable onDone) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                while (undoStack.size() > savedSize) {
                    undoStep();
                }

                while (undoStack.size() < savedSize && !redoStack.isEmpty()) {
                    redoStep();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                document.renderSource();
                notifyListener();
                onDone.run();
            }
        }.execute();
    }

    /**
     * Loads the stored pixels on a background thread, then pastes them and refreshes the session
     * on the main thread. If loading yields null, the mask is left untouched, but the entry is
     * still deleted and onDone still runs.
     */
    private void applyEntry(final HistoryEntry entry, final Runnable onDone) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return entry.bitmap.getBitmap();
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                if (bitmap != null) {
                    canvas.drawRect(entry.bounds, clearPaint);
                    canvas.drawBitmap(bitmap, entry.bounds.left, entry.bounds.top, copyPaint);

                    document.renderSource();
                    document.notifyBitmapChanged();
                }
                entry.bitmap.delete();

                if (onDone != null) {
                    onDone.run();
                }
            }
        }.execute();
    }

    /**
     * Copies only the region: drawing the source shifted by (-left, -top) puts the region's corner
     * at (0,0). Bounds (10,20)-(60,70) give a 50x50 ALPHA_8 bitmap whose pixel (0,0) is source
     * pixel (10,20). The entry stores the caller's Rect object itself.
     */
    private HistoryEntry createEntry(Bitmap bitmap, Rect bounds, String label) {
        Bitmap entryBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ALPHA_8);

        Canvas canvas = new Canvas(entryBitmap);
        canvas.drawBitmap(bitmap, -bounds.left, -bounds.top, null);

        File file = new File(historyDir, UUID.randomUUID().toString());

        return new HistoryEntry(entryBitmap, bounds, label, file.getAbsolutePath());
    }

    /**
     * Captures from the bitmap given to setBitmap, which the session sets to its mask.
     */
    private HistoryEntry captureEntry(Rect bounds, String label) {
        return createEntry(bitmap, bounds, label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Arrays are written bottom to top so the parcel constructor can push them back in order.
        HistoryEntry[] undo = undoStack.toArray(new HistoryEntry[undoStack.size()]);
        HistoryEntry[] redo = redoStack.toArray(new HistoryEntry[redoStack.size()]);

        dest.writeParcelableArray(undo, flags);
        dest.writeParcelableArray(redo, flags);
        dest.writeInt(savedSize);
    }

    public interface OnHistoryChangedListener {
        void onHistoryChanged(boolean hasUndo, boolean hasRedo);
    }

    static class HistoryEntry implements Parcelable {
        public static final Parcelable.Creator<HistoryEntry> CREATOR = new Parcelable.Creator<HistoryEntry>() {
            @Override
            public HistoryEntry createFromParcel(Parcel in) {
                return new HistoryEntry(in);
            }

            @Override
            public HistoryEntry[] newArray(int size) {
                return new HistoryEntry[size];
            }
        };

        Rect bounds;
        String label;
        FileBackedBitmap bitmap;

        private HistoryEntry(Bitmap bitmap, Rect bounds, String label, String filename) {
            this.bitmap = FileBackedBitmap.create(bitmap, filename);
            this.bounds = bounds;
            this.label = label;
        }

        /**
         * Fields are read in writeToParcel order: bitmap, bounds, label.
         */
        protected HistoryEntry(Parcel in) {
            bitmap = in.<FileBackedBitmap>readParcelable(FileBackedBitmap.class.getClassLoader());
            bounds = in.<Rect>readParcelable(Rect.class.getClassLoader());
            label = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(bitmap, flags);
            dest.writeParcelable(bounds, flags);
            dest.writeString(label);
        }
    }
}
