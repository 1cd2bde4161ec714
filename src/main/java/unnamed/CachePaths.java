/*
 * Builds every storage path from one root under external storage, whose folder name comes from a
 * string resource. The root is resolved on first use and cached in a static field, so later paths
 * reuse it. Only the fonts getter creates its directory; the others return plain strings. The
 * clear methods move a directory aside and delete it recursively, and the background cleaner
 * removes every file in the backgrounds folder except one.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.os.Environment;

import com.solsavex.addtext.AddTextApplication;

import java.io.File;

public class CachePaths {

    private static String root;

    /**
     * Needs the application instance and its resources to be ready on first call. The trailing
     * slash lets callers append names directly.
     */
    private static String getRootDir() {
        if (root == null) {
            File sdCard = Environment.getExternalStorageDirectory();
            root = new File(sdCard, AddTextApplication.getInstance().getResources().getString(R.string.storage_root_dir_name)).getAbsolutePath() + "/";
        }
        return root;
    }

    public static String getTmpDir() {
        return getRootDir() + ".tmp/";
    }

    public static File getFontsDir() {
        return ensureDir(getRootDir() + "Fonts/");
    }

    public static String getSystemDir() {
        return getRootDir() + ".system/ext1/";
    }

    public static String getSystemFilePath() {
        return getRootDir() + ".system/ext1/111";
    }

    public static String getSharedPicturesPath() {
        // Unlike the other paths, this one sits under the public Pictures folder, not under the
        // root.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + AddTextApplication.getInstance().getString(R.string.storage_root_shared_dir_name);
    }


    public static String getProjDir() {
        return getRootDir() + ".proj/";
    }

    public static String getBgDir() {
        return getRootDir() + ".proj/bg/";
    }

    public static String getOverlayDir() {
        return getRootDir() + ".proj/ovrl/";
    }

    public static String getProjFilePath() {
        return getRootDir() + ".proj/proj2";
    }

    public static String getRspDir() {
        return getRootDir() + ".system/gf/rspall";
    }

    public static void clearTmp() {
        renameForDeletion(getTmpDir());
    }

    public static void clearProj() {
        renameForDeletion(getProjDir());
    }

    public static void cleanBackgroundsExcept(String savePath) {
        File[] files = new File(getBgDir()).listFiles();
        if (StringUtils.isEmpty(files)) {
            return;
        }

        for (File file : files) {
            // The match is exact string equality on absolute paths, so savePath must be given in
            // that same absolute form to be kept.
            if (!file.getAbsolutePath().equals(savePath)) {
                file.delete();
            }
        }
    }

    // Moves the directory aside first so its path is free at once, then deletes the moved copy.
    private static void renameForDeletion(String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            // File drops the trailing slash, so ".tmp/" becomes a sibling in the same parent,
            // named ".tmp" followed by the current millisecond time.
            File tmp = new File(dir.getAbsolutePath() + System.currentTimeMillis());
            dir.renameTo(tmp);
            FileUtils.deleteRecursive(tmp);
        }
    }

    private static File ensureDir(String path) {
        return FileUtils.ensureDir(path);
    }
}
