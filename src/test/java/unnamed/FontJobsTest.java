/*
 * Robolectric tests that drive the editor through its font features. They apply a font from the
 * strip to a selected range, switch font categories in a popup menu, import and delete custom
 * fonts, list a provider folder's fonts, and unpack a downloadable pack. Each test first places
 * font files on disk (the provider folder, the external Download folder, the fonts cache or a
 * zip), then opens the editor and acts through its views. Assertions check adapter counts, the
 * selected text's font ranges, files, or a redrawn bitmap. The system properties, stored storage
 * paths and FontUtils.fontTestPassed are set per test and reset afterwards so no test sees
 * another's state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.solsavex.addtext.AppDriver;
import com.solsavex.addtext.R;
import com.solsavex.addtext.overlay.RangeFontInfo;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.editor.font.FontPreviewView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.ToolbarController.FontCategory;

/** The font jobs (issue "Fonts"), each from the editor opened from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FontJobsTest {
    /**
     * JUnit creates this folder before each test and deletes it after, so the provider and
     * download folders made inside it never carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Created anew in setUp for each test. Tests that need provider fonts copy files into it
     * before opening the editor.
     */
    private File providerDir;

    @Before
    public void setUp() throws Exception {
        providerDir = temp.newFolder("provider");
        // Published as a system property so code outside the test can locate this test's folder.
        // tearDown clears it again.
        System.setProperty("fonts.provider.dir", providerDir.getPath());
        // Each test has its own storage and device: the stored paths and the passed font test go.
        AppDriver.forgetStoragePaths();
        // Written by reflection through setStatic, which works whether or not the field is
        // accessible from this package.
        setStatic(FontUtils.class, "fontTestPassed", false);
    }

    @After
    public void tearDown() throws Exception {
        // Both properties are cleared even though only tests that call pack set downloader.dir.
        // Clearing a property that was never set just returns null.
        System.clearProperty("fonts.provider.dir");
        System.clearProperty("downloader.dir");
        AppDriver.forgetStoragePaths();
        setStatic(FontUtils.class, "fontTestPassed", false);
    }

    @Test
    public void fontStripAppliesAFontToTheSelectedRangeAndListsEachCategory() throws Exception {
        // One file in the fonts cache, so the custom category later holds exactly one entry, as
        // the assertion after pick(CUSTOM_FONTS) checks.
        copyAssetFont("fonts/DejaVuSerif.ttf", new File(CachePaths.getFontsDir(), "Mine.ttf"));
        EditorActivity editor = editorWithText("Hello");
        RecyclerView strip = editor.findViewById(R.id.font_list_view);
        // The strip opens on the standard list: one entry per name in AssetFontNames.names.
        assertEquals(AssetFontNames.names.length, strip.getAdapter().getItemCount());

        TextView formatText = editor.findViewById(R.id.format_edit_text_view);
        // Selects offsets 1 to 3 of "Hello", that is "el". The range asserted below must have the
        // same start and end.
        Selection.setSelection((Spannable) formatText.getText(), 1, 3);
        // The snapshot taken before the click lets the last assertion show that applying the font
        // changed what is drawn, not only the model.
        Bitmap before = draw(editor.getEditorView());
        // Tapping child 2 applies AssetFontNames.names[2], the path the range is expected to
        // carry.
        strip.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        TextOverlay text = editor.getEditorState().getSelectedText();
        RangeFontInfo[] ranges = text.getStyle().getFontInfo().getRanges();
        assertEquals(1, ranges.length);
        assertEquals(AssetFontNames.names[2], ranges[0].getFontInfo().getPath());
        assertEquals(1, ranges[0].start);
        assertEquals(3, ranges[0].end);
        assertFalse(before.sameAs(draw(editor.getEditorView())));

        // menu leaves the popup open. Only these three entries are expected here: no provider
        // fonts and no downloaded pack exist in this test.
        assertEquals(Arrays.asList(FontCategory.ADD_CUSTOM_FONTS, FontCategory.CUSTOM_FONTS, FontCategory.STANDARD_FONTS),
                menu(editor));
        // pick reopens the menu itself, so the popup left open above does not matter.
        pick(editor, FontCategory.CUSTOM_FONTS);
        assertEquals(1, strip.getAdapter().getItemCount());
        // A tap on the strip before the newly picked list is laid out applies nothing.
        int standard = menu(editor).indexOf(FontCategory.STANDARD_FONTS);
        // No looper idle follows this item click. The tap on child 0 below therefore runs before
        // the main looper handles whatever the click posted, while the strip still holds the
        // custom list's single view.
        findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, standard, standard);
        strip.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AssetFontNames.names.length, strip.getAdapter().getItemCount());
        // The range from the first apply is unchanged, showing the early tap applied nothing.
        assertEquals(AssetFontNames.names[2], text.getStyle().getFontInfo().getRanges()[0].getFontInfo().getPath());
    }

    @Test
    public void importCopiesTheChosenNewFontsAndDeleteRemovesOne() throws Exception {
        // The scan source is the Download folder of external storage. Old.ttf is also put in the
        // fonts cache, and New.otf sits one folder deeper. A found count of 1 therefore expects
        // the scan to descend into subfolders and to skip a font already present under the same
        // name.
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        copyAssetFont("fonts/DejaVuSerif.ttf", new File(downloads, "Old.ttf"));
        copyAssetFont("fonts/DejaVuSansMono.ttf", new File(downloads, "deep/New.otf"));
        copyAssetFont("fonts/DejaVuSerif.ttf", new File(CachePaths.getFontsDir(), "Old.ttf"));
        // The controller is kept so the activity can later be recreated and sent through pause,
        // stop and restart.
        ActivityController<EditorActivity> controller = AppDriver.openEditorControllerOnTemplate(0);
        EditorActivity editor = addText(controller.get(), "Hello");

        pick(editor, FontCategory.ADD_CUSTOM_FONTS);
        AddFontsDialogFragment dialog = (AddFontsDialogFragment) editor.getFragmentManager().findFragmentByTag("addFontsDialog_tag");
        RecyclerView found = dialog.getView().findViewById(R.id.list);
        // The list is read only after the dialog's scanning flag turns false; before that, the
        // count could still grow.
        AppDriver.await(() -> !dialog.scanning);
        assertEquals(1, found.getAdapter().getItemCount());
        found.getChildAt(0).performClick();
        dialog.getView().findViewById(R.id.addButton).performClick();
        // The dialog detaches from the activity once it finishes, which is taken as the end of the
        // copy.
        AppDriver.await(() -> dialog.getActivity() == null);
        assertTrue(new File(CachePaths.getFontsDir(), "New.otf").isFile());
        RecyclerView strip = editor.findViewById(R.id.font_list_view);
        // The strip now shows the custom list: Old.ttf and New.otf.
        assertEquals(2, strip.getAdapter().getItemCount());

        pick(editor, FontCategory.ADD_CUSTOM_FONTS);
        // Close dismisses the dialog without importing; the null lookup after idling confirms it
        // is removed.
        editor.getFragmentManager().findFragmentByTag("addFontsDialog_tag").getView().findViewById(R.id.closeButton).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(editor.getFragmentManager().findFragmentByTag("addFontsDialog_tag"));

        FontAdapter fonts = (FontAdapter) strip.getAdapter();
        // The first item is captured before deletion so its file path can be checked afterwards
        // and again after re-import.
        FontDescriptor first = fonts.getItem(0);
        // Item 1 is selected first. After item 0 is deleted, the remaining font moves to index 0
        // and must still be the selected one.
        strip.getChildAt(1).performClick();
        strip.getChildAt(0).performLongClick();
        strip.getChildAt(0).findViewById(R.id.font_item_delete_icon).performClick();
        // The delete asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, fonts.getItemCount());
        assertTrue(fonts.isSelected(0));
        assertFalse(new File(first.getPath()).exists());

        // The deleted font and a new one are imported: the phone is turned during the first copy and
        // Home is pressed during the second; each copy ends without a crash.
        copyAssetFont("fonts/DejaVuSerif-Bold.ttf", new File(downloads, "Bold.ttf"));
        // The scan can now offer the deleted Old.ttf and the new Bold.ttf. Each of the two imports
        // takes whichever entry is listed first, and the final checks need both files back in the
        // cache.
        pick(editor, FontCategory.ADD_CUSTOM_FONTS);
        importFirstFound(editor);
        // Recreating while the first copy runs is the rotation. awaitTasks then waits for the copy
        // and delivers its result to the new activity.
        controller.recreate();
        awaitTasks();
        importFirstFound(controller.get());
        // Pause, save state and stop, followed later by restart, start and resume, is how Home and
        // return are driven here.
        controller.pause().saveInstanceState(new Bundle()).stop();
        awaitTasks();
        controller.restart().start().resume();
        assertTrue(new File(first.getPath()).isFile());
        assertTrue(new File(CachePaths.getFontsDir(), "Bold.ttf").isFile());
    }

    /** In the open add-fonts dialog, chooses the first font found and taps add. */
    private static void importFirstFound(EditorActivity editor) throws Exception {
        // After a recreation the dialog is found again by its tag in whichever activity is passed
        // in.
        AddFontsDialogFragment dialog = (AddFontsDialogFragment) editor.getFragmentManager().findFragmentByTag("addFontsDialog_tag");
        RecyclerView found = dialog.getView().findViewById(R.id.list);
        // Also waits for at least one row to be laid out, because child 0 is clicked next.
        AppDriver.await(() -> !dialog.scanning && found.getChildCount() > 0);
        found.getChildAt(0).performClick();
        dialog.getView().findViewById(R.id.addButton).performClick();
    }

    /** Waits for the background tasks started so far, which run one after another, and delivers their results. */
    private static void awaitTasks() throws Exception {
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in submission order. Once this
        // countdown runs, every task submitted to it earlier has finished; tasks sent to other
        // executors are not covered.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The test fails if the queue has not drained within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Finished tasks post their results to the main looper; idling it delivers them before the
        // caller's assertions.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void googleCatalogueFromHomeListsInAllFontsAndAFontAppliesThroughTheProvider() throws Exception {
        // One real font, Roboto.ttf, plus 500 symbolic links Family1000 to Family1499 pointing at
        // it: 501 provider files, the count asserted on the strip.
        copyAssetFont("fonts/DejaVuSerif-Italic.ttf", new File(providerDir, "Roboto.ttf"));
        for (int i = 0; i < 500; i++) {
            Files.createSymbolicLink(new File(providerDir, "Family" + (1000 + i) + ".ttf").toPath(), new File(providerDir, "Roboto.ttf").toPath());
        }
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        // Waits until the file at CachePaths.getRspDir() exists and FontUtils reports all fonts
        // available, before any text is added.
        AppDriver.await(() -> new File(CachePaths.getRspDir()).isFile() && FontUtils.isAllFontsAvailable());
        addText(editor, "Hello");
        AppDriver.tap(editor, R.id.format_extra_fonts_label);
        // The dialog raised by the extra fonts label is dismissed with its negative button. The
        // rate test shows the positive button opens the app's store page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        pick(editor, FontCategory.ALL);

        RecyclerView strip = editor.findViewById(R.id.font_list_view);
        // Entry 0 is expected to be Family1000, the name checked after applying it.
        assertEquals(501, strip.getAdapter().getItemCount());
        FontPreviewView preview = strip.getChildAt(0).findViewById(R.id.font_item_preview);
        // Waits for the preview to load a typeface so the click applies a font that is ready and
        // the redraw differs.
        AppDriver.await(() -> preview.getTypeface() != null);
        Bitmap before = draw(editor.getEditorView());
        strip.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        RangeFontInfo[] ranges = editor.getEditorState().getSelectedText().getStyle().getFontInfo().getRanges();
        assertEquals("Family1000", ranges[0].getFontInfo().getFamilyName());
        assertFalse(before.sameAs(draw(editor.getEditorView())));
    }

    @Test
    public void extraPackDownloadsUnpacksAndListsForAPaidUser() throws Exception {
        // Ten fonts, f0 to f9. The wait for f9.extf in the system folder marks the last entry as
        // unpacked.
        pack(10);
        setPaid(true);
        try {
            EditorActivity editor = AppDriver.openEditorOnTemplate(0);
            AppDriver.await(() -> new File(CachePaths.getSystemDir(), "f9.extf").isFile());
            addText(editor, "Hello");
            pick(editor, FontCategory.EXTRA_FONTS);
            RecyclerView strip = editor.findViewById(R.id.font_list_view);
            assertEquals(10, strip.getAdapter().getItemCount());
            // Downloaded entries carry the category string "downloadable_fonts".
            assertEquals("downloadable_fonts", ((FontAdapter) strip.getAdapter()).getItem(0).getCategory());
        } finally {
            // Resetting in finally keeps a failed assertion from leaving later tests in the paid
            // state.
            setPaid(false);
        }
    }

    @Test
    public void extraCategoryIsNotOfferedWithFewerThanTenFonts() throws Exception {
        // Nine fonts, f0 to f8, so the wait targets f8.extf. The paid user is still not offered
        // EXTRA_FONTS, so the category needs at least ten.
        pack(9);
        setPaid(true);
        try {
            EditorActivity editor = AppDriver.openEditorOnTemplate(0);
            AppDriver.await(() -> new File(CachePaths.getSystemDir(), "f8.extf").isFile());
            addText(editor, "Hello");
            assertFalse(menu(editor).contains(FontCategory.EXTRA_FONTS));
        } finally {
            setPaid(false);
        }
    }

    @Test
    public void rewardUnlockStaysLockedWithoutARewardAndRateYesOpensTheStorePage() throws Exception {
        // A provider font and a ten-font pack, but no purchase. The menu must offer ALL while
        // EXTRA_FONTS stays hidden and locked.
        copyAssetFont("fonts/DejaVuSerif.ttf", new File(providerDir, "Roboto.ttf"));
        pack(10);
        EditorActivity editor = AppDriver.openEditorOnTemplate(0);
        AppDriver.await(() -> new File(CachePaths.getSystemDir(), "f9.extf").isFile() && FontUtils.isAllFontsAvailable());
        addText(editor, "Hello");
        AppDriver.tap(editor, R.id.format_extra_fonts_label);
        // The positive button of the extra fonts dialog is the rate action. It must start an
        // ACTION_VIEW whose data ends with this app's package details id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + editor.getPackageName()));

        List<Object> offered = menu(editor);
        assertTrue(offered.contains(FontCategory.ALL));
        assertFalse(offered.contains(FontCategory.EXTRA_FONTS));
        assertFalse(FontUtils.isExtraFontsUnlocked());
    }

    /** The extra pack the download stand-in serves: a zip of fonts. */
    private void pack(int fonts) throws Exception {
        // Called at most once per test; the folder name is fixed inside the per-test temporary
        // folder.
        File dir = temp.newFolder("downloads");
        System.setProperty("downloader.dir", dir.getPath());
        // The zip goes to Fonts/111 under the folder named by downloader.dir, with mkdirs creating
        // the Fonts folder first.
        File zip = new File(dir, "Fonts/111");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < fonts; i++) {
                out.putNextEntry(new ZipEntry("f" + i + ".extf"));
                // Entry i takes asset AssetFontNames.names[1 + i], skipping index 0. For example,
                // pack(10) reads names[1] to names[10], so it needs at least eleven names.
                try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(AssetFontNames.names[1 + i])) {
                    copy(in, out);
                }
            }
        }
    }

    /** The billing stand-in's store holds the "remove ads" purchase, read at the next start. */
    private static void setPaid(boolean paid) throws Exception {
        // The store is emptied first, so an unpaid call also drops a purchase left from before.
        TestStore.clear();
        if (paid) {
            TestStore.own("ad_remover");
        } else {
            // BillingHelper.adFree is static and stays set across tests in the same process, so
            // clearing the store alone is not enough; it is reset by reflection.
            setStatic(BillingHelper.class, "adFree", false);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones. The
        // null target in set works because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static EditorActivity editorWithText(String words) {
        return addText(AppDriver.openEditorOnTemplate(0), words);
    }

    /**
     * Taps the text tool, types the words, idles so listeners on the field run, then taps done.
     * Returns the same editor so calls can chain.
     */
    private static EditorActivity addText(EditorActivity editor, String words) {
        AppDriver.tap(editor, R.id.bottom_toolbar_text);
        ((EditText) editor.findViewById(R.id.editText)).setText(words);
        ShadowLooper.idleMainLooper();
        AppDriver.tap(editor, R.id.doneButton);
        return editor;
    }

    /** Opens the categories menu and returns what it offers, leaving it open. */
    private static List<Object> menu(EditorActivity editor) {
        // Tapping the panel opens the category popup; its list is found in the latest popup window
        // the application shadow recorded.
        AppDriver.tap(editor, R.id.format_extra_fonts_panel);
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        List<Object> entries = new ArrayList<>();
        // Entries are the adapter's items, FontCategory constants compared by identity in pick.
        for (int i = 0; i < list.getAdapter().getCount(); i++) entries.add(list.getAdapter().getItem(i));
        return entries;
    }

    /**
     * Fails with an AssertionError naming the category when the menu does not offer it, so a
     * missing entry is reported plainly.
     */
    private static void pick(EditorActivity editor, ToolbarController.FontCategory category) {
        menu(editor);
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == category) {
                // Clicks with the adapter's own item id, then idles so the category switch is
                // applied before returning.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(category + " not offered");
    }

    private static ListView findList(View view) {
        // Depth-first search: returns the first ListView met, checking the view itself before its
        // children, or null when there is none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out, because createBitmap throws for a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void copyAssetFont(String asset, File target) throws Exception {
        // mkdirs makes any missing folders, such as deep/ under Download.
        target.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        // Copies in 8192-byte chunks until read returns -1 at end of stream. Neither stream is
        // closed here; callers close them, and in pack the zip entry stays open until the next
        // putNextEntry or close.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }
}
