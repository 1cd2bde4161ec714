package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import com.solsavex.addtext.ui.editor.EditorActivity;

import java.util.ArrayList;

/**
 * The editor's undo/redo history. Each recorded change (overlay added, removed or changed, a
 * background or photo swap) is one EditorAction; listeners hear whether undo and redo are possible
 * after every change. Both stacks are kept in the instance state bundle.
 */
public class ProjectChangeNotifier {

    private final EditorActivity activity;
    private ArrayList<EditorAction> undoStack = new ArrayList<>();
    private ArrayList<EditorAction> redoStack = new ArrayList<>();
    private final ArrayList<ProjectChangeListener> listeners = new ArrayList<>();

    public ProjectChangeNotifier(EditorActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        if (savedInstanceState != null) {
            ArrayList<EditorAction> undo = savedInstanceState.getParcelableArrayList("historyUndoStack");
            ArrayList<EditorAction> redo = savedInstanceState.getParcelableArrayList("historyRedoStack");
            if (undo != null) {
                undoStack = undo;
            }
            if (redo != null) {
                redoStack = redo;
            }
        }
    }

    /**
     * Called once the editor state exists: restored steps get the editor back (it is not
     * parcelled), and listeners hear the restored state.
     */
    public void start() {
        for (EditorAction action : undoStack) {
            action.setEditor(activity);
        }
        for (EditorAction action : redoStack) {
            action.setEditor(activity);
        }
        notifyListeners();
    }

    public void saveState(Bundle outState) {
        outState.putParcelableArrayList("historyUndoStack", undoStack);
        outState.putParcelableArrayList("historyRedoStack", redoStack);
    }

    public void addListener(ProjectChangeListener listener) {
        listeners.add(listener);
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        EditorAction action = undoStack.remove(undoStack.size() - 1);
        action.undo();
        redoStack.add(action);
        onProjectChanged();
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        EditorAction action = redoStack.remove(redoStack.size() - 1);
        action.redo();
        undoStack.add(action);
        onProjectChanged();
    }

    /**
     * The background file changed from oldPath to newPath (new picture, colour, crop, resize...).
     */
    public void onBackgroundBitmapChanged(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath) || oldPath.equals(newPath)) {
            return;
        }
        push(new StringPairAction(oldPath, newPath));
    }

    /**
     * The selected photo overlay's picture file changed from oldPath to newPath (crop).
     */
    public void onOverlayBitmapChanged(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath) || oldPath.equals(newPath)) {
            return;
        }
        push(new OverlayBitmapAction(oldPath, newPath,
                activity.getEditorState().indexOfOverlay(activity.getEditorState().getSelectedPhoto())));
    }

    /**
     * The overlay was just inserted at index.
     */
    public void addOverlayAt(OverlayItem overlay, int index) {
        push(new OverlayListAction(true, index, overlay.duplicate()));
    }

    /**
     * The overlay is about to be removed from index.
     */
    public void removeOverlayAt(OverlayItem overlay, int index) {
        if (index < 0) {
            return;
        }
        push(new OverlayListAction(false, index, overlay.duplicate()));
    }

    /**
     * Snapshots the overlay before a change; the change becomes a step when the returned recorder's
     * record is called, or is dropped with discard.
     */
    public HistoryRecorder startRecording(OverlayItem overlay) {
        if (overlay == null) {
            return new HistoryRecorder(this, null, -1);
        }
        return new HistoryRecorder(this, overlay.duplicate(),
                activity.getEditorState().indexOfOverlay(overlay));
    }

    /**
     * Drops a recording that ended without a change; nothing is kept for it.
     */
    public void discard(HistoryRecorder recorder) {
    }

    void recordChange(HistoryRecorder recorder, OverlayItem overlay) {
        int index = activity.getEditorState().indexOfOverlay(overlay);
        if (index < 0) {
            index = recorder.getIndex();
        }
        if (index < 0) {
            return;
        }
        push(new OverlayChangeAction(index, recorder.getOriginal(), overlay.duplicate()));
    }

    /**
     * Told of every selection made by the user, even an unchanged one. The history does not depend
     * on the selection, so nothing is recorded.
     */
    public void onSelectionChanged(OverlayItem oldSelection, OverlayItem newSelection) {
    }

    private void push(EditorAction action) {
        action.setEditor(activity);
        undoStack.add(action);
        redoStack.clear();
        onProjectChanged();
    }

    private void onProjectChanged() {
        activity.getEditorState().setStateDirty(true);
        notifyListeners();
    }

    private void notifyListeners() {
        for (ProjectChangeListener listener : listeners) {
            listener.onChanged(canUndo(), canRedo());
        }
    }

    public interface ProjectChangeListener {
        void onChanged(boolean canUndo, boolean canRedo);
    }
}
