/*
 * Persists the editor project as JSON in a single file at CachePaths.getProjFilePath(): the
 * background file path plus a list of overlay project data. Saves run in an AsyncTask and can be
 * throttled by the time of the last successful write, held in lastSaveNanos. Restore reads the
 * file back, rebuilds OverlayItems and hands them with the background path to
 * EditorState.loadSession.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solsavex.addtext.overlay.AbstractOverlayProjData;
import com.solsavex.addtext.ui.editor.project.OverlayProjDataDeserializer;

import java.io.File;
import java.util.ArrayList;

/**
 * Save and restore current project state.
 */
public class ProjectStateStore {

    /**
     * nanoTime of the last successful write, set on the background thread by writeState and read
     * by shouldSave.
     */
    private static long lastSaveNanos;

    // Asynchronously write state to storage throttled to persist only if
    // minWaitTimeSeconds seconds elapsed since previous persist (1 always persists).
    @SuppressLint("StaticFieldLeak")
    public static synchronized void saveStateThrottled(final EditorState state, int minWaitTimeSeconds) {
        // Example: with minWaitTimeSeconds 5 and the last write 3.2 s ago, 3.2 > 5 is false, so
        // nothing is written.
        if (!shouldSave(minWaitTimeSeconds)) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // lastSaveNanos moves only when this write finishes, so throttled calls that
                // arrive before then are all measured against the previous write.
                writeState(state);
                return null;
            }
        }.execute();
    }

    // Asynchronously write state to storage.
    public static synchronized void saveState(EditorState state) {
        // The value 1 bypasses the time check, so this always starts a write.
        saveStateThrottled(state, 1);
    }

    public static boolean stateFileExists() {
        return new File(CachePaths.getProjFilePath()).exists();
    }

    private static boolean shouldSave(int minWaitTimeSeconds) {
        if (minWaitTimeSeconds == 1) {
            return true; // skip elapsed time calculation
        }
        // Nanoseconds to seconds: 3,200,000,000 ns gives 3.2.
        double elapsedSeconds = (System.nanoTime() - ProjectStateStore.lastSaveNanos) / 1E9;
        return (elapsedSeconds > minWaitTimeSeconds);
    }

    // Serialize current state to storage in json format.
    private static void writeState(EditorState state) {
        try {
            // Special float values such as NaN and Infinity are written instead of being rejected,
            // as Gson does by default, and Matrix gets its own adapter.
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().registerTypeAdapter(Matrix.class, new MatrixTypeAdapter()).create();
            JsonElement overlaysJson = gson.toJsonTree(collectOverlays(state));
            JsonObject jsonObject = new JsonObject();
            // Resulting shape: {"background": path, "overlays": [ ... ]}.
            jsonObject.addProperty("background", state.getBackgroundSource().getFilePath());
            jsonObject.add("overlays", overlaysJson);
            String jsonStr = jsonObject.toString();
            FileUtils.writeText(new File(CachePaths.getProjFilePath()), jsonStr);
            // Set only after the file is written; on any exception it keeps its old value and the
            // error is just logged.
            lastSaveNanos = System.nanoTime();
        } catch (Exception e) {
            ExceptionLogger.logException("persisStateSync", e);
        }
    }

    // Restore state from storage.
    public static boolean restoreState(EditorState state) {
        try {
            String projJson = FileUtils.readText(new File(CachePaths.getProjFilePath()));
            JsonObject jsonObject = new JsonParser().parse(projJson).getAsJsonObject();
            // Registered so that the list of AbstractOverlayProjData elements can be built, since
            // Gson cannot instantiate an abstract type on its own.
            Gson gson = new GsonBuilder().registerTypeAdapter(AbstractOverlayProjData.class, new OverlayProjDataDeserializer()).create();
            String backgroundPath = jsonObject.get("background").getAsString();
            ArrayList<AbstractOverlayProjData> overlayProjDataArray = gson.fromJson(jsonObject.get("overlays"), new TypeToken<ArrayList<AbstractOverlayProjData>>() {
            }.getType());
            ArrayList<OverlayItem> overlays = toOverlayItems(overlayProjDataArray); // create overlay items

            // Reached only after every parse step succeeds, so a failure before this point leaves
            // state untouched.
            state.loadSession(backgroundPath, overlays);
            AnalyticsEvents.logProjectRestored();
            return true;
        } catch (Throwable e) {
            ExceptionLogger.logException("restoreState", e);
            return false;
        }
    }

    // Copy project data from editor state object to be stored in json format.
    private static ArrayList<AbstractOverlayProjData> collectOverlays(EditorState state) {
        ArrayList<AbstractOverlayProjData> overlays = new ArrayList<>(state.getOverlays().size());
        for (OverlayItem overlay : state.getOverlays()) {
            overlays.add(overlay.toProjData());
        }
        return overlays;
    }

    // Map overlays data from json format to state object.
    private static ArrayList<OverlayItem> toOverlayItems(ArrayList<AbstractOverlayProjData> projDataArray) {
        ArrayList<OverlayItem> overlays = new ArrayList<>(projDataArray.size());
        // create overlay items
        for (AbstractOverlayProjData projData : projDataArray) {
            OverlayItem overlay = OverlayItem.fromProjData(projData); // restore overlay
            // Entries for which fromProjData returns null are dropped, so the restored list can be
            // shorter than the saved one.
            if (overlay != null) {
                overlays.add(overlay);
            }
        }
        return overlays;
    }

}
