package unnamed;

/**
 * Tells whether a text holds characters (emoji and other colour-font symbols) that the system
 * cannot draw at the overlay's large base text size, so the text must be drawn into a bitmap cache.
 */
public class TextCheck {

    public static boolean requiresBitmap(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint)
                    || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                    || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                    || codePoint == 0xFE0F || codePoint == 0x200D) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
