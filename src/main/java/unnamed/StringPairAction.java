/*
 * Undoable background change holding two raw path strings; undo and redo each pass one of them to
 * the editor state's restoreBackgroundFromRawPath.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a undoable action having two String values
 *
 * Undo restores the undoValue property, and redo restores the redoValue property
 */
public class StringPairAction extends BaseEditorAction {
    private String undoValue;
    private String redoValue;

    public StringPairAction(String undo, String redo)   {
        undoValue = undo;
        redoValue = redo;
    }

    /**
     * Reads in the order writeToParcel writes: undo value, then redo value.
     */
    public StringPairAction(Parcel parcel) {
        undoValue = parcel.readString();
        redoValue = parcel.readString();
    }

    @Override
    public void undo() {
        // Requires setEditor to have been called, since editor is dereferenced here.
        editor.getEditorState().restoreBackgroundFromRawPath(undoValue);
    }

    @Override
    public void redo() {
        editor.getEditorState().restoreBackgroundFromRawPath(redoValue);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(undoValue);
        dest.writeString(redoValue);
    }

    /**
     * Lets the platform rebuild the action from a Parcel through the parcel constructor.
     */
    public static final Parcelable.Creator<StringPairAction> CREATOR = new Parcelable.Creator<StringPairAction>() {
        @Override
        public StringPairAction createFromParcel(Parcel source) {
            return new StringPairAction(source);
        }

        @Override
        public StringPairAction[] newArray(int size) {
            return new StringPairAction[size];
        }
    };
}
