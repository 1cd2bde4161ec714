/*
 * Base for undoable editor steps that travel in a Parcel; setEditor must be called before undo or
 * redo, since subclasses act through the editor field.
 */
package unnamed;

import android.os.Parcelable;

import com.solsavex.addtext.ui.editor.EditorActivity;

/**
 * Base class for undoable action descriptions
 *
 */
public abstract class EditorAction implements Parcelable {
    protected EditorActivity editor;

    public void setEditor(EditorActivity editorActivity) {
        editor = editorActivity;
    }

    public abstract void undo();

    public abstract void redo();


    @Override
    public int describeContents() {
        return 0;
    }

}
