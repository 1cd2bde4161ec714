package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes, scales, saves and locates pictures.
 */
public class BitmapLoader {

    /**
     * Decodes the file with the largest power-of-two sampling that keeps at least maxPixels
     * pixels, scales it down to at most maxPixels and rotates it by the given degrees.
     *
     * @return the bitmap, or null when the file can't be decoded
     */
    public static Bitmap decodeFile(String path, int maxPixels, int rotation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        while ((long) (options.outWidth / (sampleSize * 2)) * (options.outHeight / (sampleSize * 2)) >= maxPixels) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        Dimensions size = fitToMaxPixels(new Dimensions(bitmap.getWidth(), bitmap.getHeight()), maxPixels);
        Matrix matrix = new Matrix();
        matrix.postScale((float) size.width / bitmap.getWidth(), (float) size.height / bitmap.getHeight());
        matrix.postRotate(rotation);
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
            }
            bitmap = transformed;
        }
        return bitmap;
    }

    /**
     * Decodes the whole file.
     *
     * @throws IOException when the file can't be decoded
     */
    public static Bitmap loadBitmap(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Can't decode bitmap: " + path);
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG (which keeps transparency), creating the parent directories.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            ExceptionLogger.logException("BitmapLoader.saveBitmap() " + path, e);
            return false;
        }
    }

    /**
     * Writes the bitmap to directory/fileName in the given format and quality.
     *
     * @param scanMedia also hand the file to the media scanner, so the gallery shows it
     * @return the written file, or null on failure
     */
    public static File saveBitmap(String directory, String fileName, Bitmap bitmap, Bitmap.CompressFormat format,
                                  int quality, Context context, boolean scanMedia) {
        File file = new File(FileUtils.ensureDir(directory), fileName);
        try {
            OutputStream out = new FileOutputStream(file);
            boolean written;
            try {
                written = bitmap.compress(format, quality, out);
            } finally {
                out.close();
            }
            if (!written) {
                file.delete();
                return null;
            }
        } catch (IOException e) {
            ExceptionLogger.logException("BitmapLoader.saveBitmap() " + file, e);
            file.delete();
            return null;
        }
        if (scanMedia && context != null) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
        }
        return file;
    }

    /**
     * The largest size of the same aspect ratio with at most maxPixels pixels; a size that
     * already fits is returned as is.
     */
    public static Dimensions fitToMaxPixels(Dimensions size, int maxPixels) {
        if ((long) size.width * size.height <= maxPixels) {
            return size;
        }
        double scale = Math.sqrt((double) maxPixels / ((double) size.width * size.height));
        return new Dimensions(Math.max(1, (int) (size.width * scale)), Math.max(1, (int) (size.height * scale)));
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A copy whose longer side is maxSide, or the bitmap itself when it is not larger.
     */
    public static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The file path behind a file or media Uri, or null when there is no readable file.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column != -1) {
                        path = cursor.getString(column);
                    }
                }
            } catch (Exception e) {
                // Providers without a DATA column; the caller copies the content instead.
                path = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (path == null || !new File(path).canRead()) {
            return null;
        }
        return path;
    }

    /**
     * Copies the content behind the Uri into a new file in dir.
     *
     * @return the path of the copy, or null on failure
     */
    public static String copyUriToDir(Context context, Uri uri, String dir) {
        File target = new File(FileUtils.ensureDir(dir), System.currentTimeMillis() + "_" + getDisplayName(context, uri));
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    FileUtils.copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            ExceptionLogger.logException("BitmapLoader.copyUriToDir() " + uri, e);
            target.delete();
            return null;
        }
        return target.length() > 0 ? target.getAbsolutePath() : null;
    }

    private static String getDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name != null) {
                    return new File(name).getName();
                }
            }
        } catch (Exception e) {
            // no name; the default below is used
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "image";
    }

    /**
     * The readable path of the picture a pick result points at, copied into dir when it has no
     * file of its own.
     *
     * @return the path, or null when the result holds no readable picture
     */
    public static String copyResultToDir(Activity activity, Intent data, String dir) {
        if (data == null || data.getData() == null) {
            return null;
        }
        Uri uri = data.getData();
        String path = getPathFromUri(uri, activity);
        if (path == null) {
            path = copyUriToDir(activity, uri, dir);
        }
        return path;
    }

    /**
     * The photo of a camera result: the target file the camera wrote to, else the picture the
     * result points at, copied next to the target.
     */
    public static String readFromIntent(Activity activity, Intent data, File target) {
        if (target.exists() && target.length() > 0) {
            return target.getAbsolutePath();
        }
        return copyResultToDir(activity, data, target.getParent());
    }
}
