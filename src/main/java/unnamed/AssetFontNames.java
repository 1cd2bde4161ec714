package unnamed;

/**
 * Asset paths of the bundled fonts, in the order the standard font list shows them. "default"
 * stands for Typeface.DEFAULT. TextPresets picks fonts by index here, up to index 16.
 */
public class AssetFontNames {
    public static final String[] names = {
            "default",
            "fonts/DejaVuSans.ttf",
            "fonts/DejaVuSans-Bold.ttf",
            "fonts/DejaVuSans-Oblique.ttf",
            "fonts/DejaVuSans-BoldOblique.ttf",
            "fonts/DejaVuSans-ExtraLight.ttf",
            "fonts/DejaVuSansCondensed.ttf",
            "fonts/DejaVuSansCondensed-Bold.ttf",
            "fonts/DejaVuSansCondensed-Oblique.ttf",
            "fonts/DejaVuSansMono.ttf",
            "fonts/DejaVuSansMono-Bold.ttf",
            "fonts/DejaVuSerif.ttf",
            "fonts/DejaVuSerif-Bold.ttf",
            "fonts/DejaVuSerif-Italic.ttf",
            "fonts/DejaVuSerif-BoldItalic.ttf",
            "fonts/DejaVuSerifCondensed-Italic.ttf",
            "fonts/DejaVuSerifCondensed-BoldItalic.ttf",
    };
}
