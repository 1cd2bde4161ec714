/*
 * Holds the editor document: a background image inside a frame transform, an ordered list of
 * overlays painted above it in list order, the current selection, and flags for unsaved changes
 * and save and colour hints. A background can come from a file path, a URL, a solid colour, a raw
 * bitmap or a saved bundle, and most of these routes resize the frame and rescale every overlay so
 * it keeps its on-screen size and top-left corner. Adding and removing overlays sets the dirty
 * flag, and inner listeners redraw the editor view and switch tool panels through the session.
 * saveState and restoreState use the same bundle keys, and getResultBitmap flattens everything
 * into a cached bitmap.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.solsavex.addtext.ui.editor.EditorActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.ImageItem.ImageSource;
import unnamed.ImageItem.SourceType;

public class EditorState {

    private EditorActivity editorActivity;

    /**
     * Set by overlay adds and removes and through setStateDirty, and carried across the bundle.
     */
    private boolean dirty; // unsaved changes

    /*
     * background
     */

    private FrameTransform backgroundTransform = new FrameTransform();
    /**
     * Null until a background is loaded. It holds the bitmap together with a record of where it
     * came from, which restoreBackground uses to reload a deferred item.
     */
    private ImageItem backgroundSource;
    /**
     * Has three states. It is null while unknown or while a check runs, and true or false once the
     * background check finishes. It is written to the bundle only when known, so a restore keeps
     * it null otherwise.
     */
    private Boolean backgroundHasTransparency = null;
    /**
     * Only toggled and persisted in this class.
     */
    private boolean backgroundPinned = false;

    /*
     * overlays
     */

    private Bitmap resultBitmap = null;
    /**
     * Index 0 is painted first, at the back, and the last element is painted last, in front.
     * bringSelectedToFront and sendSelectedToBack reorder by moving the selection to either end.
     */
    private ArrayList<OverlayItem> overlays = new ArrayList<>();

    /**
     * Kept in step with each overlay's own selected flag by setSelectedOverlay, which clears the
     * flag on every other overlay in the list.
     */
    private OverlayItem selectedOverlay;

    // ui hints
    private boolean saveDialogPngHint;
    /**
     * Picks the colour of new text: black when true, white otherwise. Every background change
     * through refreshTransforms clears it, and setBackgroundColor sets it again for a white or
     * transparent background.
     */
    private boolean initialColorIsBlack;

    /*
     * EditorListeners
     */

    private OnInvalidateListener refreshListener = new InvalidateListener();

    /**
     * Switches tool panels. It is called only when setSelectedOverlay is told to notify and the
     * selected object actually changed.
     */
    private OnSelectionChangeListener selectionListener = new SelectionListener();

    /**
     * Given to every overlay as its transform listener, so any overlay change redraws the editor
     * view.
     */
    private OverlayItem.UpdateListener overlayInvalidateListener = new OverlayInvalidateListener();

    /**
     * Given to every overlay so its delete, edit, copy and handle events come back to this state
     * and the project manager.
     */
    private OverlayItem.OverlayListener overlayActionListener = new OverlayActionListener();

    /**
     * A recreated activity gets its background and overlays back here, before EditorSession builds
     * any panel.
     */
    public EditorState(EditorActivity editorActivity, Bundle savedInstanceState) {
        this.editorActivity = editorActivity;
        restoreState(savedInstanceState);
    }

    /**
     * The background goes first, so setOverlays attaches the overlays to an already sized frame. A
     * list that StringUtils.isEmpty rejects leaves the current overlays in place.
     */
    public void loadSession(String path, ArrayList<OverlayItem> overlays) {
        AnalyticsEvents.logEditorRestoringProject();
        restoreBackground(ImageItem.fromPath(path));
        setOverlays(overlays);
    }

    /**
     * A null bundle means a fresh start and leaves every field at its default. The transparency
     * flag is read only when its key is present, so an unknown value stays null. The other
     * booleans read false when missing.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        AnalyticsEvents.logEditorRestoringBundle();

        restoreBackground(savedInstanceState.getParcelable("fileBackedBackgroundBitmap"));
        setOverlays(savedInstanceState.getParcelableArrayList ("overlays"));
        dirty = savedInstanceState.getBoolean("stateDirty");
        backgroundPinned = savedInstanceState.getBoolean("backgroundPinned");

        if (savedInstanceState.containsKey("backgroundBitmapHasTransparency")) {
            backgroundHasTransparency = savedInstanceState.getBoolean("backgroundBitmapHasTransparency");
        }
        saveDialogPngHint = savedInstanceState.getBoolean("saveDialogPngHint");
        initialColorIsBlack = savedInstanceState.getBoolean("textInitialColorIsBlackHint");
    }

    /**
     * A background whose bitmap is already in hand is used at once. The frame takes its size
     * directly and a transparency check starts, but refreshTransforms is not called, so overlays
     * are not rescaled. A deferred item is reloaded from its recorded source. When it has no
     * source, or the reload fails, it is replaced by a light grey colour background and the loss
     * is logged.
     */
    private void restoreBackground(final ImageItem background) {
        if (background == null) {
            return;
        }

        if (!background.isDeferred()) {
            backgroundTransform.setContentSize(background.getWidth(),
                    background.getHeight());
            backgroundSource = background;
            checkBackgroundTransparency();
        }

        else {
            // load deferred background
            if (background.getSource() != null) {
                loadBackgroundFromSource(background.getSource(), new Completion() {
                    @Override public void onSuccess() {
                        AnalyticsEvents.logEditorBgRestoredSource(background.getSource().getType().name());
                    }

                    @Override public void onFailure() {
                        logMissingBackground(background);
                    }
                });
            }

            // no source to reload from
            else {
                logMissingBackground(background);
            }
        }
    }

    /**
     * Falls back to a light grey background before logging, so a frame still exists. The log
     * records the path, whether that file exists, free app-data and SD card space, and the source
     * info.
     */
    private void logMissingBackground(ImageItem item) {
        setBackgroundColor(Color.LTGRAY);
        ImageSource source = item.getSource();
        String path = item.getFilePath();
        String pathStatus = path != null
                ? "" + new File(path).exists()
                : "bgFilePath is null";

        ExceptionLogger.logException  ("EditorState.restoreBackground() - backgroundBitmap is null - path=" + path + " exists=" + pathStatus +
                        " ::  appDataMb=" + FileUtils.getAppDataMb(editorActivity) + " sdCardMb=" + FileUtils.getSdCardMb() +
                        " sourceInfo=" + source);
    }

    /**
     * A PATH reload is flagged as a restore, which changes the code passed to the corrupted-file
     * dialog. A COLOR source completes at once. Any other type, such as BITMAP, which records
     * nothing to reload from, fails straight away.
     */
    private void loadBackgroundFromSource(ImageSource source, Completion addCompletion) {
        switch (source.getType()) {
            case PATH: {
                loadBackgroundFromPath(source.getPath(), true, addCompletion);
                break;
            }
            case URL: {
                loadBackgroundFromUrl(source.getUrl(), addCompletion);
                break;
            }
            case COLOR: {
                setBackgroundColor(source.getColor());
                addCompletion.onSuccess();
                break;
            }
            default: {
                addCompletion.onFailure();
                break;
            }
        }
    }

    /**
     * Adopts the given list object itself. Each overlay is rewired to this state's listeners and
     * frame. An overlay flagged as selected in the saved data becomes the selection without
     * notifying the listener. That selection clears the flag on every other overlay in the list,
     * so if several are flagged, the first one wins.
     */
    private void setOverlays(ArrayList<OverlayItem> overlays) {
        if (StringUtils.isEmpty(overlays)) {
            return;
        }

        this.overlays = overlays;
        for (OverlayItem overlay : this.overlays) {
            attachOverlay(overlay);
            if (overlay.isSelected()) {
                selectOverlayNoMenuSync(overlay, false);
            }
        }

        // show active handles
        if (selectedOverlay != null && selectedOverlay.isVisible()) {
            selectedOverlay.showHandles();
        }
    }

    /**
     * Writes exactly the keys that restoreState reads. The background item and the overlay list go
     * in as parcelables.
     */
    public void saveState(Bundle outState) {
        outState.putBoolean("stateDirty", dirty);
        outState.putParcelable("fileBackedBackgroundBitmap", backgroundSource);

        if (backgroundHasTransparency != null) {
            outState.putBoolean("backgroundBitmapHasTransparency",
                    backgroundHasTransparency);
        }

        outState.putBoolean("backgroundPinned", backgroundPinned);

        outState.putParcelableArrayList("overlays", overlays);

        outState.putBoolean("saveDialogPngHint", saveDialogPngHint);
        outState.putBoolean("textInitialColorIsBlackHint", initialColorIsBlack);
    }

    public boolean isStateDirty() {
        return dirty;
    }

    /**
     * Any call also drops the cached flattened bitmap, so the next getResultBitmap paints it
     * again.
     */
    public void setStateDirty(boolean dirty) {
        this.dirty = dirty;
        clearResultCache();
    }

    public void clearResultCache() {
        // Only the reference is dropped; the bitmap itself is not recycled here.
        this.resultBitmap = null;
    }

    /*
     * background
     */

    public FrameTransform getBackgroundTransform() {
        return backgroundTransform;
    }

    public ImageItem getBackgroundSource() {
        return backgroundSource;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundSource == null
                ? null
                : backgroundSource.getBitmap();
    }

    /**
     * An empty path or a file that cannot be decoded shows the corrupted-file dialog, with code 1
     * on restore and -1 otherwise, then logs and reports failure. A string that
     * NetworkUtil.isHttpUrl accepts goes to the URL loader instead.
     */
    public void loadBackgroundFromPath(String selectedImagePath, boolean isRestore, Completion addCompletion) {
        // no image selected
        if (StringUtils.isEmpty(selectedImagePath)) {
            ErrorDialogs.showCorruptedFileDialog(editorActivity, isRestore
                    ? 1
                    : -1);
            ExceptionLogger.logException("EditorState.loadBackgroundImageFromPath() - selectedImagePath is null");
            addCompletion.onFailure();
            return;
        }

        // handle image URI
        if (NetworkUtil.isHttpUrl(selectedImagePath)) {
            loadBackgroundFromUrl(selectedImagePath, addCompletion);
            return;
        }

        // load image
        int orientation = FileUtils.getExifRotation(selectedImagePath);
        // Decoded with the file's EXIF rotation and the current memory level's cache byte count
        // passed to BitmapLoader.
        Bitmap loadedBitmap = BitmapLoader.decodeFile(selectedImagePath,
                CacheMemoryConfig.memoryLevel.getCacheBytes(), orientation);

        // handle bitmap load error
        if (loadedBitmap == null) {
            ErrorDialogs.showCorruptedFileDialog(editorActivity, isRestore
                    ? 1
                    : -1);
            ExceptionLogger.logException("EditorState.loadBackgroundImageFromPath() - loadedBitmap is null - selectedImagePath=" + selectedImagePath);
            addCompletion.onFailure();
            return;
        }

        // The path is recorded in the source, so a later deferred restore can reload from the same
        // file.
        setBackgroundSource(ImageItem.create(loadedBitmap, new ImageSource(SourceType.PATH).setPath(selectedImagePath)));

        // Case-insensitive, so "photo.PNG" also sets the hint. The hint is never cleared here;
        // only restoreState overwrites it.
        if (selectedImagePath.toLowerCase().endsWith(".png")) {
            saveDialogPngHint = true;
        }
        addCompletion.onSuccess();
    }

    /**
     * Without a network connection this shows the settings dialog and fails.
     */
    public void loadBackgroundFromUrl(String selectedImageUri, final Completion addCompletion) {

        // no network connection
        if (!NetworkUtil.isNetworkAvailable(editorActivity)) {
            DialogHelper.showWifiSettingsDialog(editorActivity);
            addCompletion.onFailure();
            return;
        }

        // The completion is called from the listener callbacks below, not directly by this method.
        // The one exception is the no-network case above.
        ImageLoader.getInstance().loadImage(selectedImageUri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ToastHelper.makeText(editorActivity.getString(R.string.loading_file), editorActivity, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failType) {
                ExceptionLogger.logException("EditorState.loadBackgroundImageFromUrl() - onLoadingFailed() - imageUri=" + imageUri + " failType=" + failType.getType(), failType.getCause());
                ToastHelper.makeText(editorActivity.getString(R.string.file_load_error), editorActivity, Toast.LENGTH_SHORT).show();
                addCompletion.onFailure();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A finished load with no image is treated like a corrupt file. It always uses
                // code -1, because this path takes no restore flag.
                if (loadedImage == null) {
                    ErrorDialogs.showCorruptedFileDialog(editorActivity, -1);
                    ExceptionLogger.logException("EditorState.loadBackgroundImageFromUrl() - onLoadingComplete() with null loadedImage - imageUri=" + imageUri);
                    addCompletion.onFailure();
                    return;
                }

                setBackgroundSource(ImageItem.create(loadedImage, new ImageSource(SourceType.URL).setUrl(selectedImageUri)));
                addCompletion.onSuccess();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // Cancellation counts as failure, with no message shown.
                addCompletion.onFailure();
            }
        });
    }

    /**
     * Builds a square bitmap whose side is the screen width, for example 1080×1080 on a screen
     * 1080 pixels wide. It records the colour so a deferred restore can rebuild it.
     */
    public void setBackgroundColor(int color) {
        int screenWidth = DensityUtils.getScreenWidth(editorActivity);
        setBackgroundSource(ImageItem.create(BitmapUtils.createSolidColorBitmap(color, screenWidth, screenWidth),
                        new ImageSource(SourceType.COLOR).setColor(color)));

        // Runs after setBackgroundSource has cleared the hint, so a white or transparent
        // background makes new text default to black.
        if (color == Color.WHITE || color == Color.TRANSPARENT) {
            initialColorIsBlack = true;
        }
    }

    /**
     * Null or recycled bitmaps are ignored. A BITMAP source records nothing to reload from, so if
     * this item comes back deferred, restoreBackground falls back to grey.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        setBackgroundSource(ImageItem.create(bitmap, new ImageSource(SourceType.BITMAP)));
    }

    /**
     * Does nothing for an empty path or a missing file. A read error is logged and leaves the
     * current background as it was.
     */
    public void restoreBackgroundFromRawPath(String rawPath) {
        if (StringUtils.isEmpty(rawPath)) {
            return;
        }

        File sourceFile = new File(rawPath);

        if (!sourceFile.exists()) {
            return;
        }

        try {
            setBackgroundSource(ImageItem.fromFile(rawPath));
        }
        catch (IOException e) {
            ExceptionLogger.logException("EditorState.loadBackgroundImageFromRawPathForHistory()", e);
        }
    }

    /**
     * The loaders and setters route a new background through here so overlays are rescaled. The
     * immediate case in restoreBackground bypasses it.
     */
    private void setBackgroundSource(ImageItem imageSource) {
        this.backgroundSource = imageSource;

        // reset overlay transforms relative to image size
        refreshTransforms();
    }

    /**
     * Requires backgroundSource to be set, which setBackgroundSource does just before. Before the
     * frame takes the new size, each overlay's on-screen size and the world position of its local
     * origin are recorded. Afterwards, each overlay is scaled by old size over new size and
     * shifted by the difference between the two origins. For example, an overlay 200 px wide that
     * measures 100 px in the new frame gets scaleXBy(2). If its origin moved from (50,80) to
     * (30,60), it is translated by (20,20).
     */
    private void refreshTransforms() {
        /*
         * maintain world matrix scale and a common top-left anchor point
         */

        float[][] overlaySizes = null,
                  overlayOrigins = null;

        if (!StringUtils.isEmpty(overlays)) {
            // backup relative overlay scales and top-left corner anchor points
            overlaySizes = new float[overlays.size()][2];
            overlayOrigins = new float[overlays.size()][2];
            for (int i = 0; i < overlays.size(); i++) {
                overlaySizes[i][0] = overlays.get(i).getScaledWidth();
                overlaySizes[i][1] = overlays.get(i).getScaledHeight();

                // The chained assignment zeroes both coordinates, and mapPoints then overwrites
                // them in place with the world position of the local origin.
                overlayOrigins[i][0] = overlayOrigins[i][1] = 0;
                overlays.get(i).getTransform().getWorldMatrix()
                    .mapPoints(overlayOrigins[i]);
            }
        }

        // apply new content size
        backgroundTransform.setContentSize(backgroundSource.getWidth(),
                backgroundSource.getHeight());

        if (overlaySizes != null) {
            // scale relative to previous size
            float[] newOrigin = new float[2];
            for (int i = 0; i < overlays.size(); i++) {
                overlays.get(i).getTransform().scaleXBy(overlaySizes[i][0] /
                        overlays.get(i).getScaledWidth());
                overlays.get(i).getTransform().scaleYBy(overlaySizes[i][1] /
                        overlays.get(i).getScaledHeight());

                // The origin is measured after scaling, so the translation also absorbs any shift
                // that the scale caused.
                newOrigin[0] = newOrigin[1] = 0;
                overlays.get(i).getTransform().getWorldMatrix()
                    .mapPoints(newOrigin);
                overlays.get(i).getTransform().translateX(overlayOrigins[i][0] - newOrigin[0]);
                overlays.get(i).getTransform().translateY(overlayOrigins[i][1] - newOrigin[1]);
            }
        }

        // Text overlays re-render their image after the rescale.
        for (OverlayItem overlay : overlays) {
            if (overlay instanceof TextOverlay) {
                ((TextOverlay)overlay).renderOverlayImage();
            }
        }

        // update background transparency state asynchronously
        checkBackgroundTransparency();

        // Also pushes a redraw of the editor view and clears the black-text hint.
        // setBackgroundColor may set the hint again afterwards.
        AnalyticsEvents.logImageDimensions(backgroundSource.getWidth(), backgroundSource.getHeight());

        refreshListener.onInvalidate();

        initialColorIsBlack = false;
    }

    /**
     * Resets the flag to null on the UI thread, scans pixels on a background thread, then
     * publishes true or false on the UI thread. The scan reads backgroundSource when it runs, not
     * when it was started.
     */
    @SuppressLint("StaticFieldLeak")
    private void checkBackgroundTransparency() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                backgroundHasTransparency = null;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return BitmapUtils.hasTransparentPixels(backgroundSource.getBitmap());
            }

            @Override
            protected void onPostExecute(Boolean hasTransparency) {
                backgroundHasTransparency = hasTransparency;
                AnalyticsEvents.logImageTransparency(backgroundHasTransparency);
            }
        }.execute();
    }

    public void centerBackground() {
        backgroundTransform.applyAnchor(Transform.Anchor.CENTER);
        refreshListener.onInvalidate();
    }

    /**
     * Both this and isBackgroundOpaque return false while the check is pending.
     */
    public boolean isBackgroundTransparent() {
        return backgroundHasTransparency != null && backgroundHasTransparency;
    }

    public boolean isBackgroundOpaque() {
        return backgroundHasTransparency != null && !backgroundHasTransparency;
    }

    public boolean isBackgroundPinned() {
        return backgroundPinned;
    }

    public void toggleBackgroundPinned() {
        backgroundPinned = !backgroundPinned;
    }

    /*
     * overlays
     */

    public void attachOverlay(OverlayItem item) {
        item.setListener(overlayActionListener);

        // child overlays track background
        item.setTransformListener(overlayInvalidateListener);
        item.getTransform().resetMatrices();
        item.getTransform().setFrame(backgroundTransform);
        item.getTransform().setTarget(item);
    }

    public ArrayList<OverlayItem> getOverlays() {
        return overlays;
    }

    public int indexOfOverlay(OverlayItem item) {
        return overlays.indexOf(item);
    }

    /**
     * New text starts empty and is appended and selected without notifying the selection listener.
     * It is then coloured black or white according to the hint. Unlike photos and stickers, it is
     * not reported to the project manager here.
     */
    public TextOverlay addTextOverlay() {
        ProjectedTransform transform = new ProjectedTransform(backgroundTransform);
        TextOverlay textOverlay = new TextOverlay("", transform);
        transform.setTarget(textOverlay);

        appendOverlayWithUpdate(textOverlay, false);

        textOverlay.setColor(initialColorIsBlack
                ? Color.BLACK
                : Color.WHITE);

        return textOverlay;
    }

    /**
     * Gives the text a fresh transform on the current frame, fits it to the width and applies its
     * preset rotation. It then appends it as the selected overlay and notifies the selection
     * listener.
     */
    public void insertTextOverlay(TextOverlay textOverlay) {
        ProjectedTransform transform = new ProjectedTransform(backgroundTransform);
        textOverlay.setTransform(transform);
        transform.setTarget(textOverlay);

        OverlayLayout.fitOverlayToWidth(textOverlay);

        textOverlay.applyPresetRotation();

        if (textOverlay.isVisible()) {
            textOverlay.showHandles();
            textOverlay.applyHandleMode();
        }

        appendOverlay(textOverlay);
    }

    /**
     * Refuses a new photo once the number of bitmap overlays, stickers included, reaches the
     * memory level's maxEntries. With a limit of 3, the fourth photo shows the out-of-memory
     * dialog instead. The file is decoded with a 1024×1024 target and fitted to the maximum start
     * width.
     */
    public void addPhoto(String sourcePath) {
        int bitmapOverlayCount = countOverlaysOfType(BitmapOverlay.class);

        if (bitmapOverlayCount >= CacheMemoryConfig.memoryLevel.maxEntries) {
            ErrorDialogs.showOutOfMemoryDialog(editorActivity);
            return;
        }

        int targetImageDimension = 1024;
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(sourcePath,
                targetImageDimension, targetImageDimension);

        // bitmap load error
        if (bitmap == null) {
            ExceptionLogger.logException("EditorState.addPhoto() - bitmap is null - path=" + sourcePath + " bitmapOverlayCount=" + bitmapOverlayCount +
                    " maxBitmapOverlayCount=" + CacheMemoryConfig.memoryLevel.maxEntries);
            ErrorDialogs.showCorruptedFileDialog(editorActivity, 4);
            return;
        }

        // create overlay from bitmap
        ProjectedTransform transform = new ProjectedTransform(backgroundTransform);
        BitmapOverlay bitmapOverlay = new BitmapOverlay(bitmap, transform);
        transform.setTarget(bitmapOverlay);

        // fit overlay to width threshold
        int tooWideCutoff = editorActivity.getResources().getDimensionPixelSize(
                R.dimen.maximum_photo_start_width);
        OverlayLayout.fitOverlayToSize(bitmapOverlay, tooWideCutoff);

        appendOverlay(bitmapOverlay);
        // The overlay was just appended, so size - 1 is its index.
        editorActivity.getProjectManager().addOverlayAt(bitmapOverlay, overlays.size() - 1);
    }

    /**
     * Same as addPhoto, but with no count limit and with a sticker-specific start width.
     */
    public void addStickerResource(int drawableId) {
        ProjectedTransform transform = new ProjectedTransform(backgroundTransform);
        BitmapOverlay bitmapOverlay = new BitmapOverlay(drawableId, transform);
        transform.setTarget(bitmapOverlay);

        // fit overlay to width threshold
        int tooWideCutoff = editorActivity.getResources().getDimensionPixelSize(
                R.dimen.maximum_sticker_start_width);
        OverlayLayout.fitOverlayToSize(bitmapOverlay, tooWideCutoff);

        appendOverlay(bitmapOverlay);
        editorActivity.getProjectManager().addOverlayAt(bitmapOverlay, overlays.size() - 1);
    }

    private void appendOverlay(OverlayItem overlay) {
        appendOverlayWithUpdate(overlay, true);
    }

    /**
     * selectChild decides whether the selection listener is notified, and so whether the tool
     * panels switch to the new overlay.
     */
    private void appendOverlayWithUpdate(OverlayItem overlay, boolean selectChild) {
        insertOverlay(overlay, selectChild, overlays.size());
    }

    /**
     * The index must lie within 0 to size, or ArrayList.add throws. The overlay is selected before
     * its listeners are attached, and each insert marks the state dirty and redraws.
     */
    public void insertOverlay(OverlayItem overlay, boolean selectChild, int index) {
        overlays.add(index, overlay);

        selectOverlayNoMenuSync(overlay, selectChild);

        overlay.setListener(overlayActionListener);
        overlay.setTransformListener(overlayInvalidateListener);

        dirty = true;

        refreshListener.onInvalidate();
    }

    public void removeOverlay(OverlayItem overlay) {
        removeOverlayAndDeselect(overlay, true);
    }

    /**
     * Clears the selection first if this overlay holds it, notifying the listener only when
     * deselect is true. The overlay's listeners and observer are then detached. An overlay that is
     * not in the list still sets the dirty flag.
     */
    public void removeOverlayAndDeselect(OverlayItem overlay, boolean deselect) {
        if (overlay == null) {
            return;
        }

        if (selectedOverlay == overlay) {
            selectOverlayNoMenuSync(null, deselect);
        }

        overlay.setListener(null);
        overlay.setTransformListener(null);
        overlay.setTransformObserver(null);

        overlays.remove(overlay);

        dirty = true;

        refreshListener.onInvalidate();
    }

    /**
     * The copy is appended on top and selected with notification. Only null input returns null.
     */
    public OverlayItem duplicateOverlay(OverlayItem overlay) {
        if (overlay == null) {
            return null;
        }

        OverlayItem duplicate = overlay.duplicate();

        appendOverlay(duplicate);

        return duplicate;
    }

    /**
     * Undo and redo: puts an overlay copy in at index (kept within the list), wired like a
     * restored overlay, and selects it.
     */
    public void restoreOverlayAt(OverlayItem overlay, int index) {
        attachOverlay(overlay);
        // The index is clamped: -3 becomes 0, and 10 on a list of 4 becomes 4, which is the end.
        insertOverlay(overlay, true, Math.min(Math.max(index, 0), overlays.size()));
        if (overlay.isVisible()) {
            overlay.showHandles();
        }
    }

    /**
     * Undo and redo: the overlay at index gives way to the given copy. An index outside the list
     * is ignored.
     */
    public void replaceOverlayAt(int index, OverlayItem overlay) {
        if (index < 0 || index >= overlays.size()) {
            return;
        }
        // Passing false keeps the selection listener quiet, so the panels do not switch to the
        // menu before restoreOverlayAt selects the copy.
        removeOverlayAndDeselect(overlays.get(index), false);
        restoreOverlayAt(overlay, index);
    }

    /**
     * isInstance also counts subclasses, and a null type counts as zero.
     */
    public int countOverlaysOfType(Class<?> type) {
        if (type == null) {
            return 0;
        }

        int overlayCount = 0;
        for (OverlayItem overlay : overlays) {
            if (type.isInstance(overlay)) {
                overlayCount++;
            }
        }
        return overlayCount;
    }

    /*
     * selection
     */

    public void selectOverlay(OverlayItem overlay) {
        setSelectedOverlay(overlay, true, true);
    }

    public void selectOverlaySilently(OverlayItem overlay) {
        setSelectedOverlay(overlay, true, false);
    }

    private void selectOverlayNoMenuSync(OverlayItem overlay, boolean notify) {
        setSelectedOverlay(overlay, notify, false);
    }

    /**
     * Every overlay's flag is cleared before the target is set, so at most one overlay in the list
     * stays selected. The listener fires only on a real change when notify is asked for. The view
     * is always redrawn. The project manager is told whenever selectInMenu is true, even if
     * nothing changed.
     */
    private void setSelectedOverlay(OverlayItem overlay, boolean notifySelectionListener, boolean selectInMenu) {
        OverlayItem oldSelection = this.selectedOverlay;
        boolean changed = overlay != this.selectedOverlay;

        // deselect all overlays
        for (OverlayItem item : overlays) {
            item.setSelected(false);
        }

        // select target overlay
        if (overlay != null) {
            overlay.setSelected(true);
        }
        this.selectedOverlay = overlay;

        if (changed && notifySelectionListener) {
            selectionListener.onSelectionChanged(oldSelection, this.selectedOverlay);
        }

        refreshListener.onInvalidate();

        if (selectInMenu) {
            editorActivity.getProjectManager().onSelectionChanged(oldSelection, this.selectedOverlay);
        }
    }

    public OverlayItem getSelectedOverlay() {
        return selectedOverlay;
    }

    public TextOverlay getSelectedText() {
        return selectedOverlay instanceof TextOverlay
                ? (TextOverlay) selectedOverlay
                : null;
    }

    public BitmapOverlay getSelectedPhoto() {
        return selectedOverlay instanceof BitmapOverlay
                ? (BitmapOverlay) selectedOverlay
                : null;
    }

    /**
     * Searches from the front-most overlay toward the back.
     */
    public TextOverlay findLastText() {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof TextOverlay) {
                return (TextOverlay) overlays.get(i);
            }
        }
        return null;
    }

    /**
     * Moves the selection to the end of the list, which getResultBitmap paints last. Nothing moves
     * if the selection is not in the list. The view is not redrawn and the dirty flag is not set
     * here.
     */
    public void bringSelectedToFront() {
        if (selectedOverlay == null || overlays.isEmpty()) {
            return;
        }

        boolean foundOverlay = overlays.remove(selectedOverlay);

        if (foundOverlay) {
            overlays.add(selectedOverlay);
        }
    }

    /**
     * Index 0 is painted first, so the overlay ends up behind all the others.
     */
    public void sendSelectedToBack() {
        if (selectedOverlay == null || overlays.isEmpty()) {
            return;
        }

        boolean foundOverlay = overlays.remove(selectedOverlay);

        if (foundOverlay) {
            overlays.add(0, selectedOverlay);
        }
    }

    /**
     * Mirrors the selected overlay about its own centre (a negative scale).
     */
    public void flipHorizontally() {
        if (selectedOverlay == null) {
            return;
        }
        // Applying it twice restores the original scale.
        selectedOverlay.getTransform().scaleXBy(-1f);
        selectedOverlay.notifyUpdate();
    }

    public void flipVertically() {
        if (selectedOverlay == null) {
            return;
        }
        selectedOverlay.getTransform().scaleYBy(-1f);
        selectedOverlay.notifyUpdate();
    }

    /*
     * flatten image
     */

    public Bitmap getResultBitmap() {
        // result cached
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            return resultBitmap;
        }

        // no background
        if (backgroundSource.getBitmap() == null) {
            return null;
        }

        // copy background
        Bitmap resultBitmap;
        try {
            // Overlays are painted onto a mutable ARGB_8888 copy, so the background item's own
            // bitmap stays untouched. Running out of memory shows a dialog and returns null
            // without caching anything.
            resultBitmap = backgroundSource.getBitmap()
                    .copy(Bitmap.Config.ARGB_8888, true);
        }

        // catch OutOfMemoryError gracefully
        catch (OutOfMemoryError e) {
            OutOfMemoryHandler.showOutOfMemoryDialog(editorActivity);
            ExceptionLogger.logException("EditorState.getResultBitmap() OOM", e);
            return null;
        }

        // paint overlays to result bitmap
        for (OverlayItem overlay : overlays) {
            // Painted in list order, so the last overlay ends up on top.
            overlay.drawContent(new Canvas(resultBitmap));
        }

        // Served from the cache until clearResultCache or setStateDirty drops it, or until the
        // bitmap is recycled.
        this.resultBitmap = resultBitmap;
        return resultBitmap;
    }

    public boolean isSaveDialogPngHint() {
        return saveDialogPngHint;
    }

    private class OverlayInvalidateListener implements OverlayItem.UpdateListener {

        @Override
        public void onStateChanged(OverlayItem item) {
            // Returns without doing anything until the activity has an editor view.
            if (editorActivity.getEditorView() == null) {
                return;
            }

            editorActivity.getEditorView().invalidate();
        }
    }

    /**
     * Handles an overlay's own delete, edit, copy and drag-handle events, and keeps the project
     * manager's history in step with the list.
     */
    private class OverlayActionListener implements OverlayItem.OverlayListener {

        private HistoryRecorder recorder;

        @Override
        public void onDeleteClicked(OverlayItem overlay) {
            // The index is taken before removal, because removing the overlay shifts every element
            // after it.
            int index = indexOfOverlay(overlay);
            editorActivity.getProjectManager().removeOverlayAt(overlay, index);

            editorActivity.getEditorState().removeOverlay(overlay);

            AnalyticsEvents.logHandleAction(TransformHandler.Handle.DELETE_ACTION);
        }

        @Override
        public void onEditClicked(OverlayItem overlay) {
            // Only text overlays respond. The panels and tools are hidden before the text editor
            // opens.
            if (overlay instanceof TextOverlay) {
                EditorSession session = editorActivity.getToolHub();
                session.getEditorPanel().hidePanels();
                session.resetTools();
                session.getOptions().startEditing((TextOverlay) overlay, false);

                AnalyticsEvents.logHandleAction(TransformHandler.Handle.EDIT_ACTION);
            }
        }

        @Override
        public void onCopyClicked(OverlayItem overlay) {
            EditorState editorState = editorActivity.getEditorState();
            ProjectChangeNotifier projectManager = editorActivity.getProjectManager();
            // The duplicate is appended, so it sits at size - 1, and it is placed 20 dp right and
            // 20 dp down from the original.
            OverlayItem duplicate = editorState.duplicateOverlay(overlay);
            float dpOffset = DensityUtils.dpToPx(20);
            duplicate.getTransform().translateX(dpOffset);
            duplicate.getTransform().translateY(dpOffset);
            projectManager.addOverlayAt(duplicate,
                    EditorState.this.getOverlays().size() - 1);

            AnalyticsEvents.logHandleAction(TransformHandler.Handle.COPY_ACTION);
        }

        @Override
        public void onHandlePressed(OverlayItem overlay) {
            // start overlay drag
            this.recorder = editorActivity.getProjectManager().startRecording(overlay);
        }

        @Override
        public void onHandleReleased(OverlayItem overlay) {
            // complete overlay drag
            if (recorder != null) {
                // A drag is recorded only past the move threshold; a smaller move discards the
                // pending recording.
                if (isMovedBeyondThreshold(overlay.getTransform())) {
                    recorder.record(overlay);
                }
                else {
                    editorActivity.getProjectManager().discard(recorder);
                }
                // Cleared so that a release with no new press records nothing.
                recorder = null;
            }
        }

        /**
         * Compares only the matrix translations against the copy held from press time. For
         * example, if 4 dp is 8 px, a move of (5, 9) passes because one axis reaches 8, while a
         * move of (5, 7) is discarded.
         */
        private boolean isMovedBeyondThreshold(ProjectedTransform transform) {
            ProjectedTransform prevTransform = recorder.getOriginal().getTransform();

            float dx = MatrixValues.getTranslateX(prevTransform.getMatrix())
                    - MatrixValues.getTranslateX(transform.getMatrix());
            float dy = MatrixValues.getTranslateY(prevTransform.getMatrix())
                    - MatrixValues.getTranslateY(transform.getMatrix());

            float moveTolerancePx = DensityUtils.dpToPx(4);

            return !(Math.abs(dx) < moveTolerancePx && Math.abs(dy) < moveTolerancePx);
        }
    }

    /**
     * Commits any text being edited, then shows the text or photo toolbar for the new selection.
     * When nothing is selected, or another type is, it shows the menu and the bottom panel.
     */
    private class SelectionListener implements OnSelectionChangeListener {

        @Override
        public void onSelectionChanged(OverlayItem oldSelection, OverlayItem newSelection) {
            EditorSession toolHub = editorActivity.getToolHub();

            if (toolHub.getOptions().isPanelVisible()) {
                toolHub.getOptions().commitText("Selection Change");
            }

            // select text tool
            if (newSelection instanceof TextOverlay) {
                toolHub.resetTools();
                toolHub.getEditorPanel().hideBottomPanel();
                ToolbarController textToolPanel = toolHub.getTextTools();
                TextOverlay overlay = (TextOverlay) newSelection;
                textToolPanel.showFor(overlay);
                toolHub.getTextTools().syncWithSelection(overlay);
            }

            // select photo tool
            else if (newSelection instanceof BitmapOverlay) {
                toolHub.resetTools();
                toolHub.getEditorPanel().hideBottomPanel();
                OverlayToolPanel photoToolPanel = toolHub.getPhotoTools();
                BitmapOverlay overlay = (BitmapOverlay) newSelection;
                photoToolPanel.showFor(overlay);
                toolHub.getPhotoTools().selectToolFor(overlay);
            }

            // clear tool
            else {
                toolHub.resetTools();
                toolHub.getMenu().show();
                toolHub.getEditorPanel().showBottomPanel();
            }
        }
    }

    private class InvalidateListener implements OnInvalidateListener {

        @Override
        public void onInvalidate() {
            if (editorActivity.getEditorView() == null) {
                return;
            }

            editorActivity.getEditorView().invalidate();
        }
    }

    public interface OnInvalidateListener {
        void onInvalidate();
    }
    public interface OnSelectionChangeListener {
        void onSelectionChanged(OverlayItem oldSelection, OverlayItem newSelection);
    }
}
