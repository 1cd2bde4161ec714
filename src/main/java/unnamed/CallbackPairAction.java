package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a undoable action by storing undoValue and redoValue strings
 *
 * Undo / redo pass the matching string to the overlay's restore method, if there is an overlay
 */
public class CallbackPairAction extends BaseEditorAction {
    private String undoValue;
    private String redoValue;

    public CallbackPairAction(String undo, String redo)   {
        undoValue = undo;
        redoValue = redo;
    }

    public CallbackPairAction(Parcel parcel) {
        undoValue = parcel.readString();
        redoValue = parcel.readString();
    }

    /**
     * With no overlay present, undo and redo do nothing.
     */
    @Override
    public void undo() {
        BitmapOverlay overlay = editor.getEditorState().getOverlay();
        if (overlay != null) overlay.restore(undoValue);
    }

    @Override
    public void redo() {
        BitmapOverlay overlay = editor.getEditorState().getOverlay();
        if (overlay != null) overlay.restore(redoValue);
    }

    /**
     * The editor is not written, so it must be set again after unparceling. The order must match
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(undoValue);
        dest.writeString(redoValue);
    }

    public static final Parcelable.Creator<CallbackPairAction> CREATOR = new Parcelable.Creator<CallbackPairAction>() {
        @Override
        public CallbackPairAction createFromParcel(Parcel source) {
            return new CallbackPairAction(source);
        }

        @Override
        public CallbackPairAction[] newArray(int size) {
            return new CallbackPairAction[size];
        }
    };
}
