/*
 * Pairs a bitmap with the disk path it can be reloaded from, so only the path needs to travel in a
 * Parcel. create writes the given bitmap to the path in the background, while load and the Parcel
 * constructor read it back synchronously. Every getter except getFilePath reloads from the path
 * whenever the bitmap is missing or recycled. A failed load is only logged and leaves the bitmap
 * null.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * Class that keeps bitmap bundle with its filepath (on disk).
 */
public class FileBackedBitmap implements Parcelable {
    protected String filePath;
    protected Bitmap bitmap;

    protected FileBackedBitmap() { }

    public static FileBackedBitmap create(Bitmap bitmap, String filePath) {
        FileBackedBitmap file = new FileBackedBitmap();
        file.bitmap = bitmap;
        file.filePath = filePath;
        // The write runs on an AsyncTask, so the file may not exist yet when this method returns.
        file.saveAsync();
        return file;
    }

    public static FileBackedBitmap load(String filePath) throws IOException {
        FileBackedBitmap file = new FileBackedBitmap();
        file.filePath = filePath;
        file.bitmap = BitmapLoader.loadBitmap(filePath);
        return file;
    }

    protected FileBackedBitmap(Parcel in) {
        filePath = in.readString();
        try {
            // On failure the bitmap stays null; later getters retry through ensureBitmapLoaded.
            bitmap = BitmapLoader.loadBitmap(filePath);
        } catch (IOException e) {
            ExceptionLogger.logException("FileBackedBitmap(Parcel in)", e);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public Bitmap getBitmap() {
        ensureBitmapLoaded();
        return bitmap;
    }

    public int getWidth() {
        ensureBitmapLoaded();
        // A failed reload leaves bitmap null, so width and height then report 0.
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getWidth();
    }

    public int getHeight() {
        ensureBitmapLoaded();
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getHeight();
    }

    private void ensureBitmapLoaded() {
    // Reloads both when nothing was loaded and after delete or any other caller recycled the
    // bitmap.
    if  (bitmap == null || bitmap.isRecycled()) {
            try {
                bitmap = BitmapLoader.loadBitmap(filePath);
            } catch (IOException e) {
                ExceptionLogger.logException("FileBackedBitmap.ensureBitmapIsLoaded()", e);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    protected void saveAsync() {
        // The anonymous task reads this object's fields, so the object stays reachable until the
        // write finishes.
        AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                BitmapLoader.saveBitmap(bitmap, filePath);
                return null;
            }
        };
        task.execute();
    }

    public boolean isEmpty() {
        // Unlike the getters, this does not reload, so a recycled bitmap counts as empty even when
        // its file could be read.
        return bitmap == null || bitmap.isRecycled() || bitmap.getWidth()==0 || bitmap.getHeight()==0;
    }

    public  void delete() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        try {
            FileUtils.deleteFile(filePath, false);
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the path is written; the receiving side reloads the pixels from disk.
        dest.writeString(filePath);
    }

    public static final Creator<FileBackedBitmap> CREATOR = new Creator<FileBackedBitmap>() {
        @Override
        public FileBackedBitmap createFromParcel(Parcel in) {
            return new FileBackedBitmap(in);
        }

        @Override
        public FileBackedBitmap[] newArray(int size) {
            return new FileBackedBitmap[size];
        }
    };
}
