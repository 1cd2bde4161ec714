package unnamed;

/**
 * Base class for undoable actions
 *
 * The subclasses should manually write / read from parcel
 */
public abstract class BaseEditorAction extends EditorAction {

}
