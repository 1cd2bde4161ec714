/*
 * Scans external storage for .ttf and .otf files whose names are not already in the app's fonts
 * directory, lists them newest first, and copies the ones the user selects into that directory.
 * onViewCreated wires the views and starts ScanFontsTask, whose result fills a FontListAdapter.
 * The Add button starts CopyFontsTask, which turns the adapter's selected positions back into
 * files and copies them. When the copy ends, the editor's custom fonts are reloaded and the dialog
 * closes. The scanning and copying flags stop a second task of the same kind from starting, and
 * onDestroy cancels whichever tasks exist.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.editor.EditorActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddFontsDialogFragment extends DialogFragment {

    /**
     * Set in onViewCreated by casting getActivity(), so a host that is not an EditorActivity fails
     * there with ClassCastException; cleanUp later uses it to reload fonts.
     */
    EditorActivity activity;

    /**
     * Held as a plain AsyncTask so that both the loading view's cancel button and onDestroy can
     * cancel it.
     */
    AsyncTask<Void, Void, List<File>> scanTask;
    private CopyFontsTask copyTask;
    private FontListAdapter adapter;
    View addButton;
    /**
     * Both flags are written only on the UI thread, in onPreExecute, showFonts and setCopying.
     */
    boolean scanning;
    boolean copying;
    View loadingView;
    View emptyView;
    View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AddFragmentDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_add_fonts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Checked here rather than on every click: the cast fails once, at view creation.
        activity = (EditorActivity) getActivity();

        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new FontListAdapter();
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        loadingView = view.findViewById(R.id.loading);
        loadingView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(false) does not interrupt the scan; scanFonts checks isCancelled after
                // each top-level directory and returns what it found so far, which handleCancel
                // then shows.
                if (scanTask != null) {
                    scanTask.cancel(false);
                }
            }
        });

        addButton = view.findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCopy();
            }
        });

        progressView = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.empty);

        // A scan runs each time the view is created, so the list always reflects the storage at
        // that moment.
        startScan();
    }

    private void startCopy() {
        // execute() runs onPreExecute, and so setCopying(true), on the calling thread before it
        // returns, so a second tap while the copy runs is ignored.
        if (copying) {
            return;
        }

        // Positions index the adapter's current list and are resolved to files later, on the copy
        // thread.
        int[] selected = adapter.getSelectedPositions();
        if (selected.length == 0) {
            ToastHelper.showToast(getActivity(), activity.getString(R.string.please_select_the_font_styles));
            return;
        }
        AnalyticsEvents.logUserFontAdd(selected.length);
        copyTask = new CopyFontsTask(selected);
        copyTask.execute();
    }

    private void startScan() {
        // scanning becomes true inside execute() through onPreExecute, so a repeated call returns
        // here.
        if (scanning) {
            return;
        }

        scanTask = new ScanFontsTask();
        scanTask.execute();
    }

    /**
     * Prefers the canonical path and falls back to the absolute path, logging the error, when
     * resolving it throws; a "/" is appended when missing, so ".../fonts" becomes ".../fonts/".
     */
    private String getFontsPath() {
        String fontsPath = "";
        try {
            fontsPath = CachePaths.getFontsDir().getCanonicalPath();
        } catch (IOException ioe) {
            fontsPath = CachePaths.getFontsDir().getAbsolutePath();
            ExceptionLogger.logException("AddFontsDialogFragment.getFontsPath()", ioe);
        }
        if (!fontsPath.endsWith("/")) {
            fontsPath += "/";
        }

        return fontsPath;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(false) lets each background loop end at its next isCancelled check rather than
        // interrupting a file operation.
        if (scanTask != null) {
            scanTask.cancel(false);
        }
        if (copyTask != null) {
            copyTask.cancel(false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    class ScanFontsTask extends AsyncTask<Void, Void, List<File>> {
        /**
         * Set in onPreExecute and read in handleResult to time the search.
         */
        long startTime;

        private ScanFontsTask() {
        }

        @Override
        protected List<File> doInBackground(Void... params) {
            return scanFonts(params);
        }

        @Override
        protected void onCancelled(List<File> result) {
            handleCancel(result);
        }

        @Override
        protected void onPostExecute(List<File> result) {
            handleResult(result);
        }

        /**
         * Runs on the UI thread before scanFonts, so the loading view is visible for the whole
         * search.
         */
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            startTime = System.nanoTime();
            scanning = true;
        }

        protected List<File> scanFonts(Void... params) {
            // Holds plain directory names, not paths: the filter below compares them only against
            // entries directly under the external storage root, so deeper folders with these names
            // are still scanned.
            final Set<String> ignoredDirectories = new HashSet<>();
            ignoredDirectories.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getName());
            ignoredDirectories.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getName());
            ignoredDirectories.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getName());
            ignoredDirectories.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getName());
            ignoredDirectories.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getName());
            ignoredDirectories.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getName());
            ignoredDirectories.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getName());
            ignoredDirectories.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getName());
            ignoredDirectories.add(getResources().getString(R.string.stickers_default_folder));

            // Drops ignored names and dot-prefixed entries; every other top-level entry is handed
            // to findFiles.
            File[] directoriesToScan = Environment.getExternalStorageDirectory().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File directory, String name) {
                    if (ignoredDirectories.contains(name)) {
                        return false;
                    }
                    if (name.startsWith(".")) {
                        return false;
                    }
                    return true;
                }
            });

            // Names of fonts already copied; findFiles receives them as a set of names to leave
            // out of the results.
            String[] excludeFontPaths = CachePaths.getFontsDir().list(new FilenameFilter() {
                @Override
                public boolean accept(File directory, String fileName) {
                    return fileName.toLowerCase().endsWith(".ttf") || fileName.toLowerCase().endsWith(".otf");
                }
            }); // null result checked below

            // File.list and listFiles return null when the directory is missing or unreadable; the
            // scan then yields null, which showFonts treats like an empty result.
            if (excludeFontPaths == null || directoriesToScan == null) {
                return null;
            }

            Set<String> excludeFontPathsSet = new HashSet<>();
            Collections.addAll(excludeFontPathsSet, excludeFontPaths);

            ArrayList<File> files = new ArrayList<>();
            // After each top-level directory the scan stops early if the activity is gone or the
            // task was cancelled, returning the partial list unsorted.
            for (File directory : directoriesToScan) {
                FileUtils.findFiles(directory, ".ttf", ".otf", files, excludeFontPathsSet);

                if (getActivity() == null || getActivity().isFinishing()) {
                    return files;
                }
                if (isCancelled()) {
                    return files;
                }
            }

            // Newest first: for lastModified values 100 and 200, compare(100, 200) returns 1, so
            // the file stamped 200 comes first.
            Collections.sort(files, new Comparator() {
                public int compare(Object o, Object o2) {
                    return compareModified((File) o, (File) o2);
                }

                public int compareModified(File file1, File file2) {
                    return (file1.lastModified() < file2.lastModified() ? 1 : (file1.lastModified() == file2.lastModified() ? 0 : -1));
                }
            });
            return files;
        }

        protected void handleCancel(List<File> result) {
            Logger.debug("deleteme", "onCancelled result=" + (result != null ? result.size() : result));
            // When the activity is gone the views are left alone, and scanning stays true.
            if (getActivity() == null || getActivity().isFinishing()) {
                Logger.debug("deleteme", "getActivity()=" + getActivity());
                return;
            }

            // a cancelled scan shows its partial result like a finished one
            showFonts(result);
        }

        protected void handleResult(List<File> result) {
            showFonts(result);
            // Nanoseconds to seconds, rounded: 2,600,000,000 ns gives 2.6, which is logged as 3.
            double elapsed = System.nanoTime() - startTime;
            elapsed = elapsed / 1000000000d;
            // A null result is logged as zero fonts found.
            AnalyticsEvents.logUserFontSearch((int) Math.round(elapsed), result != null ? result.size() : 0);
        }

        private void showFonts(List<File> result) {
            // An empty result clears the list, shows the empty view and hides Add; otherwise Add
            // is shown beside the list.
            if (StringUtils.isEmpty(result)) {
                adapter.clearItems();
                emptyView.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            } else {
                adapter.setItems(result);
                addButton.setVisibility(View.VISIBLE);
            }

            loadingView.setVisibility(View.GONE);
            // Cleared on both the finish and the cancel path, so a new scan can start.
            scanning = false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    class CopyFontsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Adapter positions captured when Add was tapped.
         */
        private int[] fontIndices;

        public CopyFontsTask(int[] fontIndices) {
            this.fontIndices = fontIndices;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return copyFonts(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDone(result);
        }

        @Override
        protected void onPreExecute() {
            setCopying(true);
        }

        protected Void copyFonts(Void... params) {
            // The mkdirs result is not checked; if the directory cannot be made, each copy fails
            // and is logged on its own.
            String fontsPath = getFontsPath();
            File destDir = new File(fontsPath);
            destDir.mkdirs();

            for (int fontIndex : fontIndices) {
                // The file is looked up in the adapter by the position captured at tap time, and
                // the copy keeps the source file's name.
                File fontFileToCopy = adapter.getItem(fontIndex);
                File dstFile = new File(fontsPath, fontFileToCopy.getName());
                try {
                    FileUtils.copyFile(fontFileToCopy, dstFile);
                } catch (IOException ioe) {
                    ExceptionLogger.logException("AddFontsAsyncTask copyFile(fontFileToCopy, dstFile)", ioe);
                }

                // Stopping here keeps the files copied so far; cleanUp still reloads them when the
                // task ends normally or through onCancelled.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return null;
                }
                if (isCancelled()) {
                    return null;
                }
            }

            return null;
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel(), so both endings go through
         * cleanUp.
         */
        protected void onCancelled() {
            cleanUp();
        }

        protected void onDone(Void result) {
            cleanUp();
        }

        /**
         * Reloads fonts even after a partial copy so files already copied are picked up. With the
         * activity finishing or destroyed (as on rotation) there is nothing to reload or dismiss.
         */
        private void cleanUp() {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            activity.getToolHub().getTextTools().refreshCustomFonts();
            // Reached only while the activity is alive, so the copying flag and the progress view
            // stay as they are when it is finishing.
            setCopying(false);
            // The copy can end after the activity saved its state (Home pressed), which dismiss() refuses.
            AddFontsDialogFragment.this.dismissAllowingStateLoss();
        }

        /**
         * Swaps the Add button for the progress view while copying, and updates the flag that
         * startCopy checks.
         */
        void setCopying(boolean copying) {
            AddFontsDialogFragment.this.copying = copying;
            addButton.setVisibility(copying ? View.GONE : View.VISIBLE);
            progressView.setVisibility(copying ? View.VISIBLE : View.GONE);
        }
    }
}
