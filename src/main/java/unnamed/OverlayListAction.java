/*
 * Records one insertion into, or removal from, the editor's overlay list so it can be reversed.
 * Undo and redo each call the opposite of insert or remove, chosen by whether the step was an
 * addition. Insert restores the stored copy at the index, and remove takes out whatever overlay
 * now sits there, so the list order must match the order at recording time.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An overlay added at, or removed from, a place in the overlay list. Holds a copy of the overlay,
 * so the step survives recreation; each re-insert puts in a fresh duplicate of that copy.
 */
public class OverlayListAction extends BaseEditorAction {
    private boolean added;
    private int index;
    private OverlayItem overlay;

    public OverlayListAction(boolean added, int index, OverlayItem overlay) {
        this.added = added;
        this.index = index;
        this.overlay = overlay;
    }

    public OverlayListAction(Parcel parcel) {
        added = parcel.readInt() == 1;
        index = parcel.readInt();
        overlay = parcel.readParcelable(OverlayItem.class.getClassLoader());
    }

    @Override
    public void undo() {
        if (added) {
            remove();
        } else {
            insert();
        }
    }

    @Override
    public void redo() {
        if (added) {
            insert();
        } else {
            remove();
        }
    }

    private void insert() {
        editor.getEditorState().restoreOverlayAt(overlay.duplicate(), index);
    }

    /**
     * Removes by position, not by identity, so the overlay removed is whichever one occupies index
     * now. An index outside the list makes this a no-op.
     */
    private void remove() {
        EditorState state = editor.getEditorState();
        if (index >= 0 && index < state.getOverlays().size()) {
            state.removeOverlay(state.getOverlays().get(index));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as 1 or 0 because the Parcel constructor reads it back with
        // readInt() == 1.
        dest.writeInt(added ? 1 : 0);
        dest.writeInt(index);
        dest.writeParcelable(overlay, flags);
    }

    public static final Parcelable.Creator<OverlayListAction> CREATOR = new Parcelable.Creator<OverlayListAction>() {
        @Override
        public OverlayListAction createFromParcel(Parcel source) {
            return new OverlayListAction(source);
        }

        @Override
        public OverlayListAction[] newArray(int size) {
            return new OverlayListAction[size];
        }
    };
}
