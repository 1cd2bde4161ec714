/*
 * Robolectric tests that drive the editor screen as a user would, checking each text styling tool
 * by its effect on the rendered picture and on the undo history. Each test opens the editor
 * through AppDriver, adds a text, opens a tool from the strip and taps, selects, drags or picks on
 * that tool's panel. Pixels of the flattened result are then counted, or the bounds of the drawn
 * ink are measured, and compared before and after each change and after undo. The shared helpers
 * idle the main looper after each action so that posted work has run before anything is measured.
 * One test saves the project, leaves to the home screen and reopens it, checking that the picture
 * comes back pixel for pixel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsavex.addtext.AppDriver;
import com.solsavex.addtext.R;
import com.solsavex.addtext.overlay.RangeColorHelper;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.home.HomeActivity;
import com.solsavex.common.ui.TooltipView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TextStylingJobsTest {

    private static final int BLACK = 1, WHITE = 0; // swatch positions in the palette

    /** The app keeps its storage root for the JVM's life; each test has its own folders. */
    @Before
    @After
    public void forgetStoragePaths() {
        // Running this both before and after each test means a storage root kept in the JVM by an
        // earlier test is never reused by the next one.
        AppDriver.forgetStoragePaths();
    }

    /** From the start: opens the editor, adds a text through the bottom bar and types it. */
    private static EditorActivity editorWithText(String text) {
        EditorActivity editor = AppDriver.openEditorOnTemplate(1);
        AppDriver.tap(editor, R.id.bottom_toolbar_text);
        ((EditText) editor.findViewById(R.id.editText)).setText(text);
        // Tests that follow read getSelectedText(), so committing here is expected to leave the
        // new text selected.
        AppDriver.tap(editor, R.id.doneButton);
        return editor;
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within 100 ms, so posted UI work has finished
        // before the caller checks anything.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Taps the item of a list, scrolled into view first. */
    private static void tapItem(RecyclerView list, int position, int viewId) {
        list.scrollToPosition(position);
        // Idling after the scroll lets the RecyclerView lay out the item. Without it,
        // findViewHolderForAdapterPosition can return null for an item that was off screen, and
        // the next line throws.
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        idle();
    }

    /** Taps the tool on the text tool strip and returns its panel. */
    private static View openTool(EditorActivity editor, EditorToolType tool) {
        // Uses the enum ordinal as the adapter position, so the strip must list the tools in
        // EditorToolType order.
        tapItem((RecyclerView) editor.findViewById(R.id.editor_tool_list), tool.ordinal(), R.id.editor_tool_button);
        return editor.getToolHub().getTextTools().panelViews.get(tool);
    }

    private static void tap(View panel, int id) {
        panel.findViewById(id).performClick();
        idle();
    }

    private static String label(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    /** Selects part of the panel's text, as the selection handles would. */
    private static void select(View panel, int textId, int start, int end) {
        // Sets the selection straight on the text's Spannable, with no touch events and no idle.
        // The tap or swatch that follows does the idling.
        Selection.setSelection((Spannable) ((TextView) panel.findViewById(textId)).getText(), start, end);
    }

    private static void swatch(View panel, int listId, int position) {
        tapItem((RecyclerView) panel.findViewById(listId), position, R.id.swatch);
    }

    private static MotionEvent touch(int action, float x) {
        // Down time and event time are the same instant, and y is fixed at 5. Only the x position
        // varies between the events of a drag.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 5, 0);
    }

    /** Drags the bar's thumb to the progress, as a finger would. */
    private static void drag(View panel, int id, int progress) {
        SeekBar bar = panel.findViewById(id);
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Maps the progress to a point on the track. For example, with width 200, padding 10 on
        // each side and max 100, the track is 180 px, so progress 80 lands at 10 + 180 * 80 / 100
        // = 154.
        float from = bar.getPaddingLeft() + track * bar.getProgress() / bar.getMax();
        float to = bar.getPaddingLeft() + track * progress / bar.getMax();
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from));
        // The middle move event makes the bar see a drag from the old thumb position rather than a
        // single jump.
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, (from + to) / 2));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, to));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, to));
        idle();
    }

    private static void undo(EditorActivity editor) {
        AppDriver.tap(editor, R.id.editor_topbar_undo);
    }

    /** The flattened picture, as the preview gets it. */
    private static Bitmap picture(EditorActivity editor) {
        // Clears the cached result first. Otherwise getResultBitmap could return the picture as it
        // was before the last change.
        editor.getEditorState().clearResultCache();
        return editor.getEditorState().getResultBitmap();
    }

    private static boolean near(int p, int color, int tolerance) {
        // Sums the per-channel differences and ignores alpha; the comparison is strict. With
        // tolerance 250, a grey of (80, 80, 80) against black sums to 240 and counts as near.
        return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                + Math.abs(Color.blue(p) - Color.blue(color)) < tolerance;
    }

    /** Picture pixels near the colour (black: all dark ones): {all, left, right, top, bottom half, min x}. */
    private static int[] pixels(EditorActivity editor, int color) {
        Bitmap b = picture(editor);
        // The min-x slot starts at the bitmap width, so it stays equal to the width when no pixel
        // matches.
        int[] n = {0, 0, 0, 0, 0, b.getWidth()};
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (near(b.getPixel(x, y), color, color == Color.BLACK ? 250 : 60)) {
                    n[0]++;
                    // Column width / 2 already counts as the right half. With a width of 101,
                    // columns 0 to 49 are left and 50 to 100 are right. Rows are split the same
                    // way.
                    n[x < b.getWidth() / 2 ? 1 : 2]++;
                    n[y < b.getHeight() / 2 ? 3 : 4]++;
                    n[5] = Math.min(n[5], x);
                }
            }
        }
        return n;
    }

    private static int count(EditorActivity editor, int color) {
        return pixels(editor, color)[0];
    }

    /** Bounds of the pixels that differ from the background. */
    private static Rect ink(EditorActivity editor) {
        Bitmap b = picture(editor);
        Rect r = new Rect(b.getWidth(), b.getHeight(), 0, 0);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // The background colour is sampled from the top-left pixel, so the text must never
                // reach that corner.
                if (!near(b.getPixel(x, y), b.getPixel(0, 0), 60)) r.union(x, y);
            }
        }
        return r;
    }

    @Test
    public void colourGoesOnTheSelectedRangeSplittingAndMergingRanges() {
        EditorActivity editor = editorWithText("Hello");
        View panel = openTool(editor, EditorToolType.COLOR);
        RangeColorHelper fill = editor.getEditorState().getSelectedText().getStyle().getFillColor();
        select(panel, R.id.editor_tool_color_edit_text_view, 0, 2);
        swatch(panel, R.id.editor_tool_color_list, BLACK);
        int[] black = pixels(editor, Color.BLACK);
        // Colouring only the first two letters must darken mostly the left half: over 500 dark
        // pixels there, and more than twice as many as on the right.
        assertTrue(black[1] > 500 && black[1] > 2 * black[2]);
        select(panel, R.id.editor_tool_color_edit_text_view, 2, 5);
        swatch(panel, R.id.editor_tool_color_list, BLACK);
        // Colouring 2..5 right after 0..2 with the same colour must leave one merged range that
        // ends at 5, not two touching ranges.
        assertEquals(1, fill.getRanges().length);
        assertEquals(5, fill.getRanges()[0].end);
        int allBlack = count(editor, Color.BLACK);
        select(panel, R.id.editor_tool_color_edit_text_view, 1, 3);
        swatch(panel, R.id.editor_tool_color_list, WHITE);
        // White inside the black span splits it, and the range list must hold three entries.
        assertEquals(3, fill.getRanges().length);
        assertTrue(count(editor, Color.BLACK) < allBlack * 0.8);
        // Each swatch tap is one undo step. The first undo removes the white, and the next two
        // remove both black steps, which leaves no dark pixels at all.
        undo(editor);
        assertEquals(allBlack, count(editor, Color.BLACK));
        undo(editor);
        undo(editor);
        assertEquals(0, count(editor, Color.BLACK));
    }

    @Test
    public void formatButtonsStyleTheRangeOnStraightAndCurvedText() {
        EditorActivity editor = editorWithText("Hello\nworld");
        View panel = openTool(editor, EditorToolType.FORMAT);
        int[] plain = pixels(editor, Color.WHITE);
        select(panel, R.id.format_edit_text_view, 0, 2);
        tap(panel, R.id.tool_format_bold_btn);
        assertTrue(pixels(editor, Color.WHITE)[1] > plain[1] * 1.1);
        // Offsets 6..11 are "world", past "Hello" and the newline. The bold button must follow the
        // selection, off there and on again for 0..2.
        select(panel, R.id.format_edit_text_view, 6, 11);
        assertFalse(panel.findViewById(R.id.tool_format_bold_btn).isSelected());
        select(panel, R.id.format_edit_text_view, 0, 2);
        assertTrue(panel.findViewById(R.id.tool_format_bold_btn).isSelected());
        undo(editor);
        for (int id : new int[]{R.id.tool_format_underline_btn, R.id.tool_format_strike_btn}) {
            tap(panel, id);
            assertTrue(count(editor, Color.WHITE) > plain[0] * 1.1);
            undo(editor);
        }

        // With the text bent at 80, italic must change the count by less than 5 % and bold must
        // raise it by more than 20 %. This checks that the styles still apply to curved text.
        drag(openTool(editor, EditorToolType.BEND), R.id.editor_tool_bend_seek, 80);
        int curved = count(editor, Color.WHITE);
        panel = openTool(editor, EditorToolType.FORMAT);
        tap(panel, R.id.tool_format_italic_btn);
        int italic = count(editor, Color.WHITE);
        assertTrue(italic != curved && italic < curved * 1.05);
        undo(editor);
        tap(panel, R.id.tool_format_bold_btn);
        assertTrue(count(editor, Color.WHITE) > curved * 1.2);
    }

    @Test
    public void strokeTakesAColourAndAWidthAndGoesAgain() {
        EditorActivity editor = editorWithText("Hello");
        View panel = openTool(editor, EditorToolType.STROKE);
        swatch(panel, R.id.editor_tool_color_list, BLACK);
        drag(panel, R.id.editor_tool_stroke_width_seek, 80);
        int stroked = count(editor, Color.BLACK);
        assertTrue(stroked > 500);
        // The none button must remove the stroke entirely. Undo must then give back exactly the
        // same pixel count.
        tap(panel, R.id.editor_tool_stroke_none_btn);
        assertEquals(0, count(editor, Color.BLACK));
        undo(editor);
        assertEquals(stroked, count(editor, Color.BLACK));
    }

    @Test
    public void highlightMarksTheRange() {
        EditorActivity editor = editorWithText("Hello");
        View panel = openTool(editor, EditorToolType.HIGHLIGHT);
        select(panel, R.id.editor_tool_highlight_edit_text_view, 0, 2);
        swatch(panel, R.id.editor_tool_color_list, BLACK);
        int[] marked = pixels(editor, Color.BLACK);
        assertTrue(marked[1] > 1000 && marked[1] > marked[2]);
        // Selecting the whole text first means the none button clears the highlight from all five
        // letters.
        select(panel, R.id.editor_tool_highlight_edit_text_view, 0, 5);
        tap(panel, R.id.editor_tool_highlight_none_btn);
        assertEquals(0, count(editor, Color.BLACK));
        undo(editor);
        assertEquals(marked[0], count(editor, Color.BLACK));
    }

    @Test
    public void spacingNarrowsLettersAndLines() {
        // Two short lines let letter spacing shrink the width and line spacing shrink the height,
        // measured separately.
        EditorActivity editor = editorWithText("Hi\nyo");
        Rect plain = ink(editor);
        View panel = openTool(editor, EditorToolType.SPACING);
        drag(panel, R.id.editor_tool_spacing_letter_seek, 0);
        Rect letters = ink(editor);
        drag(panel, R.id.editor_tool_spacing_line_seek, 0);
        Rect lines = ink(editor);
        assertTrue(letters.width() < plain.width() * 0.9 && lines.height() < letters.height() * 0.9);
        undo(editor);
        // Undo reverts only the line spacing step, so the bounds match those after the letter
        // change. Reset then brings back the unspaced bounds.
        assertEquals(letters, ink(editor));
        tap(panel, R.id.editor_tool_spacing_reset);
        assertEquals(plain, ink(editor));
    }

    @Test
    public void curveBendsTheText() {
        EditorActivity editor = editorWithText("Hello");
        Rect flat = ink(editor);
        View panel = openTool(editor, EditorToolType.BEND);
        drag(panel, R.id.editor_tool_bend_seek, 90);
        tap(panel, R.id.editor_tool_bend_right);
        // The label is checked after both the drag and the right-hand button.
        assertEquals("+41", label(panel, R.id.editor_tool_bend_value));
        TextOverlay text = editor.getEditorState().getSelectedText();
        assertTrue(text.isPathMode());
        assertNotEquals(flat, ink(editor));
        tap(panel, R.id.editor_tool_bend_reset);
        assertFalse(text.isPathMode());
        assertEquals(flat, ink(editor));
        // Undo reverts the reset, so the text goes back to path mode.
        undo(editor);
        assertTrue(editor.getEditorState().getSelectedText().isPathMode());
    }

    @Test
    public void shadowShowsWithColourBlurAndOffset() {
        EditorActivity editor = editorWithText("Hello");
        View panel = openTool(editor, EditorToolType.SHADOW);
        tap(panel, R.id.editor_tool_shadow_activate_btn);
        swatch(panel, R.id.editor_tool_color_list, BLACK);
        int[] shadow = pixels(editor, Color.BLACK);
        View left = panel.findViewById(R.id.editor_tool_shadow_blur_fine_minus_btn);
        // The button stays pressed while 1000 ms of looper time run, so any repeat it schedules
        // while held fires. The test expects the leftmost dark column to move more than 5 px left.
        left.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        left.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1));
        int[] moved = pixels(editor, Color.BLACK);
        drag(panel, R.id.editor_tool_shadow_blur_seek, 80);
        int[] blurred = pixels(editor, Color.BLACK);
        // Also needs over 300 shadow pixels, and a change in dark pixel count after the blur drag.
        assertTrue(shadow[0] > 300 && moved[5] < shadow[5] - 5 && blurred[0] != moved[0]);
        tap(panel, R.id.editor_tool_shadow_activate_btn);
        assertEquals(0, count(editor, Color.BLACK));
        undo(editor);
        assertEquals(blurred[0], count(editor, Color.BLACK));
    }

    @Test
    public void gradientRunsBetweenTwoColours() {
        EditorActivity editor = editorWithText("Hello");
        View panel = openTool(editor, EditorToolType.GRADIENT);
        tap(panel, R.id.editor_tool_gradient_activate_btn);
        swatch(panel, R.id.editor_tool_gradient_from_color_list, BLACK);
        swatch(panel, R.id.editor_tool_gradient_to_color_list, WHITE);
        tap(panel, R.id.editor_tool_gradient_orientation_horizontal);
        int[] h = pixels(editor, Color.BLACK);
        tap(panel, R.id.editor_tool_gradient_invert_colors_btn);
        int[] inv = pixels(editor, Color.BLACK);
        tap(panel, R.id.editor_tool_gradient_orientation_vertical);
        int[] v = pixels(editor, Color.BLACK);
        // From black to white, horizontal must put the dark pixels mostly on the left, inverting
        // must put them on the right, and vertical must put them at the top. Each case needs more
        // than twice as many on one side as on the other.
        assertTrue(h[1] > 2 * h[2] && inv[2] > 2 * inv[1] && v[3] > 2 * v[4]);
        tap(panel, R.id.editor_tool_gradient_activate_btn);
        assertEquals(0, count(editor, Color.BLACK));
        undo(editor);
        assertEquals(v[0], count(editor, Color.BLACK));
    }

    /** Answers the gallery pick the editor started with a green picture served as content. */
    private static void pickGreenPicture(EditorActivity editor) {
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The pick was started for a result. This also pops the next entry off the plain
        // started-activity queue.
        shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap green = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.example.gallery/green");
        // Opening this uri through the editor's content resolver then yields the encoded PNG
        // bytes.
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Hands the pick back as a successful result carrying the uri. The idle that follows lets
        // the editor load the picture.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    @Test
    public void textureFillsTheTextWithThePickedPicture() {
        EditorActivity editor = editorWithText("Hello");
        View panel = openTool(editor, EditorToolType.TEXTURE);
        tap(panel, R.id.editor_tool_texture_set_btn);
        pickGreenPicture(editor);
        int green = count(editor, Color.GREEN);
        assertTrue(green > 1000);
        // Picking a picture must also switch the texture on, without a separate tap.
        assertTrue(panel.findViewById(R.id.editor_tool_texture_activate_btn).isActivated());
        tap(panel, R.id.editor_tool_texture_activate_btn);
        assertEquals(0, count(editor, Color.GREEN));
        undo(editor);
        assertEquals(green, count(editor, Color.GREEN));
        // The second undo reverts the pick itself, so no green is left.
        undo(editor);
        assertEquals(0, count(editor, Color.GREEN));
    }

    @Test
    public void opacityAndStylingBlendTheText() {
        EditorActivity editor = editorWithText("Hello");
        View panel = openTool(editor, EditorToolType.STYLING);
        int white = count(editor, Color.WHITE);
        drag(panel, R.id.editor_tool_styling_transaparency_seek, 128);
        assertEquals("50", label(panel, R.id.editor_tool_styling_transaparency_value));
        // No pixel may stay within tolerance of pure white once the text is blended.
        assertEquals(0, count(editor, Color.WHITE));
        undo(editor);
        assertEquals(white, count(editor, Color.WHITE));
        tap(panel, R.id.editor_tool_styling_bold_check_box);
        assertEquals(0, count(editor, Color.WHITE));
        undo(editor);
        assertEquals(white, count(editor, Color.WHITE));
    }

    @Test
    public void stylesAndTheTextureFileAreKeptWhenTheProjectIsRestored() throws Exception {
        EditorActivity editor = editorWithText("Hello");
        View panel = openTool(editor, EditorToolType.STROKE);
        swatch(panel, R.id.editor_tool_color_list, BLACK);
        drag(panel, R.id.editor_tool_stroke_width_seek, 60);
        panel = openTool(editor, EditorToolType.HIGHLIGHT);
        select(panel, R.id.editor_tool_highlight_edit_text_view, 0, 2);
        // Swatch 9 is just another palette entry, so the highlight differs from the black stroke.
        swatch(panel, R.id.editor_tool_color_list, 9);
        drag(openTool(editor, EditorToolType.SPACING), R.id.editor_tool_spacing_letter_seek, 45);
        tap(openTool(editor, EditorToolType.SHADOW), R.id.editor_tool_shadow_activate_btn);
        drag(openTool(editor, EditorToolType.STYLING), R.id.editor_tool_styling_transaparency_seek, 200);
        tap(openTool(editor, EditorToolType.TEXTURE), R.id.editor_tool_texture_set_btn);
        pickGreenPicture(editor);
        Bitmap before = picture(editor);

        // Leaving with the up button stores the project. The driver then follows to the home
        // screen and back into the editor.
        AppDriver.tap(editor, R.id.editor_topbar_up);
        AppDriver.storedProject();
        HomeActivity home = AppDriver.follow(editor, HomeActivity.class);
        AppDriver.tap(home, R.id.editButton);
        EditorActivity restored = AppDriver.follow(home, EditorActivity.class);
        // More than 300 green pixels show that the texture file was read back, not just its
        // setting.
        assertTrue(count(restored, Color.GREEN) > 300);
        // sameAs needs an exact pixel match between the picture before leaving and the restored
        // one.
        assertTrue(before.sameAs(picture(restored)));
    }

    /** Opens the top bar popup of the button, taps the entry and returns the entries. */
    private static String topBarPopup(EditorActivity editor, int button, int position) {
        AppDriver.tap(editor, button);
        ListPopupWindow popup = editor.getToolHub().getEditorPanel().getActivePopup();
        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        StringBuilder titles = new StringBuilder();
        // Collects the adapter's entries as strings, each followed by ';', so the result ends with
        // a separator.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(list.getAdapter().getItem(i)).append(';');
        }
        // Clicks the entry through the ListView as a finger would. The popup must close on that
        // click, before any idle.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertFalse(popup.isShowing());
        idle();
        return titles.toString();
    }

    @Test
    public void topBarMenusOfferTheirEntriesAndRedoAndAddText() {
        EditorActivity editor = editorWithText("Hello");
        swatch(openTool(editor, EditorToolType.COLOR), R.id.editor_tool_color_list, BLACK);
        int black = count(editor, Color.BLACK);
        undo(editor);
        // Entry 2 is Redo, and it must bring back the black that was just undone.
        assertEquals("Pin;Fit;Redo;Privacy Policy;", topBarPopup(editor, R.id.editor_topbar_menu, 2));
        assertEquals(black, count(editor, Color.BLACK));
        assertEquals("Text;Sticker;Photo;Background;", topBarPopup(editor, R.id.editor_topbar_add, 0));
        // Entry 0 is Text, and choosing it must show the text entry panel.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textEditPanel).getVisibility());
    }

    @Test
    public void toolStripShowsLabelsBadgesAndTheRangeTooltip() {
        EditorActivity editor = editorWithText("Hello");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fragment_editor_left).getVisibility());
        RecyclerView strip = editor.findViewById(R.id.editor_tool_list);
        for (EditorToolType tool : EditorToolType.values()) {
            strip.scrollToPosition(tool.ordinal());
            idle();
            View item = strip.findViewHolderForAdapterPosition(tool.ordinal()).itemView;
            assertEquals(editor.getString(tool.titleRes), label(item, R.id.editor_tool_button));
            // Only BRUSH and POSITION show the overlay badge on the strip. Opening POSITION must
            // hide its badge.
            assertEquals(tool == EditorToolType.BRUSH || tool == EditorToolType.POSITION,
                    item.findViewById(R.id.editor_tool_overlay).getVisibility() == View.VISIBLE);
        }
        openTool(editor, EditorToolType.POSITION);
        assertEquals(View.GONE, strip.findViewHolderForAdapterPosition(EditorToolType.POSITION.ordinal()).itemView
                .findViewById(R.id.editor_tool_overlay).getVisibility());

        View panel = openTool(editor, EditorToolType.COLOR);
        ViewGroup root = editor.findViewById(R.id.fragment_parent);
        // Opening COLOR must add a tooltip as the topmost child of the root. Tapping the panel's
        // text view must remove it.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof TooltipView);
        tap(panel, R.id.editor_tool_color_edit_text_view);
        assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof TooltipView);
    }

    @Test
    public void helpButtonPlaysTheToolsVideoUntilBackClosesAndStopsIt() {
        EditorActivity editor = editorWithText("Hello");
        openTool(editor, EditorToolType.SHADOW);
        AppDriver.tap(editor, R.id.editor_topbar_help);
        // 600 ms of looper time lets the help screen open and show the video text.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        TextView screen = (TextView) ((ViewGroup) editor.findViewById(R.id.gallery_zoom_item_sub)).getChildAt(0);
        assertTrue(screen.isShown());
        assertEquals("lZqfPdQZi3k", screen.getText().toString());
        editor.onBackPressed();
        idle();
        assertFalse(screen.isShown());
        assertEquals("closing stops the video", "", screen.getText().toString());
        // Back closes only the video, not the editor.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void refreshingTheShadowPanelNeverSwitchesAShadowOn() {
        EditorActivity editor = editorWithText("Hello");
        View panel = openTool(editor, EditorToolType.SHADOW);
        drag(panel, R.id.editor_tool_shadow_transparency_seek, 60);
        tap(panel, R.id.editor_tool_shadow_activate_btn);
        // Entry 0 of the add popup starts a second text, which is then typed and committed like
        // the first.
        topBarPopup(editor, R.id.editor_topbar_add, 0);
        ((EditText) editor.findViewById(R.id.editText)).setText("World");
        AppDriver.tap(editor, R.id.doneButton);
        TextOverlay second = editor.getEditorState().getSelectedText();
        assertEquals("World", second.getText());
        openTool(editor, EditorToolType.SHADOW);
        assertFalse(second.getStyle().hasShadow());
        // Checks the panel fetched for the first text. Opening the shadow tool for the new text
        // must not carry the first text's active shadow over.
        assertFalse(panel.findViewById(R.id.editor_tool_shadow_activate_btn).isActivated());
        assertEquals(0, count(editor, Color.BLACK));
    }
}
