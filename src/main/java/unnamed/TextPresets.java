/*
 * Builds sample text overlays, each with fixed text, a style, and an asset font picked by index
 * from AssetFontNames.names. Each method creates a fresh style and applies the font, fill color
 * and other attributes as ranges from 0 to text.length(), so they cover the whole text. It then
 * selects the editor tool that the preset shows off and wraps the text and style in a new
 * TextOverlay; a few presets then set the overlay's rotation, visibility or handle mode. Several
 * colors are taken by index from color-array resources, which requires the application instance to
 * exist and each array to be long enough for its index.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.text.Layout;

import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.overlay.TextOverlayStyle;

public class TextPresets {

    public static TextOverlay helloPreset() {
        final TextOverlayStyle style = new TextOverlayStyle();
        final String text = "Hello";
        final String assetName = AssetFontNames.names[1];
        // The range end is exclusive, so 0 to 5 covers every character of "Hello".
        style.getFontInfo().addRange(FontDescriptor.createAssetsFont(assetName),
                0, text.length());
        style.getFillColor().addRange(0xFFFF00, 0, text.length());
        style.setStrokeWidthPercent(50);
        style.getStrokeColor().addRange(0xEF9A9A, 0, text.length());
        // The stroke width and stroke color are set alongside the STROKE tool that this preset
        // selects.
        style.setCurrentTool(EditorToolType.STROKE);
        return new TextOverlay(text, style);
    }

    public static TextOverlay bestFriendsPreset() {
        final TextOverlayStyle style = new TextOverlayStyle();
        final String text = "Best Friends";
        style.getFillColor().addRange(
                AddTextApplication.getInstance().getResources()
                        .getIntArray(R.array.onethird_to_full_colors)[20],
                0, text.length());
        String assetName = AssetFontNames.names[14];
        style.getFontInfo().addRange(FontDescriptor.createAssetsFont(assetName),
                0, text.length());
        // The bend amount is set alongside the BEND tool that this preset selects.
        style.setCurrentTool(EditorToolType.BEND);
        style.setBendProgress(25);
        return new TextOverlay(text, style);
    }

    public static TextOverlay happyBirthdayPreset() {
        final TextOverlayStyle style = new TextOverlayStyle();
        // The newline splits the text into two lines, which the centered alignment lines up on
        // each other; the range length of 14 includes the newline.
        final String text = "Happy\nBirthday";
        style.setLayoutAlign(Layout.Alignment.ALIGN_CENTER);
        style.getFillColor().addRange(
                AddTextApplication.getInstance().getResources().getIntArray(R.array.half_colors)[62],
                0, text.length());
        String assetName = AssetFontNames.names[8];
        style.getFontInfo().addRange(FontDescriptor.createAssetsFont(assetName),
                0, text.length());
        // The letter and line spacing values go with the SPACING tool selected below.
        style.setLetterSpace(5);
        style.setLineSpace(50);
        style.setCurrentTool(EditorToolType.SPACING);
        return new TextOverlay(text, style);
    }

    public static TextOverlay loveYouPreset() {
        final TextOverlayStyle style = new TextOverlayStyle();
        final String text = "Love You";
        style.getFillColor().addRange(AddTextApplication.getInstance().getResources()
                .getIntArray(R.array.half_colors)[224], 0, text.length());
        String assetName = AssetFontNames.names[2];
        style.getFontInfo().addRange(FontDescriptor.createAssetsFont(assetName),
                0, text.length());
        style.setFillStrokeWidthPercent(1);
        style.setCurrentTool(EditorToolType.PERSPECTIVE);
        final TextOverlay overlay = new TextOverlay(text, style);
        // Visibility and handle mode are set on the overlay itself, not on the style.
        overlay.setVisible(true);
        overlay.setHandleMode(1);
        return overlay;
    }

    public static TextOverlay enjoyPreset() {
        final TextOverlayStyle style = new TextOverlayStyle();
        final String text = "Enjoy";
        style.getFontInfo().addRange(FontDescriptor.createAssetsFont(AssetFontNames.names[15]),
                0, text.length());
        style.setFillStrokeWidthPercent(20);
        style.setHasGradient(true);
        // Both gradient ends come from the same array, at indices 7 and 33; each call loads the
        // array again.
        style.setGradientStartColor(AddTextApplication.getInstance().getResources()
                .getIntArray(R.array.onethird_to_full_colors)[7]);
        style.setGradientEndColor(AddTextApplication.getInstance().getResources()
                .getIntArray(R.array.onethird_to_full_colors)[33]);
        style.setCurrentTool(EditorToolType.GRADIENT);
        return new TextOverlay(text, style);
    }

    public static TextOverlay thankYouPreset() {
        final TextOverlayStyle style = new TextOverlayStyle();
        final String text = "Thank You";
        String assetName = AssetFontNames.names[9];
        style.getFontInfo().addRange(FontDescriptor.createAssetsFont(assetName),
                0, text.length());
        style.getFillColor().addRange(AddTextApplication.getInstance().getResources()
                .getIntArray(R.array.half_colors)[177], 0, text.length());

        // Underline and italic ranges take only bounds, with no value, unlike the color and font
        // ranges.
        style.getUnderline().addRange(0, text.length());
        style.setCurrentTool(EditorToolType.FORMAT);
        final TextOverlay overlay = new TextOverlay(text, style);
        // This preset turns the overlay by -45 through its preset rotation, while the style stays
        // unrotated.
        overlay.setPresetRotation(-45);
        return overlay;
    }

    public static TextOverlay welcomePreset() {
        final TextOverlayStyle style = new TextOverlayStyle();
        final String text = "WELCOME";
        style.getFillColor().addRange(
                AddTextApplication.getInstance().getResources().getIntArray(R.array.half_colors)[106],
                0, text.length());
        String assetName = AssetFontNames.names[6];
        style.getFontInfo().addRange(FontDescriptor.createAssetsFont(assetName), 0, text.length());
        style.getItalic().addRange(0, text.length());
        style.setCurrentTool(EditorToolType.FORMAT);
        return new TextOverlay(text, style);
    }

    public static TextOverlay greetingsFromPreset() {
        final TextOverlayStyle style = new TextOverlayStyle();
        final String text = "Greetings From";
        style.getFillColor().addRange(
                AddTextApplication.getInstance().getResources().getIntArray(R.array.half_colors)[135],
                0, text.length());
        String assetName = AssetFontNames.names[5];
        style.getFontInfo().addRange(FontDescriptor.createAssetsFont(assetName),
                0, text.length());
        style.setFillStrokeWidthPercent(25);
        style.setCurrentTool(EditorToolType.FORMAT);
        final TextOverlay overlay = new TextOverlay(text, style);
        overlay.setPresetRotation(30);
        return overlay;
    }

    public static TextOverlay goodLuckPreset() {
        final TextOverlayStyle style = new TextOverlayStyle();
        // The seven spaces after the newline shift "Luck" right by literal characters, and the
        // ranges cover all 16 characters, spaces included.
        final String text = "Good\n       Luck";
        String assetName = AssetFontNames.names[16];
        style.getFontInfo().addRange(FontDescriptor.createAssetsFont(assetName),
                0, text.length());
        style.getFillColor().addRange(AddTextApplication.getInstance().getResources()
                .getIntArray(R.array.half_colors)[105], 0, text.length());
        style.setFillStrokeWidthPercent(20);
        // The shadow is switched on alongside the SHADOW tool that this preset selects.
        style.setHasShadow(true);
        style.setCurrentTool(EditorToolType.SHADOW);
        return new TextOverlay(text, style);
    }

}
