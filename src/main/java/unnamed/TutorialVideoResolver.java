/*
 * Picks the tutorial video id for the editor's current selection. There is one id for no
 * selection, one per text tool for a text overlay, and one for a photo overlay. A shared fallback
 * id covers a text overlay with no current tool, an unlisted tool and any other overlay type.
 * VideoPlayer loads the id it receives.
 */
package unnamed;

import com.solsavex.addtext.ui.editor.EditorActivity;

public class TutorialVideoResolver {

    public static VideoPlayer.VideoSource getTutorialVideo(EditorActivity editorActivity) {
        OverlayItem overlay = editorActivity.getEditorState().getSelectedOverlay();

        if (overlay == null) {
            return new VideoPlayer.VideoSource("5Ld9SkRUF6I");
        }

        else if (overlay instanceof TextOverlay) {
            EditorToolType toolType = ((TextOverlay)overlay).getStyle().getCurrentTool();

            // A text overlay with no current tool gets the same id as FORMAT.
            if (toolType == null) {
                return new VideoPlayer.VideoSource("6qX2BmWEFXE");
            }

            switch (toolType) {
                case FORMAT: return new VideoPlayer.VideoSource("6qX2BmWEFXE");
                case COLOR: return new VideoPlayer.VideoSource("2P86dqQ6rNE");
                case STROKE: return new VideoPlayer.VideoSource("0nH7gbhSF10");
                case HIGHLIGHT: return new VideoPlayer.VideoSource("nf73WjEHgwQ");
                case SPACING: return new VideoPlayer.VideoSource("7JaOa8X-K4M");
                case POSITION: return new VideoPlayer.VideoSource("U7qbnVnKcJA");
                case PERSPECTIVE: return new VideoPlayer.VideoSource("kNpSmPFK2yE");
                case BEND: return new VideoPlayer.VideoSource("XhUz31rUul0");
                case SHADOW: return new VideoPlayer.VideoSource("lZqfPdQZi3k");
                case GRADIENT: return new VideoPlayer.VideoSource("_Jwz1TYSew8");
                case TEXTURE: return new VideoPlayer.VideoSource("4V5LbNuj0F0");
                case STYLING: return new VideoPlayer.VideoSource("mwPbu85EI94");
                // Tools without their own video fall back to the FORMAT id.
                default: return new VideoPlayer.VideoSource("6qX2BmWEFXE");
            }
        }

        else if (overlay instanceof BitmapOverlay) {
            return new VideoPlayer.VideoSource("EPjLLnvIg08");
        }

        else {
            return new VideoPlayer.VideoSource("6qX2BmWEFXE");
        }
    }
}
