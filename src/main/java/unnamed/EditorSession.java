/*
 * Builds the editor's state and its panels and toolbars from one activity, then routes overlay
 * selection and edits to the tool panel that matches the overlay's type. The menu, text tools and
 * photo tools are meant to be shown one at a time, so each selection hides all three first.
 */
package unnamed;

import android.os.Bundle;

import com.solsavex.addtext.ui.editor.EditorActivity;

public class EditorSession {

    private final EditorState editorState;
    private final EditorActivity editorActivity;

    private final EditorPanelController editorPanel;
    private final ImageTextEditor options;
    private final ToolPanel menu;
    private final ToolbarController textTools;
    private final OverlayToolPanel photoTools;

    public EditorSession(EditorActivity editorActivity, Bundle savedInstanceState) {
        this.editorActivity = editorActivity;

        // Assigned before the panel controllers are built, since the panel controller and text
        // editor receive this session as a back reference.
        editorState = new EditorState(editorActivity, savedInstanceState);

        editorPanel = new EditorPanelController(editorActivity, this, savedInstanceState);
        options = new ImageTextEditor(editorActivity, this);
        menu = new ToolPanel(editorActivity);
        textTools = new ToolbarController(editorActivity);
        photoTools = new OverlayToolPanel(editorActivity);
    }

    public EditorState getState() {
        return editorState;
    }

    public EditorPanelController getEditorPanel() {
        return editorPanel;
    }

    public ImageTextEditor getOptions() {
        return options;
    }

    public ToolPanel getMenu() {
        return menu;
    }

    public ToolbarController getTextTools() {
        return textTools;
    }

    public OverlayToolPanel getPhotoTools() {
        return photoTools;
    }

    public void resetTools() {
        menu.hide();
        textTools.hide();
        photoTools.hide();
    }

    /**
     * Shows the text toolbar for a text overlay and the photo panel for a bitmap overlay. Any
     * other type, and also null, brings back the main menu.
     */
    public void onOverlaySelected(OverlayItem overlay) {
        resetTools();
        if (overlay instanceof TextOverlay) {
            textTools.showFor((TextOverlay) overlay);
        }
        else if (overlay instanceof BitmapOverlay) {
            photoTools.showFor((BitmapOverlay) overlay);
        }
        else {
            menu.show();
        }
    }

    /**
     * Unlike selection, this leaves the visible panels alone and only refreshes the panel for the
     * overlay's type. Other types, and null, do nothing.
     */
    public void onOverlayEdited(OverlayItem overlay) {
        if (overlay instanceof TextOverlay) {
            textTools.syncWithSelection((TextOverlay) overlay);
        } else if (overlay instanceof BitmapOverlay) {
            photoTools.selectToolFor((BitmapOverlay)overlay);
        }
    }

    public void refreshPanel() {
        editorPanel.clearPreview();
    }
}
