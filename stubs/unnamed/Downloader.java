/*
 * Hands out one shared downloader whose requests copy a file on a new thread, so callbacks set
 * after to() is called are still heard if they are in place when the posted result runs. A missing
 * source file reaches the error callback as a FileNotFoundException, and a request with no
 * callbacks set reports nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.solsavex.addtext.AddTextApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the cloud-storage download client (a Firebase Storage file download). A request
 * copies the asked path from a local folder: the system property "downloader.dir", by default
 * "downloads" under the app's files dir. The copy starts with to(File) on a background thread;
 * the callbacks run on the main thread.
 */
public class Downloader {
    private static Downloader instance;

    public static synchronized Downloader getInstance() {
        if (instance == null) instance = new Downloader();
        return instance;
    }

    public Request newRequest() {
        return new Request();
    }

    private static File getSourceDir() {
        String dir = System.getProperty("downloader.dir");
        if (dir != null) return new File(dir);
        return new File(AddTextApplication.getInstance().getFilesDir(), "downloads");
    }

    public static class Request {
        private String path;
        private SuccessCallback<DownloadResponse.DownloadPayload> successCallback;
        private ErrorCallback errorCallback;

        public Request fromPath(String path) {
            this.path = path;
            return this;
        }

        public Request to(final File target) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Exception error = null;
                    try {
                        copy(new File(getSourceDir(), path), target);
                    } catch (Exception e) {
                        error = e;
                    }
                    final Exception result = error;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                if (errorCallback != null) errorCallback.onError(result);
                            } else if (successCallback != null) {
                                successCallback.onSuccess(new DownloadResponse.DownloadPayload());
                            }
                        }
                    });
                }
            }, "downloader").start();
            return this;
        }

        public Request onSuccess(SuccessCallback<DownloadResponse.DownloadPayload> callback) {
            this.successCallback = callback;
            return this;
        }

        public Request onError(ErrorCallback callback) {
            this.errorCallback = callback;
            return this;
        }

        private static void copy(File source, File target) throws Exception {
            if (!source.isFile()) throw new FileNotFoundException("Object does not exist at location: " + source);
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
