/*
 * Drives the editor from a template through typed text, Done and the top bar's save button into
 * the save-and-share preview, then exercises that preview's save, share, edit and done buttons the
 * way a user would. openPreview builds that flow; save and fill work the save dialog, and waitFor
 * polls while idling the main looper so results posted back by the write can arrive. The tests
 * check what a user would see: a file decoded back equal to the result bitmap, the stored project
 * containing the typed text, the home screen's recent strip and the intents started. Storage paths
 * are reset around every test, so no test sees another's files.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.solsavex.addtext.AppDriver;
import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PreviewSaveJobsTest {

    /**
     * preview() reads this fragment's view and would throw if the fragment is gone, so it is only
     * called while the preview is showing.
     */
    private static final String PREVIEW = "tag_saveShareFragBackground";

    /**
     * Running the same reset both before and after each test means a test neither inherits paths
     * from the one before nor leaves its own behind.
     */
    @Before
    @After
    public void forgetStoragePaths() {
        AppDriver.forgetStoragePaths();
    }

    /** From the start: a colour template, a typed text, Done, then the top bar's save button (no ad: at once). */
    private static ActivityController<EditorActivity> openPreview() {
        ActivityController<EditorActivity> controller = AppDriver.openEditorControllerOnTemplate(1);
        EditorActivity editor = controller.get();
        AppDriver.tap(editor, R.id.bottom_toolbar_text);
        ((EditText) editor.findViewById(R.id.editText)).setText("Hello");
        AppDriver.tap(editor, R.id.doneButton);
        AppDriver.tap(editor, R.id.editor_topbar_save);
        return controller;
    }

    /**
     * Looks the fragment up again on every call, so after a recreation it returns the new
     * instance's view rather than a stale one.
     */
    private static View preview(Activity editor) {
        return editor.getFragmentManager().findFragmentByTag(PREVIEW).getView();
    }

    /** Taps the preview's save button, fills in the dialog and taps its save button. */
    private static SaveImageDialog save(Activity editor, String name, int formatId, String quality) {
        preview(editor).findViewById(R.id.save).performClick();
        // Idling runs the click's posted work, so the dialog fragment exists before it is looked
        // up by tag.
        ShadowLooper.idleMainLooper();
        return fill((SaveImageDialog) editor.getFragmentManager().findFragmentByTag("saveDialog_tag"), name, formatId, quality);
    }

    /**
     * Also used on a dialog that stayed open after an error message, so a retry does not need the
     * preview's save button again; it returns the same dialog so its error can be checked.
     */
    private static SaveImageDialog fill(SaveImageDialog dialog, String name, int formatId, String quality) {
        ((EditText) dialog.getView().findViewById(R.id.file_name)).setText(name);
        dialog.getView().<RadioButton>findViewById(formatId).setChecked(true);
        ((EditText) dialog.getView().findViewById(R.id.quality)).setText(quality);
        dialog.getView().findViewById(R.id.button_done).performClick();
        return dialog;
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds in all, idling the main looper
     * after each sleep so callbacks posted back from the write are delivered; the final assertion
     * fails the test if the condition never became true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    private static String storedProject() throws Exception {
        return AppDriver.storedProject();
    }

    @Test
    public void saveButtonShowsTheFlattenedDesignAndBackReturns() {
        EditorActivity editor = openPreview().get();
        // Only every second column and row is sampled, a quarter of the pixels, which is enough to
        // find drawn text.
        Bitmap background = editor.getEditorState().getBackgroundBitmap();
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview(editor).findViewById(R.id.preview_image))
                .getDrawable()).getBitmap();
        // Equal widths let the same x index read both bitmaps in the loop below.
        assertEquals(background.getWidth(), shown.getWidth());
        int changed = 0;
        for (int x = 0; x < shown.getWidth(); x += 2) {
            for (int y = 0; y < shown.getHeight(); y += 2) {
                if (shown.getPixel(x, y) != background.getPixel(x, y)) changed++;
            }
        }
        assertTrue("the text is drawn on the background", changed > 0);
        // The preview's edit button is its Back (Robolectric's Activity.onBackPressed only finishes).
        preview(editor).findViewById(R.id.button_edit).performClick();
        ShadowLooper.idleMainLooper();
        // The fragment is removed while the activity keeps running, so the edit button leaves the
        // preview but stays in the editor.
        assertNull(editor.getFragmentManager().findFragmentByTag(PREVIEW));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void saveWritesThePictureStoresTheProjectAndHomeListsAndSharesIt() throws Exception {
        final EditorActivity editor = openPreview().get();
        // The name typed below is " card " with PNG chosen, so this path expects the spaces
        // trimmed and the extension added.
        final File file = new File(CachePaths.getSharedPicturesPath(), "card.png");
        // Deleting the stored project first means the later contains("Hello") check proves that
        // saving wrote it again.
        new File(CachePaths.getProjFilePath()).delete();
        save(editor, " card ", R.id.radio_png, "90");
        // The dialog is dismissed only once the save has finished, so its absence marks the end of
        // the write.
        waitFor(() -> editor.getFragmentManager().findFragmentByTag("saveDialog_tag") == null);
        // sameAs compares every pixel; PNG is lossless, so an exact match with the result bitmap
        // is expected.
        assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(editor.getEditorState().getResultBitmap()));
        assertTrue(storedProject().contains("Hello"));
        // After a successful save the preview shows its done button.
        assertEquals(View.VISIBLE, preview(editor).findViewById(R.id.button_done).getVisibility());

        HomeActivity home = AppDriver.startHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.recentPicturesWrapper).getVisibility());
        RecyclerView strip = home.findViewById(R.id.recentPicturesList);
        assertEquals(file.getAbsolutePath(), ((ImageAdapter) strip.getAdapter()).getItem(0));
        // Idling lets the RecyclerView lay out its rows, without which getChildAt(0) would be
        // null.
        ShadowLooper.idleMainLooper();
        strip.getChildAt(0).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    }

    /**
     * A blank name is refused before any file work, an existing one too; the format gives the extension (a typed
     * one is kept); JPEG uses the quality.
     */
    @Test
    public void saveRulesNameExtensionAndQuality() throws Exception {
        final EditorActivity editor = openPreview().get();
        File dir = new File(CachePaths.getSharedPicturesPath());
        // A name made only of spaces counts as blank and must be refused.
        SaveImageDialog dialog = save(editor, "   ", R.id.radio_jpg, "90");
        ShadowLooper.idleMainLooper();
        assertEquals("File name can't be empty", error(dialog));
        // Either the pictures folder was never created or it is still empty, so nothing was
        // written.
        assertFalse(dir.exists() && dir.list().length > 0);

        final File low = new File(dir, "low.jpg");
        final File high = new File(dir, "high.jpg");
        final File png = new File(dir, "kept.png");
        // The same dialog is refilled because the blank-name error left it open.
        fill(dialog, "low", R.id.radio_jpg, "5");
        waitFor(() -> low.exists() && editor.getFragmentManager().findFragmentByTag("saveDialog_tag") == null);
        // Kept to compare with the quality-100 file and to prove the refused save below did not
        // overwrite it.
        long lowLength = low.length();
        // "low.jpg" with JPEG names the file that already exists, because a typed matching
        // extension is kept rather than doubled.
        dialog = save(editor, "low.jpg", R.id.radio_jpg, "100");
        ShadowLooper.idleMainLooper();
        assertEquals("File name already exists", error(dialog));
        assertEquals(lowLength, low.length());
        fill(dialog, "high", R.id.radio_jpg, "100");
        waitFor(() -> high.exists() && editor.getFragmentManager().findFragmentByTag("saveDialog_tag") == null);
        // A quality of 5 is given with PNG; the assertions below check only the type, not the
        // size.
        save(editor, "kept.png", R.id.radio_png, "5");
        waitFor(() -> png.exists() && editor.getFragmentManager().findFragmentByTag("saveDialog_tag") == null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read, so outMimeType is filled without
        // decoding pixels; the same options object is reused, and each decode overwrites it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(low.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        BitmapFactory.decodeFile(png.getPath(), options);
        assertEquals("image/png", options.outMimeType);
        // Same picture, quality 5 against 100, so the low-quality JPEG must be the smaller file.
        assertTrue(lowLength < high.length());
    }

    @Test
    public void saveClosedByBackWhileWritingStillReachesTheGallery() throws Exception {
        EditorActivity editor = openPreview().get();
        List<Runnable> background = new ArrayList<>();
        // AsyncTask runnables are collected in the list instead of being run, which lets the
        // dialog be cancelled before the write happens.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        SaveImageDialog dialog = save(editor, "away", R.id.radio_png, "90");
        dialog.getDialog().cancel(); // Back before the write has run
        ShadowLooper.idleMainLooper();
        // An index loop re-reads size(), so runnables added while earlier ones run are run too; a
        // for-each iterator would throw ConcurrentModificationException.
        for (int i = 0; i < background.size(); i++) {
            background.get(i).run();
        }
        // Runs the callbacks the finished tasks posted to the main thread.
        ShadowLooper.idleMainLooper();
        File file = new File(CachePaths.getSharedPicturesPath(), "away.png");
        assertTrue(file.exists());
        // Robolectric's media scanner shadow records every path passed to scanFile, so this proves
        // the file was handed to the scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
    }

    /**
     * String.valueOf turns a missing error into "null", so the equality check fails with a
     * readable message rather than an exception.
     */
    private static String error(SaveImageDialog dialog) {
        return String.valueOf(((TextInputLayout) dialog.getView().findViewById(R.id.file_name_hint)).getError());
    }

    @Test
    public void shareSendsTheFlattenedPictureThroughTheFileProvider() throws Exception {
        EditorActivity editor = openPreview().get();
        preview(editor).findViewById(R.id.share).performClick();
        // The share is started for a result; that same intent is fed back further down.
        ShadowActivity.IntentForResult sent = shadowOf(editor).getNextStartedActivityForResult();
        // The request code the preview uses for sharing; the result delivered later must match it.
        assertEquals(7, sent.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and the picture's content URI is that
        // intent's EXTRA_STREAM.
        Uri uri = ((Intent) sent.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(CacheMemoryConfig.getAuthority(), uri.getAuthority());
        // Reading through the content resolver checks that the provider actually serves the
        // flattened picture.
        try (InputStream in = editor.getContentResolver().openInputStream(uri)) {
            assertEquals(editor.getEditorState().getResultBitmap().getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }
        assertEquals(View.VISIBLE, preview(editor).findViewById(R.id.button_done).getVisibility());

        // The project is deleted before the share result arrives, so the check below shows that
        // returning from sharing stores it again.
        new File(CachePaths.getProjFilePath()).delete();
        shadowOf(editor).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertTrue(storedProject().contains("Hello"));
    }

    @Test
    public void doneFinishesToHomeAfterARecreation() throws Exception {
        ActivityController<EditorActivity> controller = openPreview();
        final EditorActivity first = controller.get();
        final File file = new File(CachePaths.getSharedPicturesPath(), "fin.jpg");
        save(first, "fin", R.id.radio_jpg, "90");
        waitFor(() -> file.exists() && first.getFragmentManager().findFragmentByTag("saveDialog_tag") == null);

        // recreate destroys and rebuilds the activity as a configuration change would;
        // controller.get() then returns the new instance, and first is stale.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        EditorActivity editor = controller.get();
        View done = preview(editor).findViewById(R.id.button_done);
        // The done button still showing after recreation means the saved state survived it.
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        assertTrue(storedProject().contains("Hello"));
    }
}
