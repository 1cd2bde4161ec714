/*
 * Maps integer blend-mode codes to Android PorterDuff transfer modes and to display labels, with
 * both tables using the same integer keys. getXfermode looks up the prebuilt xfermode for a code,
 * and blendModeNames gives the label for each named code, including -1, which has no xfermode.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.SparseArray;

public class BlendModes {

    /**
     * Codes 0 to 6 are appended in increasing order, so each append lands at the end of the sorted
     * key array.
     */
    private static final SparseArray<PorterDuffXfermode> xfermodes = new SparseArray<>(8);
    static {
        xfermodes.append(0, new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        xfermodes.append(1, new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        xfermodes.append(2, new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        xfermodes.append(3, new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        xfermodes.append(4, new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        xfermodes.append(5, new PorterDuffXfermode(PorterDuff.Mode.ADD));
        xfermodes.append(6, new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * SparseArray keeps keys sorted, so iterating by index gives -1, 0, 1, 2, 3, 4, 5 whatever
     * order the puts use; code 6 has an xfermode but no label here.
     */
    public static final SparseArray<String> blendModeNames = new SparseArray<String>() {{
            put(-1, "Normal");
            put(0, "Screen");
            put(1, "Multiply");
            put(3, "Darken");
            put(4, "Lighten");
            put(2, "Overlay");
            put(5, "Add");
        }};

    /**
     * An unknown code, including -1 for "Normal", returns null, so callers must handle the null.
     */
    public static PorterDuffXfermode getXfermode(int mode) {
        return xfermodes.get(mode);
    }

}
