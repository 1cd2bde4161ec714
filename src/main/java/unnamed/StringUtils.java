package unnamed;

import java.util.Collection;

/**
 * Small null-safe helpers for strings, arrays and collections.
 */
public class StringUtils {

    public static final String LINE_BREAK = "\n";

    /**
     * Text drawn on a single line (curved text) shows each line break as a space.
     */
    public static final String SPACE_MARKER = LINE_BREAK;

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Lines as separated by line breaks, e.g. "a\nb" gives 2 and "" gives 1.
     */
    public static int countLines(String text) {
        if (text == null) {
            return 0;
        }
        int lines = 1;
        int index = text.indexOf(LINE_BREAK);
        while (index != -1) {
            lines++;
            index = text.indexOf(LINE_BREAK, index + LINE_BREAK.length());
        }
        return lines;
    }
}
