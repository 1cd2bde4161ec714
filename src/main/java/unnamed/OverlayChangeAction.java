package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A change of one overlay (move, transform, text, style): copies of the overlay before and after.
 * Undo and redo put a fresh duplicate of the matching copy in place of the overlay at the index.
 */
public class OverlayChangeAction extends BaseEditorAction {
    private int index;
    private OverlayItem before;
    private OverlayItem after;

    public OverlayChangeAction(int index, OverlayItem before, OverlayItem after) {
        this.index = index;
        this.before = before;
        this.after = after;
    }

    public OverlayChangeAction(Parcel parcel) {
        index = parcel.readInt();
        before = parcel.readParcelable(OverlayItem.class.getClassLoader());
        after = parcel.readParcelable(OverlayItem.class.getClassLoader());
    }

    @Override
    public void undo() {
        editor.getEditorState().replaceOverlayAt(index, before.duplicate());
    }

    @Override
    public void redo() {
        editor.getEditorState().replaceOverlayAt(index, after.duplicate());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeParcelable(before, flags);
        dest.writeParcelable(after, flags);
    }

    public static final Parcelable.Creator<OverlayChangeAction> CREATOR = new Parcelable.Creator<OverlayChangeAction>() {
        @Override
        public OverlayChangeAction createFromParcel(Parcel source) {
            return new OverlayChangeAction(source);
        }

        @Override
        public OverlayChangeAction[] newArray(int size) {
            return new OverlayChangeAction[size];
        }
    };
}
