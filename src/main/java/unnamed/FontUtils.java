/*
 * Resolves font descriptors to typefaces and builds the font lists the editor shows. The lists are
 * bundled asset fonts, user .ttf/.otf files, downloaded .extf extras, and the Google catalogue
 * with a bundled fallback. Typefaces are memoised in a static map keyed by descriptor. Google
 * fonts skip that map whenever FontCache or a direct download yields a typeface. A one-off
 * download test records its success in a static flag and in the "addtext" preferences, which also
 * hold the rating and reward flags read by the remaining helpers.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.provider.FontsContractCompat;

import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FontUtils {
    /**
     * Keyed by copies of descriptors; a failed load is stored as Typeface.DEFAULT, so that
     * descriptor is not retried.
     */
    private static final HashMap<FontDescriptor, Typeface> typefaceCache = new HashMap<>();
    /**
     * Process-wide mirror of the gfontTestPassed preference, set by runFontTest callbacks or by
     * checkFontTestPassed.
     */
    private static boolean fontTestPassed;

    public static Typeface loadTypeface(FontDescriptor fontDescriptor) {
        if (fontDescriptor == null) return null;

        Typeface typeFace;
        if (!typefaceCache.containsKey(fontDescriptor)) {

            // User and downloaded fonts are files at their path; a file that fails to load is
            // logged and ends up cached as DEFAULT.
            if ("user_fonts".equals(fontDescriptor.getCategory())
                    || "downloadable_fonts".equals(fontDescriptor.getCategory())) {
                try {
                    typeFace = Typeface.createFromFile(fontDescriptor.getPath());
                } catch (Exception e) {
                    typeFace = null;
                    ExceptionLogger.logException("FontUtils.getTypeFace()", e);
                }
            } else if ("assets_fonts".equals(fontDescriptor.getCategory())
                    && !"default".equals(fontDescriptor.getPath())) {
                // Reached only for assets_fonts whose path is not "default"; that path takes the
                // final else and becomes DEFAULT.
                typeFace = Typeface.createFromAsset(AddTextApplication.getInstance().getAssets(), fontDescriptor.getPath());
            } else if ("google_fonts".equals(fontDescriptor.getCategory())) {
                // A typeface from FontCache, or else from FontDownloader.fetchTypefaceSync, is
                // returned directly without touching typefaceCache.
                Typeface typeface = FontCache.getInstance().getTypeface(fontDescriptor.getFamilyName());
                if (typeface != null) return typeface;
                typeFace = FontDownloader.fetchTypefaceSync(fontDescriptor.getFamilyName());
                if (typeFace != null) {
                    AnalyticsEvents.logGoogleFontSyncFallback();
                    return typeFace;
                } else {
                    // A failed download falls to the shared fallback below and caches DEFAULT for
                    // this descriptor, so later calls no longer consult FontCache.
                    AnalyticsEvents.logGoogleFontDownloadError();
                }
            } else {
                typeFace = null;
            }
            if (typeFace == null) typeFace = Typeface.DEFAULT;
            typefaceCache.put(fontDescriptor.copy(), typeFace);
        }
        // Looks up with the caller's descriptor, which matches the stored copy through equals and
        // hashCode.
        return typefaceCache.get(fontDescriptor);
    }

    public static List<FontDescriptor> getStandardFonts() {
        // One assets_fonts descriptor per name in AssetFontNames.names, in that order.
        String[] list = AssetFontNames.names;
        List<FontDescriptor> fontList = new ArrayList<>();

        for (String fontFile : list) {
            FontDescriptor fontDescriptor = new FontDescriptor();
            fontDescriptor.setPath(fontFile);
            fontDescriptor.setCategory("assets_fonts");
            fontList.add(fontDescriptor);
        }

        return fontList;
    }

    public static List<FontDescriptor> getAllFonts() {
        // Prefers the catalogue cached by GoogleFontsLoader.fetchAllFonts; loadFonts returns null
        // when that file is missing or unreadable.
        List<FontDescriptor> ret = GoogleFontsLoader.loadFonts();
        if (!StringUtils.isEmpty(ret)) {
            AnalyticsEvents.logGoogleFontsRequestOk();
            return ret;
        }

        // Otherwise builds Google descriptors from the bundled fallback_google_fonts array and
        // logs the failure.
        String[] fonts = AddTextApplication.getInstance().getResources().getStringArray(R.array.fallback_google_fonts);
        ret = new ArrayList<>(fonts.length);
        for (String font : fonts) {
            ret.add(FontDescriptor.createGoogleFont(font));
        }

        AnalyticsEvents.logGoogleFontsRequestFailed();
        return ret;
    }
    public static void runFontTest() {
        SharedPreferences prefs = AddTextApplication.getInstance().getSharedPreferences("addtext", Context.MODE_PRIVATE);
        // Skips the test once it has passed in this process or in an earlier run recorded in
        // preferences.
        if (checkFontTestPassed(prefs)) return;
        if (!NetworkUtil.isNetworkAvailable(AddTextApplication.getInstance())) {
            AnalyticsEvents.logGoogleFontCheckFailNoNet();
            return;
        }

        String[] fonts = AddTextApplication.getInstance().getResources().getStringArray(R.array.fallback_google_fonts);
        // The request callbacks run on this dedicated thread's looper.
        HandlerThread thread = new HandlerThread("fonttest");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        final int count = 3;
        // Tries up to three family names from the fallback array, which needs at least three
        // entries. The flag is read as each request is queued, while the callbacks set it later on
        // the handler thread.
        for (int i = 0; i < count && !fontTestPassed; i++) {
            final int attemptNumber = i + 1;

            // run only count times on background thread until it passes
            FontDownloader.requestFontAsync(fonts[i], AddTextApplication.getInstance(), handler, new FontsContractCompat.FontRequestCallback() {
                @Override
                public void onTypefaceRetrieved(Typeface typeface) {
                    // Only the first success writes the preference and logs; any later success
                    // returns here.
                    if (fontTestPassed) return;

                    fontTestPassed = true;
                    prefs.edit().putBoolean("gfontTestPassed", true).apply();
                    AnalyticsEvents.logGoogleFontCheckOk();
                }

                @Override
                public void onTypefaceRequestFailed(int reason) {
                    AnalyticsEvents.logGoogleFontCheckFail(attemptNumber, reason);
                }
            });
        }
        // The requests already queued still run on the thread; it then ends.
        thread.quitSafely();
    }

    public static boolean isAllFontsAvailable() {
        return checkFontTestPassed(null);
    }

    /**
     * A null prefs argument means the application's "addtext" preferences are opened here. A
     * stored true is copied into the static flag, so later checks skip the lookup.
     */
    public static boolean checkFontTestPassed(SharedPreferences prefs) {
        if (fontTestPassed) return true;

        if (prefs == null) {
            prefs = AddTextApplication.getInstance().getSharedPreferences("addtext", Context.MODE_PRIVATE);
        }
        if (prefs.getBoolean("gfontTestPassed", false)) {
            fontTestPassed = true;
            return true;
        }

        return false;
    }

    public static List<FontDescriptor> getCustomFonts() {
        List<FontDescriptor> fontList = new ArrayList<>();
        List<String> fontsPaths = new ArrayList<>();

        try {
            File fontsDir = CachePaths.getFontsDir();
            File[] files = fontsDir.listFiles();
            if (files == null) return fontList;
            // Sorts newest first by lastModified; equal times compare as 0.
            Arrays.sort(files, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareFiles((File) o1, (File) o2);
                }

                public int compareFiles(File f1, File f2) {
                    if (f1.lastModified() < f2.lastModified()) return 1;
                    if (f1.lastModified() == f2.lastModified()) return 0;
                    return -1;
                }
            });

            for (File file : files) {
                String fName = file.getName().toLowerCase();

                // Only .ttf and .otf names count, matched case-insensitively through the
                // lowercased name.
                if (!(fName.endsWith(".ttf") || fName.endsWith(".otf"))) continue;

                Typeface typeface = null;
                try {
                    // A trial load filters out files Android cannot read; only paths that yield a
                    // typeface become user_fonts descriptors.
                    typeface = Typeface.createFromFile(file);
                } catch (Exception e) {
                    ExceptionLogger.logException("Filename: " + file.getName() + " Files count: " + files.length, e);
                }

                if (typeface != null) {
                    fontsPaths.add(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            // An exception outside the per-file load, such as from CachePaths, ends the scan, but
            // paths gathered so far are still returned.
            ExceptionLogger.logException(e);
        }

        for (String path : fontsPaths) {
            FontDescriptor fontDescriptor = new FontDescriptor();
            fontDescriptor.setPath(path);
            fontDescriptor.setCategory("user_fonts");
            fontList.add(fontDescriptor);
        }

        return fontList;
    }

    public static void deleteFont(FontDescriptor fontDescriptor) {
        AnalyticsEvents.logUserFontDelete();
        new File(fontDescriptor.getPath()).delete();
    }

    public static boolean isRateAnswered() {
        // True once setRateAnswer has stored any answer, whatever its value.
        return AddTextApplication.getInstance().getSharedPreferences("addtext", Context.MODE_PRIVATE).contains("tapped5StarRate");
    }

    public static boolean hasAllFontsUnlocked() {
        // True only when the stored answer is "no", i.e. after setRateAnswer(false); no stored
        // answer reads as the empty default and gives false.
        return AddTextApplication.getInstance().getSharedPreferences("addtext", Context.MODE_PRIVATE).getString("tapped5StarRate","").equals("no");
    }

    public static void setRateAnswer(boolean answer) {
        String rateAnswer = answer == true? "yes": "no";
        AddTextApplication.getInstance().getSharedPreferences("addtext", Context.MODE_PRIVATE).edit().putString("tapped5StarRate", rateAnswer).apply();
    }

    public static void setAllFontsDialogShown() {
        AddTextApplication.getInstance().getSharedPreferences("addtext", Context.MODE_PRIVATE).edit().putBoolean("stillLoveYou5StarRate", true).apply();
    }

    public static boolean isAllFontsDialogShown() {
        return AddTextApplication.getInstance().getSharedPreferences("addtext", Context.MODE_PRIVATE).getBoolean("stillLoveYou5StarRate", false);
    }

    public static void downloadExtraFonts() {
        final File target = new File(CachePaths.getSystemFilePath());
        // An existing file at the target path ends the call, so the request is made only while
        // that file is absent.
        if (target.exists()) {
            return;
        }
        // Creates the parent directories so the downloader can write the target file.
        target.getParentFile().mkdirs();
        Downloader.getInstance().newRequest()
                .fromPath("Fonts/111")
                .to(target)
                .onSuccess(new SuccessCallback<DownloadResponse.DownloadPayload>() {
                    @Override
                    public void onSuccess(DownloadResponse.DownloadPayload payload) {
                        // Unpacks the downloaded file through FileUtils.extract once the request
                        // succeeds.
                        FileUtils.extract(target);
                        Logger.debug("fontUtil", "Extra fonts SUCCESSFULLY DOWNLOADED ");
                    }
                })
                .onError(new ErrorCallback() {
                    @Override
                    public void onError(Exception e) {
                        Logger.debug("fontUtil", "Main fonts download ERROR " + e.toString());
                        ExceptionLogger.logException("downloadAndExtractExtraDownloadableFonts() failed", e);
                    }
                });
    }

    public static boolean isExtraFontsEnabled() {
        try {
            File dir = FileUtils.ensureDir(CachePaths.getSystemDir());
            File[] fontFiles = dir.listFiles();
            if (fontFiles == null) return false;

            int verifiedFonts = 0;
            for (File file : fontFiles) {
                if (file.getName().toLowerCase().endsWith(".extf")) {
                    try {
                        // A file that throws is logged and not counted.
                        Typeface.createFromFile(file); // just check that it can be loaded by Android
                        verifiedFonts++;
                    } catch (Exception e) {
                        ExceptionLogger.logException("checkIfExtraFontsBeenDownloadedExtractedAndVerified() Filename: " + file.getName(), e);
                    }
                }
            }

            // Fewer than ten loadable .extf files, including none, counts as not enabled and is
            // logged.
            if (verifiedFonts < 10) {
                AnalyticsEvents.logFewVerifiedFontsError();
                return false;
            }

            return true;
        } catch (Exception e) {
            // Failures from ensureDir or from listing the directory also report false.
            ExceptionLogger.logException("checkIfExtraFontsBeenDownloadedExtractedAndVerified(): ", e);
            return false;
        }
    }

    /**
     * Same load check as getCustomFonts, but for .extf files and unsorted. These are categorised
     * downloadable_fonts so loadTypeface reads them from their path.
     */
    public static List<FontDescriptor> getExtraFonts() {
        List<FontDescriptor> fonts = new ArrayList<>();
        List<String> fontsPaths = new ArrayList<>();

        try {
            File dir = FileUtils.ensureDir(CachePaths.getSystemDir());
            File[] files = dir.listFiles();
            if (files == null) return fonts;

            for (File file : files) {
                String fileName = file.getName().toLowerCase();

                // finds only .extf font files
                if (!fileName.endsWith(".extf")) continue;

                // verifies that fonts can be loaded by Android (some fonts may cannot be loaded)
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromFile(file);
                } catch (Exception e) {
                    ExceptionLogger.logException("Filename: " + file.getName() + " Files count: " + files.length, e);
                }

                if (typeface != null) {
                    fontsPaths.add(file.getAbsolutePath());
                }
            }

        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        for (String path : fontsPaths) {
            FontDescriptor fontDescriptor = new FontDescriptor();
            fontDescriptor.setPath(path);
            fontDescriptor.setCategory("downloadable_fonts");
            fonts.add(fontDescriptor);
        }
        return fonts;
    }

    public static boolean isExtraFontsUnlocked() {
        // Checks presence only; the timestamp written by markRewardShown is not read here.
        return AddTextApplication.getInstance().getSharedPreferences("addtext", Context.MODE_PRIVATE).contains("rewardShownExtraFont1");
    }

    public static void markRewardShown() {
        AddTextApplication.getInstance().getSharedPreferences("addtext", Context.MODE_PRIVATE)
                .edit()
                .putLong("rewardShownExtraFont1", System.currentTimeMillis())
                .apply();
    }
}
