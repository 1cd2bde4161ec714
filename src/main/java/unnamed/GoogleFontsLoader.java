/*
 * Keeps a local copy of the Google Fonts catalogue and turns it into font descriptors.
 * fetchAllFonts runs in an AsyncTask and skips the request while the cached file is under a week
 * old. It replaces the file only when the response passes isGoodResponse, and then records flags
 * in the "addtext" preferences. loadFonts later reads that file synchronously and returns one
 * google_fonts descriptor per item family, or null when there is no usable file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.solsavex.addtext.AddTextApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleFontsLoader {
    private static final String TAG = "cut";

    public static void fetchAllFonts() {
        if (!NetworkUtil.isNetworkAvailable(AddTextApplication.getInstance())) return;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    File rspFile = new File(CachePaths.getRspDir());
                    if (isCacheFresh(rspFile)) return null;
                    // The system property "webfonts.url" points the request at another catalogue.
                    URL url = new URL(System.getProperty("webfonts.url", "https://www.googleapis.com/webfonts/v1/webfonts?key=YOUR_API_KEY&sort=alpha"));
                    connection = (HttpURLConnection) url.openConnection();
                    InputStream in = null;
                    // A non-200 reply is still read, from the error stream, so isGoodResponse can
                    // inspect and log the error body.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        in = connection.getErrorStream();
                    } else in = connection.getInputStream();

                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which JSON parsing does not need.
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                    }
                    String s = sb.toString();
                    if (isGoodResponse(s)) {
                        // The file and both preference values are written only after the check
                        // passes, so a bad reply leaves any earlier catalogue in place.
                        FileUtils.writeText(rspFile, s);
                        SharedPreferences prefs = AddTextApplication.getInstance().getSharedPreferences("addtext", Context.MODE_PRIVATE);
                        prefs.edit().putBoolean("grspall", true).apply();
                        prefs.edit().putLong("grspallTime", System.currentTimeMillis()).apply();
                    }
                } catch (Exception e) {
                    ExceptionLogger.logException("requestAllFonts", e);
                } finally {
                    // Disconnect runs on every path, including when reading or writing throws.
                    if (connection != null) connection.disconnect();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        }.execute();
    }

    private static boolean isCacheFresh(File file) {
        if (!file.exists()) return false;
        // The age in seconds is compared against 60*60*24*7 = 604800, i.e. seven days; a file
        // dated in the future gives a negative delta and counts as fresh.
        long delta = (System.currentTimeMillis() - file.lastModified()) / 1000;
        return delta < 60 * 60 * 24 * 7;
    }

    private static boolean isGoodResponse(String s) {
        try {
            JSONObject obj = new JSONObject(s);
            if (obj.has("items")) {
                JSONArray array = obj.getJSONArray("items");
                // Good only with more than 500 entries; a shorter items list is rejected without
                // logging.
                if (array.length() > 500) {
                    return true;
                }
            }
            else if (obj.has("error")) {
                // The error body's reason values are joined with underscores, e.g. reasons a and b
                // give "a_b". The result is logged and sent to analytics, and the method still
                // returns false.
                JSONObject error = obj.getJSONObject("error");
                String m = "";
                if (error.has("errors")) {
                    JSONArray array = error.getJSONArray("errors");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject thisError = array.getJSONObject(i);
                        if (thisError.has("reason")) {
                            m += thisError.getString("reason") + "_";
                        }
                    }
                }
                if (!m.isEmpty()) {
                    // Drops the trailing underscore added after the last reason.
                    m = m.substring(0, m.length() - 1);
                }
                Logger.debug(TAG, m);
                AnalyticsEvents.logE1Event(m);
            }
        } catch (JSONException e) {
            ExceptionLogger.logException("isGoodResponse", e);
        } catch (Exception e) {
            ExceptionLogger.logException("shouldntHappen", e);
        }
        return false;
    }

    public static List<FontDescriptor> loadFonts() {
        File rspFile = new File(CachePaths.getRspDir());
        // Null, not an empty list, signals a missing file; FontUtils.getAllFonts then uses its
        // fallback.
        if (!rspFile.exists()) return null;

        try {
            String content = FileUtils.readText(rspFile);
            List<FontDescriptor> fontList = parseFontList(content);
            return fontList;
        } catch (IOException e) {
            ExceptionLogger.logException("loadFonts", e);
        } catch (JSONException e) {
            ExceptionLogger.logException("loadFonts", e);
        }

        return null;
    }

    private static List<FontDescriptor> parseFontList(String content) throws JSONException {
        JSONObject rsp = new JSONObject(content);
        // optJSONArray gives null when items is absent, so the method returns null rather than an
        // empty list. An item without a family throws JSONException, which loadFonts catches.
        JSONArray items = rsp.optJSONArray("items");
        List<FontDescriptor> result = null;
        if (items != null) {
            result = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject font = items.getJSONObject(i);
                result.add(FontDescriptor.createGoogleFont(font.getString("family")));
            }
        }
        return result;
    }
}
