/*
 * Robolectric tests for the mask editor opened from the brush tool on a new two-line text. Most
 * checks count text pixels in a snapshot of the editor canvas rather than reading the mask. A
 * pixel counts as text by its green channel alone, and box holds the text's bounds measured at
 * opening so later counts can stay inside them. Strokes are synthetic touch sequences sent to the
 * mask view, and counts are compared across brush, invert, reset, peek, undo, Done, Back and
 * Cancel. The fields are filled by openMaskEditor and must be refreshed by hand after a
 * recreation, as the last test does.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.solsavex.addtext.AppDriver;
import com.solsavex.addtext.R;
import com.solsavex.addtext.ui.editor.EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Mask editor jobs (issue 10): brush, invert, reset, peek, undo, Done/Back/Cancel. */
@RunWith(RobolectricTestRunner.class)
public class MaskEditorJobsTest {

    /**
     * Kept so a test can recreate the activity and pick up the new instance.
     */
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;
    private View maskView;
    /**
     * Measured once at opening and never updated, so counts after strokes or moves are taken in
     * that original box, shifted when needed.
     */
    private int[] box;

    /** From the start: a new text of two lines "M", then the brush tool of the text tool strip. */
    private void openMaskEditor() {
        // Template 1 with the text "M\nM": two lines, so one vertical stroke crosses both.
        controller = AppDriver.openEditorControllerOnTemplate(1);
        editor = controller.get();
        AppDriver.tap(editor, R.id.bottom_toolbar_text);
        ((EditText) editor.findViewById(R.id.editText)).setText("M\nM");
        AppDriver.tap(editor, R.id.doneButton);
        reopenMaskEditor();
        // The box is taken after the mask editor opens, so it reflects the canvas as shown while
        // masking.
        box = textBox();
    }

    private void reopenMaskEditor() {
        RecyclerView strip = editor.findViewById(R.id.editor_tool_list);
        // The adapter position is taken from the enum ordinal, so the strip's order has to follow
        // EditorToolType's order.
        int pos = EditorToolType.BRUSH.ordinal();
        strip.scrollToPosition(pos);
        // scrollToPosition only requests a scroll. Measuring and laying out at the current size
        // makes the RecyclerView bind that position, otherwise findViewHolderForAdapterPosition
        // could return null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(strip.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(strip.getHeight(), View.MeasureSpec.EXACTLY));
        strip.layout(strip.getLeft(), strip.getTop(), strip.getRight(), strip.getBottom());
        strip.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.editor_tool_button).performClick();
        ShadowLooper.idleMainLooper();
        maskView = editor.findViewById(R.id.mask_editor_view);
    }

    private Fragment maskFragment() {
        // Returns null once the mask editor has closed, which the Done, Back and Cancel tests
        // assert.
        return editor.getFragmentManager().findFragmentByTag("tag_textBrushFragment");
    }

    /** The editor canvas as drawn. */
    private int[] shot() {
        View ev = editor.getEditorView();
        Bitmap b = Bitmap.createBitmap(ev.getWidth(), ev.getHeight(), Bitmap.Config.ARGB_8888);
        ev.draw(new Canvas(b));
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Pixels are filled row by row, so index i = y * width + x, which the counters below rely
        // on.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    private static boolean isText(int p) {
        // Green runs 0 to 255, and only values above 128 count as text.
        return Color.green(p) > 128;
    }

    private int textPixels() {
        return textPixels(0, 0);
    }

    /** Pixels of the (white) text on the (pink) background, in the text's box at opening moved by dx, dy. */
    private int textPixels(int dx, int dy) {
        int w = editor.getEditorView().getWidth();
        int[] px = shot();
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            // For example, with w = 480, i = 1000 gives x = 40 and y = 2.
            int x = i % w, y = i / w;
            // All four box edges are inclusive and shifted by dx and dy, so a text dragged by (60,
            // 30) is counted in its new place.
            if (isText(px[i]) && x >= box[0] + dx && x <= box[2] + dx && y >= box[1] + dy && y <= box[3] + dy) n++;
        }
        return n;
    }

    /** Pixels of the text in the columns from..to. */
    private int columnPixels(int from, int to) {
        int w = editor.getEditorView().getWidth();
        int[] px = shot();
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            // Counts every row; only the column range, inclusive at both ends, limits the count.
            if (isText(px[i]) && i % w >= from && i % w <= to) n++;
        }
        return n;
    }

    /** Box of the text's pixels: left, top, right, bottom. */
    private int[] textBox() {
        int w = editor.getEditorView().getWidth();
        int[] px = shot();
        // Starts at extremes so the first text pixel sets all four edges. With no text pixel, the
        // box stays {w, MAX_VALUE, 0, 0} and covers nothing.
        int[] b = {w, Integer.MAX_VALUE, 0, 0};
        for (int i = 0; i < px.length; i++) {
            int x = i % w, y = i / w;
            if (isText(px[i])) {
                b[0] = Math.min(b[0], x);
                b[1] = Math.min(b[1], y);
                b[2] = Math.max(b[2], x);
                b[3] = Math.max(b[3], y);
            }
        }
        return b;
    }

    /** Horizontal centre of the text on screen at opening. */
    private int textCentreX() {
        // For example, left 100 and right 180 give 140.
        return (box[0] + box[2]) / 2;
    }

    /** One finger drags from (x0,y0) to (x1,y1) on the view. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // All events share down time t. Four moves reach the end in quarter steps, 20 ms apart,
        // and the up event lands at t + 100. For example, x from 0 to 400 moves through 100, 200,
        // 300 and 400.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        // Idling runs any redraw or work the touches posted, before pixels are read.
        ShadowLooper.idleMainLooper();
    }

    /** A vertical brush stroke across both lines of the text, at x. */
    private void strokeDown(int x) {
        // Spans from y = 0 to the view's height, so both lines of text are crossed at column x.
        drag(maskView, x, 0, x, maskView.getHeight());
    }

    private Bitmap mask() {
        Bitmap m = editor.getEditorState().getSelectedText().getOverlayImage();
        // An immutable copy, so later strokes that change the overlay image cannot alter the
        // snapshot compared with sameAs.
        return m.copy(m.getConfig(), false);
    }

    /** Text drawn through a full mask: a few edge pixels differ from the plain drawing. */
    private static void assertAbout(int expected, int actual) {
        // The tolerance is 1% of the expected count. For example, 2000 expected accepts 1980 to
        // 2020.
        assertEquals(expected, actual, expected / 100.0);
    }

    /** Lets background restores (undo, Cancel) finish and post their result. */
    private static void settle() throws InterruptedException {
        // About one second of idling with 25 ms sleeps, so a result posted from another thread
        // reaches the main looper, then one last idle.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void brushErasesTextAndRestoreBringsItBack() {
        openMaskEditor();
        int before = textPixels();
        int x = textCentreX();
        // middle is a 7-column band around the centre. The sides stop 12 columns away, outside the
        // 11-pixel brush, so they should keep their pixels.
        int middle = columnPixels(x - 3, x + 3);
        int sides = columnPixels(box[0], x - 12) + columnPixels(x + 12, box[2]);
        assertTrue(middle > 0);
        // Tapping the brush mode shows its settings; a hard brush of size 10 (11 px) erases the
        // middle of the text fully and leaves the rest.
        AppDriver.tap(editor, R.id.mask_editor_brush_select_erase_button);
        SeekBar size = editor.findViewById(R.id.mask_editor_brush_size_seekbar);
        assertTrue(size.isShown());
        size.setProgress(10);
        ((SeekBar) editor.findViewById(R.id.mask_editor_brush_hardness_seekbar)).setProgress(100);
        strokeDown(x);
        assertEquals(0, columnPixels(x - 3, x + 3));
        assertAbout(sides, columnPixels(box[0], x - 12) + columnPixels(x + 12, box[2]));

        AppDriver.tap(editor, R.id.mask_editor_brush_select_draw_button);
        // Draw mode with a larger size, 40, paints the erased band back, so the count returns to
        // about the starting value.
        size.setProgress(40);
        strokeDown(x);
        assertAbout(before, textPixels());
    }

    @Test
    public void invertHidesTheTextAndTheButtonsShowTheDrawMode() {
        openMaskEditor();
        // Erase is the selected mode when the editor opens.
        assertTrue(editor.findViewById(R.id.mask_editor_brush_select_erase_button).isSelected());
        AppDriver.tap(editor, R.id.mask_editor_selector_invert_mode);
        // After invert, no text pixel remains anywhere on the canvas.
        assertEquals(0, textPixels());
        assertTrue(editor.findViewById(R.id.mask_editor_brush_select_draw_button).isSelected());
        assertFalse(editor.findViewById(R.id.mask_editor_brush_select_erase_button).isSelected());
    }

    @Test
    public void resetButtonShowsAndClearsTheMask() {
        openMaskEditor();
        int before = textPixels();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.mask_editor_reset_button).getVisibility());
        strokeDown(textCentreX());
        // A stroke must remove pixels first; otherwise the reset check would pass without showing
        // anything.
        assertTrue(textPixels() < before);
        AppDriver.tap(editor, R.id.mask_editor_reset_button);
        assertAbout(before, textPixels());
    }

    @Test
    public void holdingPeekShowsTheTextWithoutTheMask() {
        openMaskEditor();
        int before = textPixels();
        strokeDown(textCentreX());
        int masked = textPixels();
        View peek = editor.findViewById(R.id.mask_editor_toggle_mask_button);
        long t = SystemClock.uptimeMillis();
        // While the finger is down, the text shows unmasked. After the up event, the count must
        // equal the masked count exactly.
        peek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertAbout(before, textPixels());
        peek.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(masked, textPixels());
    }

    @Test
    public void undoRestoresTheMaskAsBeforeTheLastStroke() throws Exception {
        openMaskEditor();
        int x = textCentreX();
        // Strokes at x - 30 and x + 30 cover separate columns, so the second one lowers the count
        // further.
        strokeDown(x - 30);
        Bitmap afterFirst = mask();
        int textAfterFirst = textPixels();
        strokeDown(x + 30);
        assertTrue(textPixels() < textAfterFirst);
        // This test expects the apply button to take back only the last stroke. settle lets that
        // restore finish before mask and count are compared.
        AppDriver.tap(editor, R.id.mask_editor_apply_button);
        settle();
        assertTrue(mask().sameAs(afterFirst));
        assertEquals(textAfterFirst, textPixels());
    }

    @Test
    public void doneKeepsTheMaskAsOneEditorUndoStep() {
        openMaskEditor();
        int before = textPixels();
        int x = textCentreX();
        strokeDown(x - 30);
        int masked = textPixels();
        // Done (the save button) closes the mask editor and keeps the mask.
        AppDriver.tap(editor, R.id.editor_save_button);
        assertNull(maskFragment());
        assertEquals(masked, textPixels());

        reopenMaskEditor();
        strokeDown(x + 30);
        AppDriver.tap(editor, R.id.editor_save_button);
        assertTrue(textPixels() < masked);
        // Each mask session closed with Done is one editor undo step: the first undo returns to
        // one stroke, the second to no mask.
        AppDriver.tap(editor, R.id.editor_topbar_undo);
        assertEquals(masked, textPixels());
        AppDriver.tap(editor, R.id.editor_topbar_undo);
        assertEquals(before, textPixels());
    }

    @Test
    public void backKeepsTheMaskAndTurnsOverlayTouchesBackOn() {
        openMaskEditor();
        int x = textCentreX();
        strokeDown(x);
        int masked = textPixels();
        editor.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(maskFragment());
        assertEquals(masked, textPixels());
        // The text follows a drag on the editor again.
        View ev = editor.getEditorView();
        // A drag from the canvas centre by (60, 30). Counting in the shifted box, above 90% of the
        // masked count shows the text moved. For example, masked 1000 needs more than 900.
        drag(ev, x, ev.getHeight() / 2f, x + 60, ev.getHeight() / 2f + 30);
        assertTrue(textPixels(60, 30) > masked * 9 / 10);
    }

    @Test
    public void cancelLeavesTheTextAsBeforeOpening() throws Exception {
        openMaskEditor();
        int x = textCentreX();
        strokeDown(x - 30);
        // The first session, with one stroke at x - 30, is saved; its mask and count are what
        // Cancel must restore.
        AppDriver.tap(editor, R.id.editor_save_button);
        Bitmap kept = mask();
        int textKept = textPixels();

        reopenMaskEditor();
        strokeDown(x);
        AppDriver.tap(editor, R.id.mask_editor_reset_button);
        strokeDown(x + 30);
        // Cancel asks for confirmation. The positive button confirms, discarding the stroke, the
        // reset and the second stroke of this session.
        AppDriver.tap(editor, R.id.mask_editor_cancel_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(maskFragment());
        assertTrue(mask().sameAs(kept));
        assertEquals(textKept, textPixels());
    }

    /** The session outlives a recreation; undo below where it then stood, a new stroke, Cancel. */
    @Test
    public void cancelAfterARecreationAndAStrokeBelowItsStartLeavesTheTextAsThen() throws Exception {
        openMaskEditor();
        int x = textCentreX();
        strokeDown(x - 30);
        strokeDown(x + 30);
        // The fields still point at the old activity's views, so editor and maskView are read
        // again. box keeps its values from before.
        editor = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        maskView = editor.findViewById(R.id.mask_editor_view);
        int textThen = textPixels();
        // Two taps with settling go below the state at recreation; the count must rise above
        // textThen.
        AppDriver.tap(editor, R.id.mask_editor_apply_button);
        settle();
        AppDriver.tap(editor, R.id.mask_editor_apply_button);
        settle();
        assertTrue(textPixels() > textThen);
        strokeDown(x);
        // Cancel must return the text to how it stood when the session resumed after recreation,
        // not to the text before both undos.
        AppDriver.tap(editor, R.id.mask_editor_cancel_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(maskFragment());
        assertEquals(textThen, textPixels());
    }
}
