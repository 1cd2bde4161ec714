/*
 * Drives text overlays in the editor the way a user would: each test opens a template, adds text
 * through the bottom bar and typing, then sends synthetic MotionEvents to the EditorView or taps
 * tool buttons and panels. at() turns a point given as fractions of an overlay's width and height
 * into view coordinates through the overlay's world matrix, adding a fixed screen offset so that
 * ICON-sized offsets from the corners land on the handle icons. The editor and view fields are
 * shared state that open, or the test itself, must set before touch, screen or tool helpers run.
 * Results are read from the editor state (overlays, selection, transform, style) or by counting
 * pixels, either in the view's own drawing or in the flattened result bitmap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsavex.addtext.AppDriver;
import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.editor.EditorView;
import com.solsavex.addtext.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Text overlays (issue 6): each job from the app's start, by taps, typing and touch gestures. */
@RunWith(RobolectricTestRunner.class)
public class TextOverlayJobsTest {

    private static final float ICON = 12; // half of the 24 px handle icons: a tap lands on the icon

    /**
     * Assigned by open or at the start of a test; touch and screen dispatch to and draw view, so
     * both must be set first.
     */
    private EditorActivity editor;
    private EditorView view;

    private TextOverlay open(String text) {
        editor = AppDriver.openEditorOnTemplate(1);
        view = editor.getEditorView();
        return add(text);
    }

    /** The bottom bar's text button, typing key by key, then Done. */
    private TextOverlay add(String text) {
        // add returns selected(), which is the new text because Done leaves it selected.
        AppDriver.tap(editor, R.id.bottom_toolbar_text);
        type(text);
        AppDriver.tap(editor, R.id.doneButton);
        return selected();
    }

    private int count() {
        return editor.getEditorState().getOverlays().size();
    }

    private TextOverlay selected() {
        return editor.getEditorState().getSelectedText();
    }

    private void type(String text) {
        EditText edit = editor.findViewById(R.id.editText);
        for (char c : text.toCharArray()) {
            // Appending one character at a time fires the EditText's change listeners once per
            // key, as typing would.
            edit.getText().append(c);
        }
        // Lets updates posted by the listeners reach the overlay before the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * xy holds one x, y pair per pointer, so two fingers take four values; pointer ids are simply
     * 0 to n-1.
     */
    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One finger from (x, y) by (dx, dy) in ten steps. */
    private void drag(float x, float y, float dx, float dy) {
        // Ten equal moves end exactly at (x + dx, y + dy); for example dx 30 moves 3 px a step.
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Moves the finger around c from the angle "from" to "to" (degrees from p), 5 degrees a step. */
    private void turn(float[] c, float[] p, int from, int to) {
        // r0 is the angle of p around c and d its distance, so each move keeps the finger on the
        // circle through p.
        double r0 = Math.atan2(p[1] - c[1], p[0] - c[0]), d = Math.hypot(p[0] - c[0], p[1] - c[1]);
        for (int a = from; a < to; ) {
            // Steps of 5 degrees, clamped to the end: turning 40 to 87 visits 45, 50, and so on up
            // to 85, then 87. Only MOVE events are sent, so the caller supplies DOWN and UP.
            a = Math.min(a + 5, to);
            double r = r0 + Math.toRadians(a);
            touch(MotionEvent.ACTION_MOVE, (float) (c[0] + d * Math.cos(r)), (float) (c[1] + d * Math.sin(r)));
        }
    }

    private void tapAt(float[] p) {
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
    }

    /**
     * fx and fy are fractions of the overlay's unscaled size, mapped through the world matrix into
     * view coordinates; ox and oy are added afterwards in screen pixels, so handle offsets do not
     * scale or rotate with the overlay. For example at(o, 1, 1, ICON, ICON) is 12 px right of and
     * below the bottom-right corner.
     */
    private static float[] at(OverlayItem o, float fx, float fy, float ox, float oy) {
        float[] p = {o.getWidth() * fx, o.getHeight() * fy};
        o.getTransform().getWorldMatrix().mapPoints(p);
        p[0] += ox;
        p[1] += oy;
        return p;
    }

    /** A tap on the tool in the text tool strip. */
    private void tool(EditorToolType type) {
        RecyclerView list = editor.findViewById(R.id.editor_tool_list);
        // The strip's positions follow EditorToolType's ordinal order; scrolling first and idling
        // 100 ms lets the row be laid out, since findViewHolderForAdapterPosition returns null for
        // a row that is not.
        list.scrollToPosition(type.ordinal());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(type.ordinal()).itemView.findViewById(R.id.editor_tool_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The screen width of the overlay's top (fy 0) or bottom (fy 1) edge. */
    private static float width(OverlayItem o, float fy) {
        // Only the x difference is taken, so this is the edge's true length only while the edge is
        // horizontal.
        return at(o, 1, fy, 0, 0)[0] - at(o, 0, fy, 0, 0)[0];
    }

    private Bitmap screen() {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /**
     * Only exact Color.WHITE counts, so anti-aliased edge pixels are left out.
     */
    private int whitePixels() {
        Bitmap b = screen();
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                n += b.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        return n;
    }

    /** Pixels near the colour in the lower half of the overlay's box, in the picture the preview gets. */
    private int lowerHalf(OverlayItem o, int color) {
        // Clearing the cache makes the result bitmap be drawn again from the current state.
        editor.getEditorState().clearResultCache();
        Bitmap b = editor.getEditorState().getResultBitmap();
        // The lower half of the box, from half height to full height, as two corner points;
        // getMatrix, not the world matrix, maps them into the result bitmap.
        float[] p = {0, o.getHeight() / 2, o.getWidth(), o.getHeight()};
        o.getTransform().getMatrix().mapPoints(p);
        int n = 0;
        // Bounds are clamped to the bitmap, so a box partly outside it is only counted where it
        // overlaps.
        for (int x = Math.max(0, (int) p[0]); x < Math.min(b.getWidth(), p[2]); x++) {
            for (int y = Math.max(0, (int) p[1]); y < Math.min(b.getHeight(), p[3]); y++) {
                int c = b.getPixel(x, y);
                // A pixel counts when its red, green and blue differences add up to less than 100.
                n += Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color))
                        + Math.abs(Color.blue(c) - Color.blue(color)) < 100 ? 1 : 0;
            }
        }
        return n;
    }

    /** The open tool's panel: selects [start, end) of its text and taps the button. */
    private void panelTap(EditorToolType type, int textId, int start, int end, int buttonId) {
        // panelViews holds each tool's panel by type; the selection is set on the text's Spannable
        // directly.
        View panel = editor.getToolHub().getTextTools().panelViews.get(type);
        Selection.setSelection((Spannable) ((TextView) panel.findViewById(textId)).getText(), start, end);
        panel.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void textButtonAddsTypedTextAndDoneRecordsIt() {
        editor = AppDriver.openEditorOnTemplate(1);
        view = editor.getEditorView();
        // Counted before the text exists, so the later difference comes from the typed text alone.
        int before = whitePixels();
        AppDriver.tap(editor, R.id.bottom_toolbar_text);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textEditPanel).getVisibility());
        type("Hello");
        TextOverlay text = selected();
        assertEquals("Hello", text.getText());
        assertTrue("the typed text is drawn", whitePixels() > before + 200);
        AppDriver.tap(editor, R.id.doneButton);
        // Done hides the panel and records the addition, so a single undo removes the whole
        // overlay.
        assertFalse(editor.getToolHub().getOptions().isPanelVisible());
        assertTrue(editor.findViewById(R.id.editor_topbar_undo).isEnabled());
        AppDriver.tap(editor, R.id.editor_topbar_undo);
        assertEquals(0, count());
    }

    @Test
    public void cancelRemovesNewTextAndRestoresEditedText() {
        TextOverlay text = open("Hello");
        float[] c = at(text, .5f, .5f, 0, 0);
        tapAt(c);
        tapAt(c); // a double tap reopens the editor
        assertTrue(editor.getToolHub().getOptions().isPanelVisible());
        EditText edit = editor.findViewById(R.id.editText);
        // Clearing then typing replaces the text completely, which Cancel must undo.
        edit.getText().clear();
        type("Bye");
        assertEquals("Bye", selected().getText());
        AppDriver.tap(editor, R.id.cancelButton);
        assertEquals("Hello", selected().getText());

        AppDriver.tap(editor, R.id.bottom_toolbar_text);
        type("New");
        // Cancelling new text asks for confirmation; the positive button removes only the new
        // overlay, leaving the first.
        AppDriver.tap(editor, R.id.cancelButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, count());
    }

    @Test
    public void emptiedTextIsDeletedAndUndoBringsItBack() {
        TextOverlay text = open("Hello");
        tapAt(at(text, 0, 1, -ICON, ICON)); // the edit handle
        assertTrue(editor.getToolHub().getOptions().isPanelVisible());
        ((EditText) editor.findViewById(R.id.editText)).getText().clear();
        AppDriver.tap(editor, R.id.doneButton);
        assertEquals(0, count());
        AppDriver.tap(editor, R.id.editor_topbar_undo);
        assertEquals("Hello", selected().getText());
    }

    @Test
    public void pasteAppendsClipboardAndAlignCycles() {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", " world"));
        editor = AppDriver.openEditorOnTemplate(1);
        view = editor.getEditorView();
        AppDriver.tap(editor, R.id.bottom_toolbar_text);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.pasteButton).getVisibility());
        type("Hello\nmy");
        AppDriver.tap(editor, R.id.pasteButton);
        TextOverlay text = selected();
        // The paste goes at the end of the typed text, after "my".
        assertEquals("Hello\nmy world", text.getText());
        // Each tap moves to the next alignment: normal, centre, opposite, then back to normal.
        AppDriver.tap(editor, R.id.alignButton);
        assertEquals(Layout.Alignment.ALIGN_CENTER, text.getStyle().getLayoutAlign());
        AppDriver.tap(editor, R.id.alignButton);
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, text.getStyle().getLayoutAlign());
        AppDriver.tap(editor, R.id.alignButton);
        assertEquals(Layout.Alignment.ALIGN_NORMAL, text.getStyle().getLayoutAlign());
    }

    @Test
    public void pastedWordTooTallForTheFrameIsLaidOutWider() {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "Hello"));
        editor = AppDriver.openEditorOnTemplate(1);
        AppDriver.tap(editor, R.id.bottom_toolbar_text);
        AppDriver.tap(editor, R.id.pasteButton);
        // The pasted word must fit on a single line.
        assertEquals(1, selected().getLineCount());
    }

    @Test
    public void tapSelectsTopmostOverlayAndEmptyTapDeselects() {
        TextOverlay first = open("Hello");
        TextOverlay second = add("Hi");
        // (3, 3) is near the view's corner, outside both texts, so the tap clears the selection.
        tapAt(new float[]{3, 3});
        assertNull(selected());
        float[] c = at(second, .5f, .5f, 0, 0);
        // The drag starts on the empty left edge at the second text's centre height and passes
        // over it without selecting it.
        drag(3, c[1], c[0], 0);
        assertNull("a drag from elsewhere selects nothing on its way", selected());
        c = at(second, .5f, .5f, 0, 0); // the drag panned the background, and the texts with it
        tapAt(c);
        assertSame(second, selected());
        tapAt(new float[]{3, 3});
        // A point near the first text's left edge; the assertion shows it selects the first text
        // rather than the second.
        tapAt(at(first, .05f, .5f, 0, 0));
        assertSame(first, selected());
    }

    @Test
    public void dragMovesAndSnapsToTheCentre() {
        TextOverlay text = open("Hello");
        float[] c = at(text, .5f, .5f, 0, 0);
        drag(c[0], c[1], 30, 20);
        float[] moved = at(text, .5f, .5f, 0, 0);
        // A 30 by 20 drag moves the centre by the same amount within half a pixel.
        assertEquals(c[0] + 30, moved[0], 0.5f);
        assertEquals(c[1] + 20, moved[1], 0.5f);
        AppDriver.tap(editor, R.id.editor_topbar_undo);
        // Fetched again after undo rather than reusing the old reference.
        text = selected();
        assertEquals("the move was recorded", c[1], at(text, .5f, .5f, 0, 0)[1], 0.01f);
        drag(c[0], c[1], 30, 20);
        // The second drag returns to within 0.5 px on both axes of the starting centre c, and the
        // snap must land on c exactly.
        drag(moved[0], moved[1], -29.5f, -19.5f); // ends within the snap distance
        float[] snapped = at(text, .5f, .5f, 0, 0);
        assertEquals(c[0], snapped[0], 0.01f);
        assertEquals(c[1], snapped[1], 0.01f);
    }

    @Test
    public void handlesScaleRotateAndWrap() {
        TextOverlay text = open("Hello world");
        float w = text.getScaledWidth(), h = text.getScaledHeight();
        float[] s = at(text, 1, 1, ICON, ICON);
        // Dragging the bottom-right handle along the diagonal (20, 20 * h / w) keeps the aspect
        // ratio, so width grows past 10 % with the ratio unchanged.
        drag(s[0], s[1], 20, 20 * h / w);
        assertTrue(text.getScaledWidth() > w * 1.1f);
        assertEquals(text.getScaledWidth() / text.getScaledHeight(), w / h, 0.01f);

        w = text.getScaledWidth();
        h = text.getScaledHeight();
        float[] l = at(text, 0, .5f, -ICON, 0);
        // A 10 px drag of the left handle adds 20 px of width with height unchanged, so the width
        // grows on both sides.
        drag(l[0], l[1], -10, 0);
        assertEquals(w + 20, text.getScaledWidth(), 1f);
        assertEquals(h, text.getScaledHeight(), 0.01f);

        float[] r = at(text, 1, .5f, ICON, 0); // the wrap handle narrows the text into two lines
        drag(r[0], r[1], -text.getScaledWidth() / 2, 0);
        assertTrue(text.isMultiLine());

        // The rotate handle sits ICON outside the top-right corner.
        float[] c = at(text, .5f, .5f, 0, 0), p = at(text, 1, 0, ICON, -ICON); // the rotate handle
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        turn(c, p, 0, 40);
        assertEquals("the first 5 degrees stay in the dead zone", 35, text.getTransform().getRotation(), 1f);
        // The finger ends 87 degrees round, about 82 after the dead zone, yet the rotation is
        // exactly 90 after UP.
        turn(c, p, 40, 87);
        touch(MotionEvent.ACTION_UP, 0, 0);
        assertEquals("snaps to a right angle", 90, text.getTransform().getRotation(), 0.01f);
    }

    @Test
    public void twoFingerPinchScalesAndRotates() {
        TextOverlay text = open("Hello");
        float w = text.getScaledWidth();
        float[] c = at(text, .5f, .5f, 0, 0);
        touch(MotionEvent.ACTION_DOWN, c[0] - 20, c[1]);
        // ACTION_POINTER_DOWN with index 1 shifted into the action marks the second finger going
        // down; the fingers start 40 px apart.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c[0] - 20, c[1], c[0] + 20, c[1]);
        for (int i = 1; i <= 10; i++) {
            double a = Math.toRadians(3 * i);
            float d = 20 + 2 * i;
            touch(MotionEvent.ACTION_MOVE, (float) (c[0] - d * Math.cos(a)), (float) (c[1] - d * Math.sin(a)),
                    (float) (c[0] + d * Math.cos(a)), (float) (c[1] + d * Math.sin(a)));
        }
        assertEquals(2 * w, text.getScaledWidth(), w * 0.05f);
        assertEquals(30, text.getTransform().getRotation(), 1f);
    }

    @Test
    public void handleButtonsCopyEditAndDelete() throws Exception {
        TextOverlay text = open("Hello");
        float[] c = at(text, .5f, .5f, 0, 0);
        // The copy handle sits ICON below the bottom edge's middle.
        tapAt(at(text, .5f, 1, 0, ICON));
        TextOverlay copy = selected();
        assertEquals(2, count());
        assertNotEquals(text, copy);
        assertEquals("Hello", copy.getText());
        float[] cc = at(copy, .5f, .5f, 0, 0);
        // The copy's centre is 20 dp right of and below the original's.
        assertEquals(c[0] + DensityUtils.dpToPx(20), cc[0], 0.5f);
        assertEquals(c[1] + DensityUtils.dpToPx(20), cc[1], 0.5f);

        // The edit handle is past the bottom-left corner and the delete handle past the top-left
        // corner.
        tapAt(at(copy, 0, 1, -ICON, ICON));
        assertTrue(editor.getToolHub().getOptions().isPanelVisible());
        AppDriver.tap(editor, R.id.doneButton);
        Thread.sleep(300); // not a double tap
        tapAt(at(copy, 0, 0, -ICON, -ICON));
        assertEquals(1, count());
        // The overlay left is the original, so delete removed only the copy.
        assertSame(text, editor.getEditorState().getOverlays().get(0));
    }

    @Test
    public void positionPanelNudgesFlipsAndCentres() {
        TextOverlay text = open("Hello");
        tool(EditorToolType.POSITION);
        float[] c = at(text, .5f, .5f, 0, 0);
        int[] ids = {R.id.edit_text_move_right_btn, R.id.edit_text_move_down_btn,
                R.id.edit_text_move_left_btn, R.id.edit_text_move_up_btn};
        float[][] steps = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        // Nudge steps are 1 dp rounded to whole pixels.
        float step = DensityUtils.dpToPxInt(1);
        for (int i = 0; i < 4; i++) {
            View b = editor.findViewById(ids[i]);
            // A press at (1, 1), inside the button.
            b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            ShadowLooper.idleMainLooper();
            b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            // Waiting 200 ms after release shows that a short press gives exactly one step.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            float[] p = at(text, .5f, .5f, 0, 0);
            assertEquals("button " + i, c[0] + steps[i][0] * step, p[0], 0.01f);
            assertEquals("button " + i, c[1] + steps[i][1] * step, p[1], 0.01f);
            // c moves on each time, so every button's step is measured from the previous position.
            c = p;
        }
        View right = editor.findViewById(R.id.edit_text_move_right_btn); // a press a parent takes over (cancelled)
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        c = at(text, .5f, .5f, 0, 0);
        // c was read after the first wait; a second wait without movement shows the cancelled
        // press left nothing repeating.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(c[0], at(text, .5f, .5f, 0, 0)[0], 0.01f);
        AppDriver.tap(editor, R.id.editor_tool_position_vertical_down_btn);
        // These vertical buttons move by 1 px rather than 1 dp.
        assertEquals(c[1] + 1, at(text, .5f, .5f, 0, 0)[1], 0.01f);
        AppDriver.tap(editor, R.id.editor_tool_position_vertical_up_btn);
        assertEquals(c[1], at(text, .5f, .5f, 0, 0)[1], 0.01f);

        AppDriver.tap(editor, R.id.text_overlay_flip_horizontally_btn);
        // Flipping makes the transform's scale negative on that axis.
        assertTrue(text.getTransform().getScaleX() < 0);
        AppDriver.tap(editor, R.id.text_overlay_flip_vertically_btn);
        assertTrue(text.getTransform().getScaleY() < 0);

        // Dragging off first makes the centring buttons below move the text.
        drag(c[0], c[1], 40, 30);
        float[] centre = new float[2];
        TransformPoints.getFrameCenter(text, centre);
        AppDriver.tap(editor, R.id.editor_tool_position_vertical_center);
        // vertical_center aligns only the x coordinate with the frame centre, and a white guide is
        // drawn at that column.
        assertEquals(centre[0], at(text, .5f, .5f, 0, 0)[0], 0.01f);
        assertEquals("the guide is shown", Color.WHITE, screen().getPixel((int) centre[0], 1));
        assertNotEquals(centre[1], at(text, .5f, .5f, 0, 0)[1], 1f);
        AppDriver.tap(editor, R.id.editor_tool_position_horizontal_center);
        assertEquals(centre[1], at(text, .5f, .5f, 0, 0)[1], 0.01f);
    }

    @Test
    public void perspectiveCornerWarpPresetsAndHandlesAfterwards() throws Exception {
        TextOverlay text = open("Hello");
        tool(EditorToolType.PERSPECTIVE);
        // The perspective tool puts the overlay into PerspectiveHandler, where a corner drag moves
        // just that corner by the drag.
        assertTrue(text.getState() instanceof PerspectiveHandler);
        float[] br = at(text, 1, 1, 0, 0);
        drag(br[0], br[1], 15, 10);
        float[] br2 = at(text, 1, 1, 0, 0);
        assertEquals(br[0] + 15, br2[0], 0.5f);
        assertEquals(br[1] + 10, br2[1], 0.5f);

        tool(EditorToolType.POSITION); // another tool turns perspective off
        assertTrue(text.getState() instanceof TransformHandler);
        // The copy and delete handles still work once perspective is off.
        tapAt(at(text, .5f, 1, 0, ICON));
        TextOverlay copy = selected();
        assertEquals(2, count());
        tapAt(at(copy, 0, 0, -ICON, -ICON));
        assertEquals(1, count());

        Thread.sleep(300); // not a double tap
        // A tap on the text selects it again before perspective is reopened.
        tapAt(at(text, .5f, .5f, 0, 0));
        tool(EditorToolType.PERSPECTIVE);
        AppDriver.tap(editor, R.id.editor_tool_perspective_vertical_btn);
        // The vertical preset makes the top edge more than 1 px shorter than the bottom; reset
        // makes them equal again.
        assertTrue("the top edge narrows", width(text, 0) < width(text, 1) - 1);
        AppDriver.tap(editor, R.id.editor_tool_perspective_reset_btn);
        assertEquals(width(text, 1), width(text, 0), 0.01f);
    }

    @Test
    public void editingADesignTextAfterBoldingItsStart() {
        HomeActivity home = AppDriver.startHome();
        home.findViewById(R.id.preview1).performClick();
        // Taps the home screen's first design and follows the started intent into the editor,
        // where that design's text is selected.
        editor = AppDriver.follow(home, EditorActivity.class);
        view = editor.getEditorView();
        TextOverlay text = selected();
        tool(EditorToolType.FORMAT);
        // Bolds characters [0, 2) of the text.
        panelTap(EditorToolType.FORMAT, R.id.format_edit_text_view, 0, 2, R.id.tool_format_bold_btn);
        tapAt(at(text, 0, 1, -ICON, ICON)); // the edit handle
        ((EditText) editor.findViewById(R.id.editText)).getText().delete(4, 5);
        ShadowLooper.idleMainLooper();
        assertEquals("Hell", text.getText());
        assertEquals(2, text.getStyle().getBold().getRanges()[0].end);
    }

    @Test
    public void copyOfBoldCurvedTextKeepsItsBoldArc() {
        TextOverlay text = open("Hello");
        tool(EditorToolType.BEND);
        AppDriver.tap(editor, R.id.editor_tool_bend_right);
        tool(EditorToolType.FORMAT);
        panelTap(EditorToolType.FORMAT, R.id.format_edit_text_view, 0, 5, R.id.tool_format_bold_btn);
        tool(EditorToolType.BEND);
        AppDriver.tap(editor, R.id.editor_tool_bend_right); // each bend step measures the arc again
        AppDriver.tap(editor, R.id.editor_tool_bend_left);
        tapAt(at(text, .5f, 1, 0, ICON)); // the copy handle
        TextOverlay copy = selected();
        assertNotEquals(text, copy);
        AppDriver.tap(editor, R.id.editor_tool_bend_right);
        AppDriver.tap(editor, R.id.editor_tool_bend_left);
        // After the same bend taps on the copy, the bold arc must measure as wide as the
        // original's.
        assertEquals(text.getWidth(), copy.getWidth(), 0.5f);
    }

    @Test
    public void highlightAddedAgainAfterWrappingFollowsTheLines() {
        TextOverlay text = open("Hello world");
        tool(EditorToolType.HIGHLIGHT);
        RecyclerView swatches = editor.getToolHub().getTextTools().panelViews.get(EditorToolType.HIGHLIGHT)
                .findViewById(R.id.editor_tool_color_list);
        swatches.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.swatch).performClick(); // black
        // The none button removes the black highlight set just before.
        AppDriver.tap(editor, R.id.editor_tool_highlight_none_btn);
        float[] r = at(text, 1, .5f, ICON, 0); // the wrap handle narrows the text into more lines
        // A quarter-width drag of the wrap handle splits the text into several lines.
        drag(r[0], r[1], -text.getScaledWidth() / 4, 0);
        assertTrue(text.isMultiLine());
        // Black is chosen again only after the wrap, so the highlight must follow the new lines.
        swatches.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.swatch).performClick();
        // More than 1000 black pixels in the lower half means the new lines are marked.
        assertTrue("the lower lines are marked", lowerHalf(text, Color.BLACK) > 1000);
    }

    @Test
    public void editingAwayAnEmojiDrawsTheLiveText() {
        TextOverlay text = open("Hi \u2600");
        lowerHalf(text, Color.WHITE); // the picture caches text that needs a bitmap
        tapAt(at(text, 0, 1, -ICON, ICON)); // the edit handle
        EditText edit = editor.findViewById(R.id.editText);
        // Replacing [2, 4), the space and the symbol, with "\nHi" gives "Hi\nHi", so the text
        // gains a second line.
        edit.getText().replace(2, 4, "\nHi");
        ShadowLooper.idleMainLooper();
        AppDriver.tap(editor, R.id.doneButton);
        // More than 50 white pixels in the lower half means the live second line is drawn, not the
        // cached picture.
        assertTrue("the second line is drawn", lowerHalf(text, Color.WHITE) > 50);
    }

    @Test
    public void cancelledPinchOnTheBackgroundLeavesTextsSelectable() {
        TextOverlay text = open("Hello");
        // Deselects the text first, so the gesture starts with nothing selected.
        tapAt(new float[]{3, 3});
        touch(MotionEvent.ACTION_DOWN, 3, 3);
        // Two fingers down in the empty corner, spread apart, then cancelled before any UP
        // arrives.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, 3, 3, 40);
        touch(MotionEvent.ACTION_MOVE, 3, 3, 3, 50);
        touch(MotionEvent.ACTION_CANCEL, 3, 3, 3, 50);
        // A tap on the text must still select it once the cancelled pinch has ended.
        tapAt(at(text, .5f, .5f, 0, 0));
        assertSame(text, selected());
    }
}
