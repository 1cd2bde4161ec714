package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds a undoable action by storing undoValue and redoValue strings
 *
 * Undo / redo pass the matching string to the restore method of the photo overlay at the
 * recorded index, if there is one
 */
public class OverlayBitmapAction extends BaseEditorAction {
    private String undoValue;
    private String redoValue;
    private int overlayIndex;

    public OverlayBitmapAction(String undo, String redo, int overlayIndex)   {
        undoValue = undo;
        redoValue = redo;
        this.overlayIndex = overlayIndex;
    }

    public OverlayBitmapAction(Parcel parcel) {
        undoValue = parcel.readString();
        redoValue = parcel.readString();
        overlayIndex = parcel.readInt();
    }

    /**
     * The steps are undone in order, so the overlay list holds the changed photo at the recorded
     * index again. With no photo there, undo and redo do nothing.
     */
    private BitmapOverlay getOverlay() {
        ArrayList<OverlayItem> overlays = editor.getEditorState().getOverlays();
        if (overlayIndex >= 0 && overlayIndex < overlays.size() && overlays.get(overlayIndex) instanceof BitmapOverlay) {
            return (BitmapOverlay) overlays.get(overlayIndex);
        }
        return null;
    }

    @Override
    public void undo() {
        BitmapOverlay overlay = getOverlay();
        if (overlay != null) overlay.restore(undoValue);
    }

    @Override
    public void redo() {
        BitmapOverlay overlay = getOverlay();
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
        dest.writeInt(overlayIndex);
    }

    public static final Parcelable.Creator<OverlayBitmapAction> CREATOR = new Parcelable.Creator<OverlayBitmapAction>() {
        @Override
        public OverlayBitmapAction createFromParcel(Parcel source) {
            return new OverlayBitmapAction(source);
        }

        @Override
        public OverlayBitmapAction[] newArray(int size) {
            return new OverlayBitmapAction[size];
        }
    };
}
