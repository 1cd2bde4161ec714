/*
 * Exercises the home screen's entry points under Robolectric: the storage permission flow, gallery
 * and camera picks, a recent-photos list fed by a MediaStore loader, preset previews, Continue,
 * saved pictures and their share, the ad-removal purchase, the banner's layout, and crash
 * recovery. setUp registers MediaStoreImages, an in-memory SQLite provider under the MediaStore
 * authority, so the rows the test inserts and the app's image queries meet in one table. The
 * storage paths and the camera's static temporary file are reset before and after each test.
 * Helpers write small single-colour PNGs and add MediaStore rows with chosen modification times,
 * which the list tests use to control order and to add rows whose files do not exist.
 */
package com.solsavex.addtext.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsavex.addtext.AppDriver;
import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.common.uncaughtEx.UncaughtExceptionActivity;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.Permission;

import unnamed.BillingHelper;
import unnamed.CachePaths;
import unnamed.CameraPathHelper;
import unnamed.CrashHandler;
import unnamed.ImageAdapter;
import unnamed.ProjectStateStore;
import unnamed.TextPresets;

/** The home screen's jobs (issue 4, H1-H10), each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The test's Robolectric application, set in setUp; it is used for content, package manager
     * and permission calls.
     */
    private Application app;

    @Test
    public void h1_startAsksForStorageAndBindsOnceGranted() {
        // Built directly rather than through AppDriver, with write permission not granted, so
        // starting the activity must ask for it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(ImageLoader.getInstance().isInited());
        RecyclerView templates = home.findViewById(R.id.templateList);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Answers the request with -1 (PERMISSION_DENIED) under code 100, the code the second
        // request is asserted to reuse; denial must show the explanation dialog.
        home.onRequestPermissionsResult(100, asked.requestedPermissions, new int[] {-1});
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.permission_write_explanation),
                shadowOf(explanation).getMessage().toString());
        // The dialog's positive button must ask again, as a new request with the same code, while
        // the template list stays unbound.
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        assertTrue(again != asked && again.requestCode == 100);
        assertNull(templates.getAdapter());

        // The permission is granted in the shadow application first so the app's own checks agree,
        // then reported as 0 (PERMISSION_GRANTED); only then does the template list get its
        // adapter.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(100, again.requestedPermissions, new int[] {0});
        assertNotNull(templates.getAdapter());
    }

    @Test
    public void h2_galleryPickOpensTheEditorOnThePictureAndAnUnreadableOneShowsTheDialog() throws Exception {
        Uri picked = addPhoto("picked.png", Color.BLUE, 100);
        // A MediaStore row whose file is never written, so opening it must fail to decode.
        Uri gone = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                row(new File(CachePaths.getTmpDir(), "gone.png"), 50));
        HomeActivity home = AppDriver.startHome();

        AppDriver.tap(home, R.id.galleryButton);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Cleared so the next check only sees what the pick result itself starts.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gone));
        // An unreadable pick starts nothing and shows the corrupted-file dialog; its positive
        // button must reopen the picker with request code 1.
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog corrupted = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(corrupted).getMessage().toString().startsWith("Corrupted file"));
        corrupted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);

        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        EditorActivity editor = AppDriver.follow(home, EditorActivity.class);
        assertEquals(Color.BLUE, editor.getEditorState().getBackgroundBitmap().getPixel(2, 2));
    }

    @Test
    public void h2_cameraPhotoOpensTheEditorOnIt() throws Exception {
        // Registers a made-up activity for ACTION_IMAGE_CAPTURE so the device appears to have a
        // camera; item 1 of the source dialog is the camera choice the test takes.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        HomeActivity home = AppDriver.startHome();

        AppDriver.tap(home, R.id.galleryButton);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2, capture.requestCode);
        // The test plays the camera: it writes a magenta PNG to the output URI the app put in the
        // capture intent.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            picture(Color.MAGENTA).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).clearNextStartedActivities();
        // The result carries no data, so the app has to read the photo from the output URI it
        // chose.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        EditorActivity editor = AppDriver.follow(home, EditorActivity.class);
        assertEquals(Color.MAGENTA, editor.getEditorState().getBackgroundBitmap().getPixel(2, 2));
    }

    @Test
    public void h3_recentPhotosListExistingPicturesNewestFirstAndOpenOne() throws Exception {
        // Two real pictures dated 100 and 200, plus a row dated 300 whose file is missing; the
        // list must hold only the two real ones, newest first, so child 1 is the older.
        addPhoto("older.png", Color.RED, 100);
        addPhoto("newer.png", Color.GREEN, 200);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                row(new File(CachePaths.getTmpDir(), "gone.png"), 300));
        HomeActivity home = AppDriver.startHome();

        RecyclerView recent = home.findViewById(R.id.recentProjectList);
        // The loader queries off the main thread; polls at most 250 times 20 ms, about 5 s, idling
        // the main looper until two rows are laid out.
        for (int i = 0; i < 250 && recent.getChildCount() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, recent.getAdapter().getItemCount());
        recent.getChildAt(1).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("backgroundPath_key").endsWith("older.png"));
        // The pictures change and the loader delivers its new result: a tap before the list is laid out again opens nothing.
        CursorLoader loader = (CursorLoader) home.getLoaderManager().<Cursor>getLoader(0);
        // Runs the query synchronously and hands the fresh cursor to the list, as a change in the
        // picture table would.
        loader.deliverResult(loader.loadInBackground());
        recent.getChildAt(0).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Waits until the list is laid out again so that position 0 has a view holder.
        AppDriver.await(() -> recent.findViewHolderForAdapterPosition(0) != null);
        recent.getChildAt(0).performClick();
        EditorActivity editor = AppDriver.follow(home, EditorActivity.class);
        // Position 0 is the newer, green picture.
        assertEquals(Color.GREEN, editor.getEditorState().getBackgroundBitmap().getPixel(2, 2));
    }

    // H4 (colour templates): StartTest.colourTemplateOpensTheEditorOnThatColour.

    @Test
    public void h5_presetDesignsAreDrawnAndOpenTheEditorWithThatDesignSelected() {
        HomeActivity home = AppDriver.startHome();
        int[] previews = {R.id.preview1, R.id.preview2, R.id.preview3, R.id.preview4, R.id.preview5,
                R.id.preview6, R.id.preview7, R.id.preview8, R.id.preview9};
        // Each preview is drawn into a bitmap of its own size; it must differ from a blank
        // transparent bitmap, so something was drawn.
        for (int id : previews) {
            View preview = home.findViewById(id);
            Bitmap drawn = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
            preview.draw(new Canvas(drawn));
            assertFalse("preview draws its text", drawn.sameAs(
                    Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888)));
        }

        // preview3 is expected to open the editor with the happy-birthday preset selected.
        AppDriver.tap(home, R.id.preview3);
        EditorActivity editor = AppDriver.follow(home, EditorActivity.class);
        assertEquals(TextPresets.happyBirthdayPreset().getText(), editor.getEditorState().getSelectedText().getText());
    }

    @Test
    public void h6_continueShowsOnlyWithASavedProjectAndRestoresIt() throws Exception {
        HomeActivity home = AppDriver.startHome();
        // Continue is hidden until a project exists; saveProjectOnTemplate stores one from
        // template 2, and a fresh home start must show Continue.
        assertEquals(View.GONE, home.findViewById(R.id.editButton).getVisibility());
        saveProjectOnTemplate(home, 2);

        home = AppDriver.startHome();
        AppDriver.tap(home, R.id.editButton);
        EditorActivity editor = AppDriver.follow(home, EditorActivity.class);
        assertFalse(editor.isFinishing());
        // The restored editor stays open and shows colour 2 of the array, the template the project
        // was saved from.
        assertEquals(home.getResources().getIntArray(R.array.material_bg_colors)[2],
                editor.getEditorState().getBackgroundBitmap().getPixel(3, 3));
    }

    @Test
    public void h7_savedPicturesShowNewestFirstOnlyWhenThereAreSomeAndShareOne() throws Exception {
        // The controller is kept so the home lifecycle can be cycled after the files exist.
        ActivityController<HomeActivity> controller = AppDriver.startHomeController();
        HomeActivity home = controller.get();
        assertEquals(View.GONE, home.findViewById(R.id.recentPicturesWrapper).getVisibility());

        // Two pictures with modification times of 1000000 and 2000000 ms; after a stop and restart
        // the wrapper must appear with both, the newer first.
        savePicture("older.png", 1000000L);
        File newer = savePicture("newer.jpg", 2000000L);
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.recentPicturesWrapper).getVisibility());
        RecyclerView saved = home.findViewById(R.id.recentPicturesList);
        ShadowLooper.idleMainLooper();
        assertEquals(2, saved.getAdapter().getItemCount());
        assertEquals(newer.getAbsolutePath(), ((ImageAdapter) saved.getAdapter()).getItem(0));

        // Tapping a saved picture opens a chooser with the share title around an ACTION_SEND whose
        // stream must open and report the file's full length as available.
        saved.getChildAt(0).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(home.getString(R.string.share_recent_photo), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        try (InputStream in = home.getContentResolver().openInputStream(
                (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(newer.length(), in.available());
        }
    }

    @Test
    public void h8_removeAdsPurchaseEndsUnpaidAndOnlyAPaidStoreHidesTheAds() {
        HomeActivity home = AppDriver.startHome();
        // In the test store a purchase ends without payment, so the remove-ads button and the
        // banner stay visible.
        AppDriver.tap(home, R.id.removeAdButton);
        assertEquals(View.VISIBLE, home.findViewById(R.id.removeAdButton).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());

        // Marks the ad-removal product as owned; a home started afterwards must hide both the
        // button and the banner.
        TestStore.own("ad_remover");
        ActivityController<HomeActivity> paid = AppDriver.startHomeController();
        try {
            assertEquals(View.GONE, paid.get().findViewById(R.id.removeAdButton).getVisibility());
            assertEquals(View.GONE, paid.get().findViewById(R.id.adView).getVisibility());
        } finally {
            // The store is cleared and the paid home paused and resumed, after which BillingHelper
            // must report not ad-free, so the paid state does not carry into later tests.
            TestStore.clear();
            paid.pause().resume();
            ShadowLooper.idleMainLooper();
        }
        assertFalse(BillingHelper.isAdFree());
    }

    @Test
    public void h9_bannerNeverFillsAndTheScreenLaysOutWithoutIt() {
        HomeActivity home = AppDriver.startHome();
        View banner = home.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner stays visible but holds no child views, since no ad is ever loaded.
        assertEquals(0, ((android.view.ViewGroup) banner).getChildCount());
        // The view three levels above the gallery button must have height and end exactly where
        // the banner begins.
        View content = (View) home.findViewById(R.id.galleryButton).getParent().getParent().getParent();
        assertTrue(content.getHeight() > 0);
        assertEquals(content.getBottom(), banner.getTop());
    }

    @Test
    public void h10_crashRestartsIntoTheSavedProjectOnceThenShowsTheReport() throws Exception {
        // Kept so the finally block restores whatever handler was installed before this test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An earlier test's application keeps its handler installed; this one's start installs its own.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Rerunning the application's onCreate installs a fresh handler whose state comes only
        // from this test.
        app.onCreate();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        RuntimeException crash = new IllegalStateException("test crash");
        try {
            // A project from template 3 is stored first, so the restart has something to load.
            saveProjectOnTemplate(AppDriver.startHome(), 3);
            shadowOf(app).clearNextStartedActivities();
            try {
                // NoExit turns System.exit into a SecurityException; where setSecurityManager
                // throws UnsupportedOperationException the test is skipped through Assume.
                System.setSecurityManager(new NoExit());
            } catch (UnsupportedOperationException noSecurityManager) {
                Assume.assumeNoException(noSecurityManager);
            }
            try {
                handler.uncaughtException(Thread.currentThread(), crash);
                fail("the handler ends the process");
            } catch (SecurityException exit) {
                // The handler ends the process with status 2.
                assertEquals("exit 2", exit.getMessage());
            } finally {
                System.setSecurityManager(null);
            }
            // The restart is scheduled through AlarmManager; firing that alarm starts the activity
            // the test then builds as the editor.
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
            EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals("App crashed then recovered.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // The restored editor shows colour 3 of the array, the saved template.
            assertEquals(app.getResources().getIntArray(R.array.material_bg_colors)[3],
                    editor.getEditorState().getBackgroundBitmap().getPixel(3, 3));

            // A second crash within 7 s shows the report instead of restarting again.
            handler.uncaughtException(Thread.currentThread(), crash);
            UncaughtExceptionActivity report = Robolectric.buildActivity(UncaughtExceptionActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            // The report shows the exception's class and message; the bug icon toggles the
            // details' visibility, send starts a plain-text mail intent for result, and skip
            // returns to HomeActivity.
            assertTrue(((TextView) report.findViewById(R.id.preview_txt)).getText().toString()
                    .contains("IllegalStateException: test crash"));
            View details = report.findViewById(R.id.preview_container);
            int shown = details.getVisibility();
            AppDriver.tap(report, R.id.bug_ic);
            assertTrue(details.getVisibility() != shown);
            AppDriver.tap(report, R.id.btn_send);
            Intent mail = shadowOf(report).getNextStartedActivityForResult().intent;
            assertEquals("text/plain", mail.getType());
            assertEquals("contact@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            shadowOf(report).clearNextStartedActivities();
            AppDriver.tap(report, R.id.btn_skip);
            assertEquals(HomeActivity.class.getName(),
                    shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage paths are reset before the fake MediaStore provider is registered for this test.
        forgetStorage();
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        forgetStorage();
    }

    /** Beside the app's storage paths (AppDriver), the camera's temporary file is kept for the process. */
    private static void forgetStorage() throws Exception {
        AppDriver.forgetStoragePaths();
        // Reflection clears the helper's static camera file field, so one test's camera path
        // cannot reach the next.
        Field camera = CameraPathHelper.class.getDeclaredField("cameraTmpImageFile");
        camera.setAccessible(true);
        camera.set(null, null);
    }

    /** Taps the colour template, then leaves the editor with back, which saves the project. */
    private static void saveProjectOnTemplate(HomeActivity home, int position) throws Exception {
        RecyclerView templates = home.findViewById(R.id.templateList);
        // getChildAt relies on the child at that index being laid out and on child order matching
        // adapter order.
        templates.getChildAt(position).findViewById(R.id.swatch).performClick();
        AppDriver.follow(home, EditorActivity.class).onBackPressed();
        AppDriver.storedProject();
    }

    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static File savePicture(String name, long modified) throws Exception {
        File file = new File(CachePaths.getSharedPicturesPath(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(Color.CYAN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The modification time is in milliseconds, and it sets the order of the saved-pictures
        // list.
        file.setLastModified(modified);
        return file;
    }

    /** A picture in DCIM and its MediaStore row, as a camera app and the media scanner leave them. */
    private Uri addPhoto(String name, int color, long modified) throws Exception {
        // DCIM in the public external storage directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row(file, modified));
    }

    /**
     * Only the path and the modification date are set; _id is assigned by the table and
     * orientation defaults to 0.
     */
    private static ContentValues row(File file, long modified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        return values;
    }

    /** Lets a test run code that ends the process: System.exit throws instead. */
    private static class NoExit extends SecurityManager {
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }
    }

    /** The device's MediaStore image table: a SQLite table that answers the queries it is given. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * In-memory database created in onCreate and kept for the provider's lifetime.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, orientation INTEGER DEFAULT 0,"
                    + " date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The images URI has three path segments, so a fourth is a row id: the query then
            // selects only that row, replacing any given selection.
            if (uri.getPathSegments().size() > 3) {
                selection = "_id = ?";
                args = new String[] {uri.getLastPathSegment()};
            }
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given URI with the new row id appended; db.insert yields -1 on failure,
            // and that is appended as it is.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and always report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
