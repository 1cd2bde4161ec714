/*
 * Drives the editor under Robolectric, reached from the home screen or from intents built here: a
 * picture path, a preset, an image URL, shared file and content URIs, or a stored project. It also
 * covers background pinch and pan with Pin and Fit, undo and redo across every kind of recorded
 * change, when the project gets stored, and activity recreation. Tests compare what the user sees
 * through look(), a string of overlay kinds, texts and alignments plus a hash of the flattened
 * picture, so two equal strings stand for the same screen. Touch input is built by touch() and
 * dispatched to the editor view by drag() and pinch(). The project file is removed before and
 * after each test so no test sees another's project.
 */
package com.solsavex.addtext.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solsavex.addtext.AppDriver;
import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.home.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.BitmapOverlay;
import unnamed.CacheMemoryConfig;
import unnamed.CachePaths;
import unnamed.EditTool;
import unnamed.EditorState;
import unnamed.FrameTransform;
import unnamed.OverlayItem;
import unnamed.SelectableListAdapter;
import unnamed.TextOverlay;
import unnamed.TextPresets;
import unnamed.TransformHandler;

/** Editor entries, background gestures, undo/redo and project saving (issue 5), driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    @Before
    @After
    public void noSavedProject() {
        AppDriver.forgetStoragePaths();
        projectFile().delete();
    }

    @Test
    public void picturePathOpensTheEditorOnThatPicture() throws Exception {
        HomeActivity home = AppDriver.startHome();
        EditorActivity.startWithBackgroundPath(home, picture(Color.RED, "pic.png"));
        EditorActivity editor = AppDriver.follow(home, EditorActivity.class);
        assertEquals(Color.RED, editor.getEditorState().getBackgroundBitmap().getPixel(5, 5));
        // The source picture here is a PNG, and the test expects the editor state to flag a PNG
        // hint for the save dialog.
        assertTrue(editor.getEditorState().isSaveDialogPngHint());
    }

    @Test
    public void presetDesignIsInsertedSelectedWithItsTool() {
        HomeActivity home = AppDriver.startHome();
        // The ninth-position previews aside, preview1 is expected to open the editor with the
        // hello preset as its only overlay, selected, with the left text panel shown and the tool
        // list highlighting the style's current tool.
        AppDriver.tap(home, R.id.preview1);
        EditorActivity editor = AppDriver.follow(home, EditorActivity.class);
        TextOverlay text = editor.getEditorState().getSelectedText();
        assertEquals(TextPresets.helloPreset().getText(), text.getText());
        assertEquals(1, editor.getEditorState().getOverlays().size());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fragment_editor_left).getVisibility());
        RecyclerView tools = editor.findViewById(R.id.editor_tool_list);
        assertEquals(text.getStyle().getCurrentTool(), ((SelectableListAdapter<?, ?>) tools.getAdapter()).getSelectedItem());
    }

    @Test
    public void imageUrlIsLoadedThroughTheImageLoader() throws Exception {
        byte[] png = pngBytes(Color.BLUE);
        // Port 0 lets the system pick a free port, read back at 144; a backlog of 0 means the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request to this path gets a 200 with the known length and a 40 x 30 blue PNG as
        // the body.
        server.createContext("/bg.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            HomeActivity home = AppDriver.startHome();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bg.png";
            // The editor is built straight from an intent carrying the URL under the extra key it
            // reads, without going through the home screen.
            EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                    new Intent(home, EditorActivity.class).putExtra("backgroundImageUrl_key", url)).setup().get();
            // The URL is loaded asynchronously, so the test polls until a bitmap exists and is
            // blue instead of asserting right after setup.
            AppDriver.await(() -> editor.getEditorState().getBackgroundBitmap() != null
                    && editor.getEditorState().getBackgroundBitmap().getPixel(2, 2) == Color.BLUE);
        } finally {
            // In finally, so a failed await still frees the port; stop(0) closes without waiting
            // for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void sharedImagesOpenFromFileAndContentUrisAndAnUnreadableOneShowsTheLoadError() throws Exception {
        EditorActivity fromFile = share(Uri.fromFile(new File(picture(Color.GREEN, "shared.png"))));
        assertEquals(Color.GREEN, fromFile.getEditorState().getBackgroundBitmap().getPixel(1, 1));

        // The same cached file serves twice: first as a yellow PNG shared through a FileProvider
        // content URI, then overwritten with bytes that are no image and shared as a file URI.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "content.png");
        write(cached, pngBytes(Color.YELLOW));
        EditorActivity fromContent = share(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                CacheMemoryConfig.getAuthority(), cached));
        assertEquals(Color.YELLOW, fromContent.getEditorState().getBackgroundBitmap().getPixel(1, 1));

        write(cached, "not a picture".getBytes());
        share(Uri.fromFile(cached));
        // An undecodable share is reported in a dialog whose message starts with "Corrupted file",
        // rather than by closing the editor.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Corrupted file"));
    }

    @Test
    public void unreadableProjectToastsAndFinishes() throws Exception {
        // Bytes that cannot be read as a project; because the file exists, home shows the Continue
        // button the test taps next.
        write(projectFile(), "{broken".getBytes());
        HomeActivity home = AppDriver.startHome();
        AppDriver.tap(home, R.id.editButton);
        EditorActivity editor = AppDriver.follow(home, EditorActivity.class);
        // Recovery failure is reported with a toast and the editor finishes instead of opening
        // empty.
        assertEquals(editor.getString(R.string.msg_project_recover_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backgroundPinchesAndPansUntilPinnedAndFitsBack() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        FrameTransform frame = editor.getEditorState().getBackgroundTransform();
        // Copied so later gestures cannot change the reference that the Fit check at the end
        // compares against.
        Matrix fitted = new Matrix(frame.getMatrix());
        RectF before = new RectF(), after = new RectF();
        frame.mapRect(before);

        // Fingers 100 px apart spread to 200 px, a scale of 2, while their midpoint moves 100 px
        // right and down; the mapped rect must double in width and its centre move by (100, 100),
        // within 1 px.
        pinch(editor.getEditorView(), 100, 200, 100);
        frame.mapRect(after);
        assertEquals(2 * before.width(), after.width(), 1f);
        assertEquals(before.centerX() + 100, after.centerX(), 1f);
        assertEquals(before.centerY() + 100, after.centerY(), 1f);
        drag(editor.getEditorView(), 50, 400, 110, 420); // one finger pans
        // The before rect is reused to hold the bounds after the pan; the finger went from (50,
        // 400) to (110, 420), so the centre must move by (60, 20).
        frame.mapRect(before);
        assertEquals(after.centerX() + 60, before.centerX(), 1f);
        assertEquals(after.centerY() + 20, before.centerY(), 1f);

        menu(editor, R.id.editor_topbar_menu, 0); // Pin
        Matrix pinned = new Matrix(frame.getMatrix());
        pinch(editor.getEditorView(), 100, 200, 100);
        drag(editor.getEditorView(), 50, 400, 110, 420);
        // After Pin the same pinch and drag must leave every matrix value unchanged; Matrix.equals
        // compares the values.
        assertEquals(pinned, frame.getMatrix());

        menu(editor, R.id.editor_topbar_menu, 1); // Fit
        assertEquals(fitted, frame.getMatrix());
    }

    @Test
    public void everyRecordedChangeUndoesAndRedoes() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        EditorState state = editor.getEditorState();
        View undo = editor.findViewById(R.id.editor_topbar_undo);
        // One look() per recorded change, starting from the untouched template; with no history
        // the undo button is disabled.
        List<String> steps = new ArrayList<>();
        steps.add(look(state));
        assertFalse(undo.isEnabled());

        AppDriver.tap(editor, R.id.bottom_toolbar_text); // add
        type(editor, "Hi");
        steps.add(look(state));
        assertTrue(undo.isEnabled());
        AppDriver.tap(editor, R.id.tool_format_align_btn); // style
        steps.add(look(state));
        TextOverlay text = state.getSelectedText();
        float[] c = centre(text);
        // Dragging from the text's centre 60 px to the right moves that text.
        drag(editor.getEditorView(), c[0], c[1], c[0] + 60, c[1]); // move
        steps.add(look(state));
        tapHandle(editor, text, TransformHandler.Handle.EDIT_ACTION); // text edit
        type(editor, "Hey");
        steps.add(look(state));
        menu(editor, R.id.editor_topbar_add, 3); // background swap: Background, its photos tool, a picture
        ((RecyclerView) editor.findViewById(R.id.toolList)).findViewHolderForAdapterPosition(EditTool.PHOTOS.ordinal())
                .itemView.findViewById(R.id.buttonTitle).performClick();
        AppDriver.tap(editor, R.id.backgroundPhotoCamera);
        pick(editor, new Intent().setData(Uri.fromFile(new File(picture(Color.BLUE, "new-bg.png")))));
        steps.add(look(state));
        c = centre(text);
        drag(editor.getEditorView(), c[0], c[1], c[0], c[1]); // a tap selects the text again
        tapHandle(editor, text, TransformHandler.Handle.DELETE_ACTION); // remove
        steps.add(look(state));
        // Every step must change what look() reports, so an undo landing on the wrong step cannot
        // match by coincidence, barring a hash collision.
        assertEquals(steps.size(), new HashSet<>(steps).size());

        // With seven snapshots, six undo clicks walk from index 5 back to 0, each of which must
        // reproduce that snapshot; after the last one undo is disabled again.
        for (int i = steps.size() - 2; i >= 0; i--) {
            undo.performClick();
            assertEquals(steps.get(i), look(state));
        }
        assertFalse(undo.isEnabled());
        // Redo is reached through the top-bar menu (position 2) and must replay the same six
        // snapshots in order.
        for (int i = 1; i < steps.size(); i++) {
            menu(editor, R.id.editor_topbar_menu, 2); // Redo
            assertEquals(steps.get(i), look(state));
        }
    }

    @Test
    public void backStoresTheProjectAndHomeContinueRestoresIt() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(2);
        AppDriver.tap(editor, R.id.bottom_toolbar_text);
        type(editor, "Hi");
        AppDriver.tap(editor, R.id.tool_format_align_btn);
        addPhotoAndSticker(editor);
        String before = look(editor.getEditorState());

        editor.onBackPressed();
        // Each time the test expects a store, it waits through AppDriver.storedProject before
        // looking for the file.
        awaitProjectFile();
        HomeActivity home = AppDriver.startHome();
        AppDriver.tap(home, R.id.editButton);
        assertEquals(before, look(AppDriver.follow(home, EditorActivity.class).getEditorState()));

        EditorActivity afterCrash = Robolectric.buildActivity(EditorActivity.class, new Intent() // the crash handler's restart
                .putExtra("loadFromProject", true).putExtra("loadFromProjectAfterCrash", true)).setup().get();
        // Both the Continue path and the crash-restart intent must rebuild exactly the snapshot
        // taken before back, and the restart also shows the recovery dialog.
        assertEquals(before, look(afterCrash.getEditorState()));
        assertEquals("App crashed then recovered.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void shareSaveAndUpStoreTheProjectButBackFromPreviewDoesNot() throws Exception {
        EditorActivity editor = AppDriver.openEditorOnTemplate(1);
        AppDriver.tap(editor, R.id.editor_topbar_save); // the preview
        // The preview is a fragment found by its tag; its buttons are clicked directly.
        View preview = editor.getFragmentManager().findFragmentByTag("tag_saveShareFragBackground").getView();
        preview.findViewById(R.id.share).performClick();
        // The share target started for a result answers OK with an empty intent.
        pick(editor, new Intent());
        awaitProjectFile();

        // The file is deleted between cases, so each later wait shows that the step just taken
        // wrote it again.
        projectFile().delete();
        preview.findViewById(R.id.save).performClick();
        // Idling lets the save dialog fragment attach before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        View dialog = editor.getFragmentManager().findFragmentByTag("saveDialog_tag").getView();
        ((EditText) dialog.findViewById(R.id.file_name)).setText("picture");
        dialog.findViewById(R.id.button_done).performClick();
        awaitProjectFile();

        projectFile().delete();
        editor.onBackPressed(); // from the preview back to the editor
        ShadowLooper.idleMainLooper();
        // Back from the preview only returns to the editor, so no project file appears.
        assertFalse(projectFile().exists());
        AppDriver.tap(editor, R.id.editor_topbar_up);
        awaitProjectFile();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void recreationKeepsTheStateAndTheHistory() throws Exception {
        HomeActivity home = AppDriver.startHome();
        EditorActivity.startWithBackgroundPath(home, picture(Color.GREEN, "bg.png"));
        // The controller is kept so the activity can be recreated, as on a configuration change.
        ActivityController<EditorActivity> controller = AppDriver.followController(home, EditorActivity.class);
        EditorActivity editor = controller.get();
        addPhotoAndSticker(editor);
        AppDriver.tap(editor, R.id.bottom_toolbar_text);
        type(editor, "One");
        String one = look(editor.getEditorState());
        AppDriver.tap(editor, R.id.tool_format_align_btn);
        String two = look(editor.getEditorState());

        // The rebuilt activity must show snapshot two, and one undo must still reach snapshot one,
        // so the history survives recreation as well as the state.
        editor = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(two, look(editor.getEditorState()));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fragment_editor_left).getVisibility()); // one panel: the text tools
        assertEquals(View.GONE, editor.findViewById(R.id.toolPanel).getVisibility());
        assertTrue(editor.findViewById(R.id.editor_topbar_undo).isEnabled());
        AppDriver.tap(editor, R.id.editor_topbar_undo);
        assertEquals(one, look(editor.getEditorState()));
    }

    // ---- helpers

    /** What the user sees: each overlay's kind, text and alignment, and the flattened picture's pixels. */
    private static String look(EditorState state) {
        StringBuilder b = new StringBuilder();
        for (OverlayItem overlay : state.getOverlays()) {
            // Each overlay adds one '|'-terminated token: text plus alignment for text overlays,
            // otherwise "sticker" or "photo"; any non-text overlay is cast to BitmapOverlay, and
            // the cast throws for any other kind.
            b.append(overlay instanceof TextOverlay
                    ? ((TextOverlay) overlay).getText() + " " + ((TextOverlay) overlay).getStyle().getLayoutAlign()
                    : ((BitmapOverlay) overlay).isSticker() ? "sticker" : "photo").append('|');
        }
        // The whole result bitmap is reduced to Arrays.hashCode of its pixels, so any changed
        // pixel changes the string, barring a hash collision.
        Bitmap result = state.getResultBitmap();
        int[] pixels = new int[result.getWidth() * result.getHeight()];
        result.getPixels(pixels, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return b.append(Arrays.hashCode(pixels)).toString();
    }

    /** Adds a photo and a sticker with the bottom bar, the pickers returning a picture and the first sticker. */
    private static void addPhotoAndSticker(EditorActivity editor) throws Exception {
        AppDriver.tap(editor, R.id.bottom_toolbar_photo);
        pick(editor, new Intent().setData(Uri.fromFile(new File(picture(Color.RED, "photo.png")))));
        AppDriver.tap(editor, R.id.bottom_toolbar_sticker);
        // The first entry of the sticker array, with 0 if it holds no resource.
        int sticker = editor.getResources().obtainTypedArray(R.array.stickers).getResourceId(0, 0);
        pick(editor, new Intent().putExtra("drawableResId_key", sticker));
    }

    /** The activity the editor started for a result answers OK with the data. */
    private static void pick(EditorActivity editor, Intent data) {
        // Pops the intent the editor last started and feeds OK and the data back to the editor,
        // using that intent's request code.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }

    /** Types the text in the open text editor and taps Done. */
    private static void type(EditorActivity editor, String text) {
        // Idling first lets the text editor opened by the previous tap appear before its EditText
        // is looked up.
        ShadowLooper.idleMainLooper();
        ((EditText) editor.findViewById(R.id.editText)).setText(text);
        AppDriver.tap(editor, R.id.doneButton);
    }

    /** Opens the top bar's popup under the button and taps the item at the position. */
    private static void menu(EditorActivity editor, int button, int position) {
        AppDriver.tap(editor, button);
        // The assertion fails if the active popup does not handle a click at that position.
        assertTrue(editor.getToolHub().getEditorPanel().getActivePopup().performItemClick(position));
        ShadowLooper.idleMainLooper();
    }

    private static float[] centre(OverlayItem overlay) {
        // The overlay's local centre is mapped through its world matrix into view coordinates,
        // where the touch events land.
        float[] p = {overlay.getWidth() / 2, overlay.getHeight() / 2};
        overlay.getTransform().getWorldMatrix().mapPoints(p);
        return p;
    }

    /** Taps the overlay's handle where it is drawn (found by hit-testing the view as a finger would). */
    private static void tapHandle(EditorActivity editor, OverlayItem overlay, TransformHandler.Handle handle) throws Exception {
        View view = editor.getEditorView();
        // Samples every second pixel, row by row, so the first hit found is the topmost one; the
        // overlay's state must be a TransformHandler, else the cast throws.
        for (int y = 0; y < view.getHeight(); y += 2) {
            for (int x = 0; x < view.getWidth(); x += 2) {
                if (((TransformHandler) overlay.getState()).findHandle(x, y) == handle) {
                    drag(view, x, y, x, y);
                    return;
                }
            }
        }
        throw new AssertionError("no " + handle + " handle on screen");
    }

    /** One finger goes down, moves in a few steps and lifts (in the same place: a tap). */
    private static void drag(View view, float x1, float y1, float x2, float y2) throws Exception {
        Thread.sleep(300); // not a double tap
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x1, y1));
        // Four equal steps, all sharing timestamp t; for (50, 400) to (110, 420) they pass (65,
        // 405), (80, 410), (95, 415) and (110, 420).
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4));
        }
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, x2, y2));
        ShadowLooper.idleMainLooper();
    }

    /** Two fingers land 'from' px apart, spread to 'to' px apart while their midpoint moves by 'shift' px. */
    private static void pinch(View view, float from, float to, float shift) {
        // Example with from 100, to 200 and shift 100: the fingers land at (cx - 50, cy) and (cx +
        // 50, cy), then move to (cx, cy + 100) and (cx + 200, cy + 100).
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        float[] down = {cx - from / 2, cy, cx + from / 2, cy};
        float[] moved = {cx + shift - to / 2, cy + shift, cx + shift + to / 2, cy + shift};
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, down[0], down[1]));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | second, down));
        // A single MOVE jumps both fingers straight to their final positions.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, moved));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | second, moved));
        // By now the second finger has lifted, so the final UP carries only the first.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, moved[0], moved[1]));
        ShadowLooper.idleMainLooper();
    }

    /** A touch event with one finger per (x, y) pair. */
    private static MotionEvent touch(long time, int action, float... xy) {
        // Each (x, y) pair becomes one finger; a trailing odd value is dropped. Pointer ids equal
        // their indexes, which the index bits in pinch rely on.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both t; meta and button state 0, x and y precision 1, then
        // device id, edge flags, source and flags 0.
        return MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** An external app sharing the picture with the editor (ACTION_SEND image/*). */
    private static EditorActivity share(Uri uri) {
        // Home is started first so the app is running, then the editor is built directly from the
        // send intent, with no chooser in between.
        AppDriver.startHome();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                .setClass(RuntimeEnvironment.getApplication(), EditorActivity.class);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, send).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    private static File projectFile() {
        return new File(CachePaths.getProjFilePath());
    }

    private static void awaitProjectFile() throws Exception {
        AppDriver.storedProject();
    }

    private static byte[] pngBytes(int color) {
        // A 40 x 30 ARGB picture of one colour; for PNG the quality argument is ignored because
        // the format is lossless.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A 40 x 30 picture of one colour, written as PNG into the app's files dir. */
    private static String picture(int color, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        write(file, pngBytes(color));
        return file.getAbsolutePath();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // The result of mkdirs is not checked; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
