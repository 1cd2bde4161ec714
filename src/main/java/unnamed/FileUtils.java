/*
 * Static helpers used in place of instances: deleting and creating paths, reading and writing
 * UTF-8 text, copying streams and files, unpacking a zip beside itself, finding files by
 * extension, reading the EXIF rotation and reporting free storage. Stream copying goes through
 * copy, which readText, copyFile and extract all share. Each method that opens a stream closes it
 * in a finally block, while copy leaves closing to its caller. Failures are handled differently
 * per method: some throw IOException, extract logs it, getExifRotation swallows it and answers 0.
 */
package unnamed;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File and storage helpers.
 */
public class FileUtils {

    private static final String UTF_8 = "UTF-8";

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteRecursive(File file) {
        // Children are deleted first because File.delete fails on a directory that still has
        // content.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null when the directory cannot be read, so the walk then just tries
            // to delete the directory itself.
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /**
     * @param recursive also delete the content when the path is a directory
     * @return true if nothing is left at the path
     */
    public static boolean deleteFile(String path, boolean recursive) {
        File file = new File(path);
        if (recursive) {
            deleteRecursive(file);
        } else {
            file.delete();
        }
        // The result comes from checking the path afterwards, not from delete, so a path that
        // never existed also gives true.
        return !file.exists();
    }

    /**
     * Creates the directory (and its parents) if it does not exist yet.
     */
    public static File ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Writes the text as UTF-8, creating the parent directories; an existing file is replaced.
     */
    public static void writeText(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing file, which is how the old content is replaced.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), UTF_8);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    public static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The whole stream is buffered in memory before decoding, so this suits small text
            // files only.
            return new String(readAll(in), UTF_8);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads up to 8192 bytes at a time until read returns -1; neither stream is closed here,
        // which lets extract copy one zip entry at a time from an open ZipInputStream.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        // The nested try makes sure the source is closed even when the destination cannot be
        // opened.
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Unpacks a zip archive into the directory that holds it. Entries keep only their file name.
     */
    public static void extract(File archive) {
        File dir = archive.getParentFile();
        try {
            ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)));
            try {
                ZipEntry entry;
                // For a ZipInputStream, copy's read returns -1 at the end of the current entry, so
                // each loop pass copies exactly one entry.
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // Only the last path part is kept, so "a/b/x.png" becomes x.png in the
                    // archive's directory, and entries with the same file name overwrite each
                    // other in order.
                    File target = new File(dir, new File(entry.getName()).getName());
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(zip, out);
                    } finally {
                        out.close();
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            ExceptionLogger.logException("FileUtils.extract() " + archive, e);
        }
    }

    /**
     * Collects, under dir and its subdirectories, the files ending with either extension
     * (ignoring case) whose names are not in excludeNames.
     */
    public static void findFiles(File dir, String extension1, String extension2, ArrayList<File> out,
                                 Set<String> excludeNames) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Extensions are lowercased once per call. For example "Photo.JPG" matches ".jpg", but the
        // exclusion check still compares the name in its original case.
        String ext1 = extension1.toLowerCase();
        String ext2 = extension2.toLowerCase();
        for (File file : files) {
            if (file.isDirectory()) {
                findFiles(file, extension1, extension2, out, excludeNames);
            } else {
                String name = file.getName().toLowerCase();
                if ((name.endsWith(ext1) || name.endsWith(ext2)) && !excludeNames.contains(file.getName())) {
                    out.add(file);
                }
            }
        }
    }

    /**
     * The rotation in degrees (0, 90, 180 or 270) that the EXIF orientation of the image asks for.
     */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Every other value, including the mirrored orientations and a missing tag, counts
                // as no rotation.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is treated as unrotated rather than as an error.
            return 0;
        }
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free MB on the partition of the app's data.
     */
    public static long getAppDataMb(Context context) {
        // Integer division truncates: for example, 1,572,864 free bytes give 1 MB.
        return new StatFs(context.getFilesDir().getAbsolutePath()).getAvailableBytes() / (1024 * 1024);
    }

    /**
     * Free MB on the external storage, or -1 when it is not mounted.
     */
    public static long getSdCardMb() {
        if (!isSdCardAvailable()) {
            // -1 marks unmounted storage, distinct from a mounted card with 0 MB free.
            return -1;
        }
        return new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()).getAvailableBytes() / (1024 * 1024);
    }

    public static String getPhoneStorageInfo(Context context) {
        return getStorageInfo(context.getFilesDir());
    }

    public static String getSdCardInfo() {
        if (!isSdCardAvailable()) {
            return "not available";
        }
        return getStorageInfo(Environment.getExternalStorageDirectory());
    }

    private static String getStorageInfo(File path) {
        StatFs stat = new StatFs(path.getAbsolutePath());
        // Both figures are truncated to whole MB the same way as getAppDataMb.
        return "free " + stat.getAvailableBytes() / (1024 * 1024) + " MB of "
                + stat.getTotalBytes() / (1024 * 1024) + " MB";
    }
}
