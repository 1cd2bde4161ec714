/*
 * Robolectric tests that drive the editor through its own buttons, lists and touch events, then
 * check pixels of the flattened result or of the background bitmap. They cover photo and sticker
 * overlays (move, nudge, opacity, perspective, crop), the background tools (colour, picked and
 * recent photos, crop, flip/rotate, square fit, resize), undo, saving, recreation and the size and
 * count caps. Helpers write two-coloured PNG files and answer the editor's requests for a result
 * with them. They also force a layout before tapping list items and idle the main looper after
 * each action so posted work has run. Each test runs AsyncTask work inline, the `Photos` provider
 * takes its path from a static field set before registration, and the `DeviceBack` shadow replaces
 * Back for every activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.solsavex.addtext.AppDriver;
import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.editor.StickerPickerActivity;
import com.solsavex.addtext.ui.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Photo and sticker overlays, and the background tools, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OverlayAndBackgroundJobsTest.DeviceBack.class)
public class OverlayAndBackgroundJobsTest {

    /**
     * Checked at the result's centre after tapping position 3 of the sticker grid, so the test
     * needs that grid item to paint exactly this colour at its middle.
     */
    private static final int GREEN_STICKER = 0xFF4CAF50; // R.array.stickers[3]

    /**
     * `overrideExecutor` changes the executor that paused-mode AsyncTasks hand their work to.
     * `Runnable::run` executes each job at once on the calling thread, so an assertion right after
     * a tap sees the job's effects.
     */
    @Before
    public void backgroundWorkRunsInTurn() {
        // Files written in the background (pictures kept for undo, the project) are there when the next tap comes.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Back as on a device: it pops the fragment back stack (Robolectric's Back only finishes). */
    @Implements(Activity.class)
    public static class DeviceBack extends ShadowActivity {
        /**
         * Robolectric injects the real Activity that this shadow stands behind, giving the
         * reflector an instance to call into.
         */
        @RealObject Activity real;

        @Implementation @Override
        protected void onBackPressed() {
            // `RealBack.onBackPressed` is marked `@Direct`, so it runs the framework's own
            // Activity code rather than re-entering this shadow. Without `@Direct` the call would
            // recurse into this method without end.
            reflector(RealBack.class, real).onBackPressed();
        }
    }

    /**
     * Reflector interface bound to Activity; its methods are matched to Activity's methods by name
     * and parameter types.
     */
    @ForType(Activity.class)
    interface RealBack {
        @Direct void onBackPressed();
    }

    /** The device's photo index, as the recent photos list reads it: one picture. */
    public static class Photos extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance in `setupContentProvider`, so a
         * test can't hand the path to it directly; it must be set before the first query.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Selection, arguments, order and even the Uri are ignored: every query gets exactly
            // one row, with columns following the caller's projection.
            MatrixCursor cursor = new MatrixCursor(columns);
            // Other columns stay null. A null projection throws at `columns.length`, and an empty
            // one throws at `row[0]`.
            Object[] row = new Object[columns.length];
            row[0] = path; // MediaStore.Images.Media.DATA
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Reports a successful load; the other operations do nothing because the tests only query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A picture as a picker returns it (a file's Uri): left half one colour, right half another. */
    private static Intent picked(int width, int height, int left, int right) throws Exception {
        // The whole bitmap is filled with `right`, then the clip limits the second fill to columns
        // below `width / 2`. For example, width 300 gives columns 0-149 `left` and 150-299
        // `right`; width 5 gives columns 0-1 `left` and 2-4 `right`.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        // `nanoTime` gives each call its own file name, so pictures written earlier in a test keep
        // their content.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so colours read back from the file match the drawn ones exactly, which
        // the pixel equality checks depend on.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closed before the Intent is returned, so the file is complete when the editor reads it.
        out.close();
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Answers the request the editor made last, which must have the request code. */
    private static void answer(EditorActivity editor, int requestCode, Intent data) {
        // Takes the next unconsumed request from the shadow's queue. If the editor started
        // nothing, it is null and the next line throws `NullPointerException`.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // Hands RESULT_OK and the data to the editor's result handling, as if the started activity
        // had returned them.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, data);
        // Runs what the result handling posted to the main thread, so callers can assert straight
        // away.
        ShadowLooper.idleMainLooper();
    }

    /** The background panel's gallery button, answered with the picture. */
    private static void pickBackground(EditorActivity editor, Intent picture) {
        // Finds the tool by `EditTool` ordinal, so the order of the tool list must match the
        // enum's order; request code 1 is expected from the panel's button.
        tapTool(editor, R.id.toolList, EditTool.PHOTOS.ordinal(), R.id.buttonTitle);
        AppDriver.tap(editor, R.id.backgroundPhotoCamera);
        answer(editor, 1, picture);
    }

    /**
     * Request code 4 is expected from the bottom toolbar's photo button.
     */
    private static void addPhoto(EditorActivity editor, Intent picture) {
        AppDriver.tap(editor, R.id.bottom_toolbar_photo);
        answer(editor, 4, picture);
    }

    private static void tapTool(Activity activity, int listId, int position, int buttonId) {
        // The id must name a RecyclerView in the activity's layout, or the cast throws.
        tapItem((RecyclerView) activity.findViewById(listId), position, buttonId);
    }

    /** Taps the list's item at the position (on its view with the id, if given). */
    private static void tapItem(RecyclerView list, int position, int id) {
        // An exact 2000 x 200 measure and layout make the RecyclerView create and bind holders
        // without a real window. A position whose item falls outside that area has no holder, and
        // the next line then throws `NullPointerException`.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        // With `View.NO_ID` the whole item is clicked; otherwise the child with that id is
        // clicked, and a missing child throws.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (id == View.NO_ID ? item : item.findViewById(id)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        // Sent through `dispatchTouchEvent`, so the view's touch listeners and `onTouchEvent` see
        // it as a real touch. Down time, event time and meta state are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Idling after each event lets handlers posted by that event run before the next one
        // arrives.
        ShadowLooper.idleMainLooper();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // The gesture is down, a move to the midpoint, a move to the end and up. For example,
        // (100,50) to (140,50) moves through (120,50). Equal start and end points make it a tap at
        // that spot.
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** The flattened picture, drawn afresh as the preview does. */
    private static Bitmap result(EditorActivity editor) {
        // Clearing the cache forces a recomposition from the current state, instead of returning a
        // picture cached before the last action.
        editor.getEditorState().clearResultCache();
        return editor.getEditorState().getResultBitmap();
    }

    private static Bitmap background(EditorActivity editor) {
        return editor.getEditorState().getBackgroundBitmap();
    }

    private static int centre(Bitmap b, int dx) {
        // `dx` shifts the sample right of the horizontal middle. It must stay inside the bitmap,
        // or `getPixel` throws.
        return b.getPixel(b.getWidth() / 2 + dx, b.getHeight() / 2);
    }

    /** The first row, the last row and the count of the pixels of the colour in the column x. */
    private static int[] column(Bitmap b, int x, int color) {
        // The array holds the first row, the last row and the count; if the colour never occurs it
        // stays {-1, -1, 0}. For example, matches in rows 10-12 and 20 give {10, 20, 4}. The count
        // skips gaps, so `span[1] - span[0] + 1` can exceed `span[2]`.
        int[] span = {-1, -1, 0};
        for (int y = 0; y < b.getHeight(); y++) {
            if (b.getPixel(x, y) == color) {
                // Only the first match sets the top row; later matches only move the bottom row
                // and the count.
                span[0] = span[0] < 0 ? y : span[0];
                span[1] = y;
                span[2]++;
            }
        }
        return span;
    }

    private static void undo(EditorActivity editor) {
        AppDriver.tap(editor, R.id.editor_topbar_undo);
    }

    private static Bitmap shot(View view) {
        // The view must already be laid out with a nonzero size, since `createBitmap` rejects a
        // width or height of 0.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and its children as they are at this moment into a new bitmap.
        view.draw(new Canvas(b));
        return b;
    }

    @Test
    public void photoButtonAddsThePickedPictureAsAMovableUndoableOverlay() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        addPhoto(editor, picked(300, 200, Color.RED, Color.BLUE));
        // The picture is 300 x 200, red left and blue right. A point 20 px right of the result's
        // centre lands on the blue half of the centred photo.
        assertEquals(1, editor.getEditorState().countOverlaysOfType(BitmapOverlay.class));
        assertEquals(Color.BLUE, centre(result(editor), 20));

        // After the drag the photo's middle sits right of the sampled point, so the point now
        // lands on red. This needs the move to carry the photo by more than 20 result pixels.
        View view = editor.getEditorView(); // a finger drags it 40 px to the right
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f + 40, view.getHeight() / 2f);
        assertEquals(Color.RED, centre(result(editor), 20));

        // The first undo reverts the move and the second removes the photo, so adding and moving
        // are one undo step each.
        undo(editor);
        assertEquals(Color.BLUE, centre(result(editor), 20));
        undo(editor);
        assertEquals(0, editor.getEditorState().getOverlays().size());
    }

    @Test
    public void stickerPickerTapAddsThatStickerAndTheProjectKeepsPhotoAndSticker() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        addPhoto(editor, picked(300, 200, Color.RED, Color.RED));
        // Equal start and end points make this a tap at (5,5), away from the centred photo.
        drag(editor.getEditorView(), 5, 5, 5, 5); // a tap beside the photo
        AppDriver.tap(editor, R.id.bottom_toolbar_sticker);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // Request code 5 is expected for the sticker picker.
        assertEquals(5, request.requestCode);
        // The picker is built from the editor's own request intent, so it receives whatever the
        // editor put in it.
        StickerPickerActivity picker = Robolectric.buildActivity(StickerPickerActivity.class, request.intent).setup().get();
        tapTool(picker, R.id.sticker_grid, 3, View.NO_ID);
        assertTrue(picker.isFinishing());
        // Forwards the picker's result code and intent to the editor by hand, as the framework
        // does when a started activity finishes.
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(editor.getEditorState().getSelectedPhoto().isSticker());
        Bitmap both = result(editor);
        // The sticker sits over the result's centre. A quarter of the width further right, at
        // three quarters across, the pixel is on the red photo but off the sticker.
        assertEquals(GREEN_STICKER, centre(both, 0));
        assertEquals(Color.RED, centre(both, both.getWidth() / 4));

        // Left by the up button, reopened by "continue".
        AppDriver.tap(editor, R.id.editor_topbar_up);
        HomeActivity home = AppDriver.follow(editor, HomeActivity.class);
        AppDriver.tap(home, R.id.editButton);
        // `sameAs` compares size, config and every pixel. The reopened editor must therefore
        // redraw both overlays exactly as they were before leaving.
        assertTrue(both.sameAs(result(AppDriver.follow(home, EditorActivity.class))));
    }

    @Test
    public void overlayToolPanelNudgesCentresFadesAndWarpsThePhoto() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        addPhoto(editor, picked(300, 200, Color.RED, Color.RED));
        // `top` is the first red row in the middle column, which is the photo's top edge.
        int x = result(editor).getWidth() / 2;
        int top = column(result(editor), x, Color.RED)[0];

        // Its position tool: up moves it up, centre puts it back, down moves it down.
        for (int id : new int[]{R.id.positionNudgeUp, R.id.positionEdgeVerticalCenter, R.id.positionNudgeDown}) {
            // Each button gets a raw down and up touch. The sign of the change against the
            // original top must be -1 for up, +1 for down and 0 for centre. Because centre follows
            // up, it must restore the exact starting row.
            touch(editor.findViewById(id), MotionEvent.ACTION_DOWN, 1, 1); // a press
            touch(editor.findViewById(id), MotionEvent.ACTION_UP, 1, 1);
            int now = column(result(editor), x, Color.RED)[0];
            assertEquals(id == R.id.positionNudgeUp ? -1 : id == R.id.positionNudgeDown ? 1 : 0, Integer.signum(now - top));
        }
        // A press that a parent takes over (cancelled) stops the repeat too.
        touch(editor.findViewById(R.id.positionNudgeDown), MotionEvent.ACTION_DOWN, 1, 1);
        // `top` is read after the cancel, so any nudge made by the down itself is ignored. The 500
        // ms idle then gives a repeat a chance to run; an unchanged top means none did.
        touch(editor.findViewById(R.id.positionNudgeDown), MotionEvent.ACTION_CANCEL, 1, 1);
        top = column(result(editor), x, Color.RED)[0];
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(top, column(result(editor), x, Color.RED)[0]);

        // Styling: the opacity bar dragged to 0 hides it; undo shows it again.
        tapTool(editor, R.id.overlayToolList, EditorTool.STYLING.ordinal(), R.id.overlayToolItem_button);
        // `setProgress` is wrapped in the listener's start and stop calls by hand, so the full
        // drag sequence reaches the editor.
        SeekBar opacity = editor.findViewById(R.id.stylingOpacitySeekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(opacity).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(opacity);
        opacity.setProgress(0);
        drag.onStopTrackingTouch(opacity);
        // With opacity 0 the centre must show the background. The check compares it with
        // background pixel (2,2), so it expects those two spots to share a colour.
        assertEquals(background(editor).getPixel(2, 2), centre(result(editor), 0));
        undo(editor);
        // A single undo restores full opacity, so the whole drag counts as one step.
        assertEquals(Color.RED, centre(result(editor), 0));

        // Perspective "right": the right edge stands taller than the left one.
        tapTool(editor, R.id.overlayToolList, EditorTool.PERSPECTIVE.ordinal(), R.id.overlayToolItem_button);
        AppDriver.tap(editor, R.id.perspectiveAdjustRight);
        Bitmap warped = result(editor);
        // The loop finds the first and last result columns holding any red, which are the warped
        // photo's horizontal extent.
        int left = -1, right = -1;
        for (int i = 0; i < warped.getWidth(); i++) {
            if (column(warped, i, Color.RED)[2] > 0) {
                left = left < 0 ? i : left;
                right = i;
            }
        }
        // The counts are sampled two columns in from each extreme red column. The right one must
        // hold more than twice as many red pixels as the left.
        assertTrue(column(warped, right - 2, Color.RED)[2] > 2 * column(warped, left + 2, Color.RED)[2]);
    }

    @Test
    public void backgroundPanelSwapsToAColourAGalleryPictureAndARecentPhotoUndoably() throws Exception {
        // A 40 x 30 green file becomes the single photo that the media query returns.
        Photos.path = picked(40, 30, Color.GREEN, Color.GREEN).getData().getPath();
        // Queries to the MediaStore authority reach `Photos` from here on, so it is registered
        // before the editor opens.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        // The template's own background colour at (3,3) is kept for the final undo.
        int template = background(editor).getPixel(3, 3);

        tapTool(editor, R.id.toolList, EditTool.COLOR.ordinal(), R.id.buttonTitle);
        ViewGroup panel = editor.findViewById(R.id.toolPanelContainer);
        // The colour panel's last child must be the swatch list; position 1 is black.
        tapItem((RecyclerView) panel.getChildAt(panel.getChildCount() - 1), 1, R.id.swatch); // black
        assertEquals(Color.BLACK, background(editor).getPixel(3, 3));

        pickBackground(editor, picked(50, 40, Color.BLUE, Color.BLUE));
        assertEquals(Color.BLUE, background(editor).getPixel(3, 3));

        // Item 0 of `photoList` is the one recent photo that the provider reports.
        tapTool(editor, R.id.photoList, 0, View.NO_ID);
        assertEquals(Color.GREEN, background(editor).getPixel(3, 3));

        // Three undos walk back in reverse: green to blue, blue to black, black to the template,
        // one step per swap.
        for (int colour : new int[]{Color.BLUE, Color.BLACK, template}) {
            undo(editor);
            assertEquals(colour, background(editor).getPixel(3, 3));
        }
    }

    /** Drags the right edge of the crop frame (at first on the whole picture) to the middle. */
    private static void frameLeftHalf(EditorActivity editor, Bitmap picture) {
        // `pad` is 24 dp in pixels. `scale` fits the picture inside the crop view less that pad on
        // each side, and `right` is the picture's displayed right edge. For example, a 1000 x 800
        // view at density 1 with a 200 x 100 picture gives scale min(952/200, 752/100) = 4.76 and
        // right = (1000 + 952) / 2 = 976. The drag then ends at 976 - 476 = 500, the picture's
        // middle.
        View crop = editor.findViewById(R.id.crop_view);
        float pad = 24 * crop.getResources().getDisplayMetrics().density;
        float scale = Math.min((crop.getWidth() - 2 * pad) / picture.getWidth(), (crop.getHeight() - 2 * pad) / picture.getHeight());
        float right = (crop.getWidth() + picture.getWidth() * scale) / 2;
        drag(crop, right, crop.getHeight() / 2f, right - picture.getWidth() * scale / 2, crop.getHeight() / 2f);
    }

    @Test
    public void cropDoneCutsTheBackgroundAndThePhotoToTheFrameUndoably() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        pickBackground(editor, picked(200, 100, Color.RED, Color.BLUE));
        tapTool(editor, R.id.toolList, EditTool.CROP.ordinal(), R.id.buttonTitle);
        frameLeftHalf(editor, background(editor));
        AppDriver.tap(editor, R.id.btn_done);
        // The kept left half is 100 wide. Pixel (95,50), just inside the new right edge, is still
        // red, so the left side was kept.
        assertEquals(100, background(editor).getWidth());
        assertEquals(Color.RED, background(editor).getPixel(95, 50));
        assertEquals(null, editor.findViewById(R.id.crop_view));
        undo(editor);
        assertEquals(200, background(editor).getWidth());

        addPhoto(editor, picked(300, 200, Color.GREEN, Color.BLUE));
        // Checked through this same overlay object, so the crop must change this overlay's image
        // rather than leave it on another object.
        BitmapOverlay photo = editor.getEditorState().getSelectedPhoto();
        tapTool(editor, R.id.overlayToolList, EditorTool.CROP.ordinal(), R.id.overlayToolItem_button);
        frameLeftHalf(editor, photo.getImage().getBitmap());
        AppDriver.tap(editor, R.id.btn_done);
        assertEquals(150, photo.getImage().getWidth());
        // Column 145 sits just inside the new 150-px right edge and is green, the picture's left
        // colour.
        assertEquals(Color.GREEN, photo.getImage().getBitmap().getPixel(145, 100));
    }

    @Test
    public void cropBackLeavesTheBackgroundAndThePhotoUnchangedInTheEditor() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        Bitmap background = background(editor);
        tapTool(editor, R.id.toolList, EditTool.CROP.ordinal(), R.id.buttonTitle);
        frameLeftHalf(editor, background);
        // Back goes through the `DeviceBack` shadow.
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Bitmap does not override `equals`, so this demands the very same bitmap object. Back
        // must discard the crop without replacing the background.
        assertEquals(background, background(editor));
        assertEquals(null, editor.findViewById(R.id.crop_view));

        addPhoto(editor, picked(300, 200, Color.GREEN, Color.BLUE));
        FileBackedBitmap photo = editor.getEditorState().getSelectedPhoto().getImage();
        tapTool(editor, R.id.overlayToolList, EditorTool.CROP.ordinal(), R.id.overlayToolItem_button);
        frameLeftHalf(editor, photo.getBitmap());
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(photo, editor.getEditorState().getSelectedPhoto().getImage());
        assertEquals(null, editor.findViewById(R.id.crop_view));
        // The back presses close only the crop panels; the editor itself keeps running.
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void flipRotateDoneTurnsTheBackgroundUndoably() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        pickBackground(editor, picked(200, 100, Color.RED, Color.BLUE));
        tapTool(editor, R.id.toolList, EditTool.FLIP_ROTATE.ordinal(), R.id.buttonTitle);
        // After the flip, blue is on the left and red on the right of the 200 x 100 picture.
        AppDriver.tap(editor, R.id.flip_horizontal_btn); // blue on the left
        // Idling 400 ms lets the animation finish before the next tap.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the animation
        AppDriver.tap(editor, R.id.rotate_right_btn); // the left side to the top
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        AppDriver.tap(editor, R.id.btn_done);
        Bitmap turned = background(editor);
        // A right turn of the flipped picture gives 100 x 200 with blue on top and red below, so
        // (50,40) is blue and (50,160) is red.
        assertEquals(100, turned.getWidth());
        assertEquals(200, turned.getHeight());
        assertEquals(Color.BLUE, turned.getPixel(50, 40));
        assertEquals(Color.RED, turned.getPixel(50, 160));
        undo(editor);
        // One undo returns the unflipped 200 x 100 picture with red on the left, so Done records
        // the flip and the turn as a single step.
        assertEquals(Color.RED, background(editor).getPixel(40, 50));
    }

    @Test
    public void flipRotateShowsTheTurnedPictureAlikeAfterARecreation() throws Exception {
        ActivityController<EditorActivity> controller = AppDriver.openEditorControllerOnTemplate(0);
        EditorActivity editor = controller.get();
        pickBackground(editor, picked(200, 100, Color.RED, Color.BLUE));
        tapTool(editor, R.id.toolList, EditTool.FLIP_ROTATE.ordinal(), R.id.buttonTitle);
        AppDriver.tap(editor, R.id.rotate_right_btn);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // This captures the uncommitted turn as drawn in the tool view. After recreation the new
        // view must draw identical pixels, so the pending turn survives the configuration change.
        Bitmap turned = shot(editor.findViewById(R.id.flip_rotate_editor));
        editor = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertTrue(turned.sameAs(shot(editor.findViewById(R.id.flip_rotate_editor))));
    }

    @Test
    public void squareFitPutsThePictureOnASquareOfTheChosenColourUndoably() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        pickBackground(editor, picked(200, 100, Color.RED, Color.BLUE));
        tapTool(editor, R.id.toolList, EditTool.SQUARE_FIT.ordinal(), R.id.buttonTitle);
        tapTool(editor, R.id.palette_list, 1, R.id.swatch); // white, after black
        SeekBar scale = editor.findViewById(R.id.scale_seekBar);
        // Records the scale before the minus tap, which must lower it.
        int progress = scale.getProgress();
        AppDriver.tap(editor, R.id.minus_scale_btn);
        assertTrue(scale.getProgress() < progress);
        SeekBar rotate = editor.findViewById(R.id.rotate_seekBar);
        progress = rotate.getProgress();
        for (int i = 0; i < 10; i++) {
            AppDriver.tap(editor, R.id.rotate_btn_plus);
        }
        assertTrue(rotate.getProgress() > progress);
        // Up to ten minus taps, stopping once the rotation is back at or below its start. This
        // undoes the ten plus taps so the picture stays upright for the pixel checks below.
        for (int i = 0; i < 10 && rotate.getProgress() > progress; i++) {
            AppDriver.tap(editor, R.id.rotate_btn_minus);
        }
        for (int i = 0; i < 5; i++) {
            AppDriver.tap(editor, R.id.move_up_btn);
        }
        AppDriver.tap(editor, R.id.btn_done);

        Bitmap square = background(editor);
        // The result must be square, with the chosen white in the corner and red and blue left and
        // right of the middle at mid-height.
        int w = square.getWidth();
        assertEquals(w, square.getHeight());
        assertEquals(Color.WHITE, square.getPixel(2, 2));
        assertEquals(Color.RED, square.getPixel(w / 3, w / 2));
        assertEquals(Color.BLUE, square.getPixel(2 * w / 3, w / 2));
        int[] red = column(square, w / 3, Color.RED);
        // `red[0]` counts white rows above the red span and `w - 1 - red[1]` counts those below.
        // For example, w = 200 with red rows 40-139 gives 40 above and 60 below.
        assertTrue(red[0] < w - 1 - red[1]); // moved up: less white above than below
        undo(editor);
        assertEquals(200, background(editor).getWidth());
    }

    private static Dialog resizeDialog(Activity activity) {
        // Looked up again on every call, because a recreation brings a new fragment and dialog. A
        // missing fragment with that tag throws.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("tag_resizeFrag")).getDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        EditText field = dialog.findViewById(id);
        // Focus comes before the text, as when a user types into that field.
        field.requestFocus();
        field.setText(text);
        ShadowLooper.idleMainLooper();
    }

    private static String text(Dialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void resizeKeepsTheRatioAndReplacesTheBackgroundAlsoAfterARotation() throws Exception {
        ActivityController<EditorActivity> controller = AppDriver.openEditorControllerOnTemplate(0);
        EditorActivity editor = controller.get();
        pickBackground(editor, picked(200, 100, Color.RED, Color.BLUE));
        tapTool(editor, R.id.toolList, EditTool.RESIZE.ordinal(), R.id.buttonTitle);
        type(resizeDialog(editor), R.id.resize_edit_width, "120");
        // Width 120 on a 200 x 100 picture keeps the 2 : 1 ratio, giving 120 x 100 / 200 = 60.
        assertEquals("60", text(resizeDialog(editor), R.id.resize_edit_height));

        editor = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        // After recreation the restored dialog still holds 120 x 60, and its done button applies
        // it.
        resizeDialog(editor).findViewById(R.id.dialog_resize_done).performClick();
        ShadowLooper.idleMainLooper();
        Bitmap resized = background(editor);
        assertEquals(120, resized.getWidth());
        assertEquals(60, resized.getHeight());
        // Red at x = 30 and blue at x = 90 show the two halves were scaled, not cut.
        assertEquals(Color.RED, resized.getPixel(30, 30));
        assertEquals(Color.BLUE, resized.getPixel(90, 30));
        undo(editor);
        assertEquals(200, background(editor).getWidth());
    }

    @Test
    public void resizeRefusesSizesBeyondThePixelLimitEvenWhenTheirProductOverflows() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        pickBackground(editor, picked(200, 100, Color.RED, Color.BLUE));
        Bitmap background = background(editor);
        // Used as a pixel count: the assertions compare width x height against it.
        int limit = CacheMemoryConfig.memoryLevel.getCacheBytes();
        tapTool(editor, R.id.toolList, EditTool.RESIZE.ordinal(), R.id.buttonTitle);
        Dialog dialog = resizeDialog(editor);
        type(dialog, R.id.resize_edit_height, "20000");
        assertEquals("40000", text(dialog, R.id.resize_edit_width)); // 2 : 1 kept
        // 40000 x 20000 = 800,000,000 still fits an int. 65536 x 32768 = 2^31 wraps to
        // -2,147,483,648, so both must be refused.
        for (String width : new String[]{"40000", "65536"}) { // 65536 x 32768 overflows an int to < 0
            type(dialog, R.id.resize_edit_width, width);
            dialog.findViewById(R.id.dialog_resize_done).performClick();
            ShadowLooper.idleMainLooper();
            // The largest 2 : 1 width w satisfies w x w / 2 <= limit, so w = sqrt(2 x limit). For
            // example, a limit of 8,000,000 gives "(4000x".
            assertTrue(ShadowToast.getTextOfLatestToast().contains("(" + (int) Math.sqrt(2.0 * limit) + "x"));
            assertTrue(dialog.isShowing());
            assertEquals(background, background(editor));
        }
        // The field takes 9 digits, so ten typed ones reach the limit's toast, not a parse error.
        type(dialog, R.id.resize_edit_width, "9999999999");
        // Nine nines, 999,999,999, fit an int, whose maximum is 2,147,483,647; ten digits would
        // not.
        assertEquals("999999999", text(dialog, R.id.resize_edit_width));
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.dialog_resize_done).performClick();
        ShadowLooper.idleMainLooper();
        // Exactly one new toast shows that the limit check handled this press.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(dialog.isShowing());
        assertEquals(background, background(editor));
    }

    @Test
    public void aPictureOverThePixelLimitIsLoadedAndSquareFittedWithinIt() throws Exception {
        int limit = CacheMemoryConfig.memoryLevel.getCacheBytes();
        // A picture of side x side / 2 holds side² / 2 = 1.21 x limit pixels.
        int side = (int) (Math.sqrt(2.0 * limit) * 1.1); // a 2 : 1 picture of 1.2 times the limit
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        pickBackground(editor, picked(side, side / 2, Color.RED, Color.BLUE));
        Bitmap background = background(editor);
        // `long` keeps the product from wrapping for large sizes. The range check accepts a
        // halving of each side (0.3025 x limit) but rejects anything smaller than a quarter of the
        // limit.
        long pixels = (long) background.getWidth() * background.getHeight();
        assertTrue(pixels <= limit && pixels > limit / 4);

        tapTool(editor, R.id.toolList, EditTool.SQUARE_FIT.ordinal(), R.id.buttonTitle);
        AppDriver.tap(editor, R.id.btn_done);
        Bitmap square = background(editor);
        // Squaring a 2 : 1 picture on its longer side doubles its pixels, which could exceed the
        // limit. The new square must still fit within it.
        assertTrue(square != background && square.getWidth() == square.getHeight());
        assertTrue((long) square.getWidth() * square.getHeight() <= limit);
    }

    @Test
    public void photoButtonAtTheMemoryLevelsCapExplainsInsteadOfPicking() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        // Each photo is followed by a tap beside the photos. Every earlier request is consumed by
        // `answer`, so the check below sees only what the last tap started.
        for (int i = 0; i < CacheMemoryConfig.memoryLevel.maxEntries; i++) {
            addPhoto(editor, picked(20, 20, Color.RED, Color.RED));
            drag(editor.getEditorView(), 5, 5, 5, 5); // a tap beside the photos
        }
        AppDriver.tap(editor, R.id.bottom_toolbar_photo);
        ShadowActivity.IntentForResult next = shadowOf(editor).getNextStartedActivityForResult();
        // Either nothing was started or it was not the photo picker's code 4.
        assertTrue(next == null || next.requestCode != 4); // no picker
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals(CacheMemoryConfig.memoryLevel.maxEntries, editor.getEditorState().getOverlays().size());
    }
}
