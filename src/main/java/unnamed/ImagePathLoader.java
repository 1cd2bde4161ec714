/*
 * Queries the device's external image store for file paths, newest modified first, and fills an
 * image adapter with the paths that exist on disk. The loader framework calls onCreateLoader to
 * build the query and onLoadFinished with the resulting cursor. handleCursor then clears the
 * adapter and starts a background task that reads the paths and adds them to the adapter on the
 * main thread. Only one task is tracked: each new cursor, or cancelLoad, cancels the previous task
 * so its results are dropped.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class ImagePathLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    final ImageAdapter adapter;

    Context context;

    /**
     * When non-null, this filter is wrapped in % wildcards for a LIKE match; when null, every
     * image row is queried.
     */
    private String pathFilter;

    AsyncTask<Void, Void, ArrayList<String>> loadTask;

    public ImagePathLoader(Context context, ImageAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String[] imagesColumns = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.DATE_MODIFIED
        };

        // optionally restrict to images whose path contains the filter
        String imageFilter = pathFilter != null
                ? MediaStore.Images.Media.DATA + " LIKE ?"
                : null;
        // For example, a filter of "DCIM" becomes the argument "%DCIM%", which matches any path
        // containing DCIM.
        String[] imageFilterArgs = pathFilter != null
                ? new String[]{"%" + pathFilter + "%"}
                : null;
        return new CursorLoader(context,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imagesColumns, imageFilter, imageFilterArgs,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        handleCursor(cursorLoader, cursor);
    }

    @SuppressLint("StaticFieldLeak")
    public void handleCursor(Loader<Cursor> cursorLoader, final Cursor cursor) {
        // don't run the task if the cursor is closed
        if (cursor == null || cursor.isClosed()) return;

        // The column index and row count are read on the calling thread before the task starts;
        // the task then reuses them.
        final int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        final int count = cursor.getCount();
        // cancel any previous task
        if (loadTask != null) loadTask.cancel(true);
        // The adapter is emptied at once, so old paths disappear while the new list loads.
        adapter.clearItems();
        loadTask = new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> paths = new ArrayList<>(count);
                // Rows are visited in cursor order, so the newest-first sort of the query carries
                // through to the adapter.
                for (int i = 0; i < count; i++) {
                    try {
                        if (isCancelled()) return null;
                        // stop early and deliver what was collected so far
                        if (cursor.isClosed()) break;
                        cursor.moveToPosition(i);
                        final String path = cursor.getString(dataColumn);
                        // Rows whose path is null, has no slash, or names a file that no longer
                        // exists are skipped.
                        if (path != null && path.contains("/") && new File(path).exists()) {
                            if (isCancelled()) return null;
                            paths.add(path);
                        }
                    } catch (RuntimeException ex) {
                        // A runtime failure, such as the cursor closing between the check and the
                        // read, is logged and ends the loop; the paths collected so far are still
                        // returned.
                        ExceptionLogger.logException(ex);
                        break;
                    }
                }
                // A null result marks a cancelled run.
                return isCancelled() ? null : paths;
            }

            @Override
            protected void onPostExecute(ArrayList<String> paths) {
                deliverPaths(paths);
            }

            protected void deliverPaths(ArrayList<String> paths) {
                // This check keeps a cancelled run's result from being added to the adapter.
                if (isCancelled()) return;
                adapter.addItems(paths);
            }
        };
        loadTask.execute();

    }

    public void cancelLoad() {
        if (loadTask != null) loadTask.cancel(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
