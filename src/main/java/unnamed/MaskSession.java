/*
 * Owns the editable mask and coordinates its tools, undo history and listeners. Three same-sized
 * bitmaps work together: maskBitmap is what listeners see, baseBitmap holds the mask as it was
 * before the stroke in progress, and overlayBitmap holds that stroke. renderComposite rebuilds the
 * mask from the base plus the overlay. commitRegion records the base region in history, then
 * copies the finished mask back into the base. Mode 0 sends touches to the brush tool and any
 * other value to the shape tool, through a dispatcher rebuilt on each mode change.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.ui.editor.EditorActivity;
import com.solsavex.addtext.ui.editor.EditorView;
import com.solsavex.addtext.ui.editor.brush.MaskEditorView;

import java.io.File;
import java.util.UUID;

public class MaskSession implements Parcelable {
    public static final Parcelable.Creator<MaskSession> CREATOR = new Parcelable.Creator<MaskSession>() {
        @Override
        public MaskSession createFromParcel(Parcel in) {
            return new MaskSession(in);
        }

        @Override
        public MaskSession[] newArray(int size) {
            return new MaskSession[size];
        }
    };

    /**
     * Mask shown to listeners; resetCanvases gives the base and overlay bitmaps the same size and
     * config as this one.
     */
    private Bitmap maskBitmap;
    private Bitmap baseBitmap;
    private Bitmap overlayBitmap;
    private Canvas maskCanvas;
    private Canvas baseCanvas;
    private Canvas overlayCanvas;

    private UndoHistory history;
    private TouchDispatcher toolController;

    private BrushTool brushTool;
    private ShapeEraseTool shapeTool;
    private MaskTool currentTool;

    /**
     * 0 selects the brush tool; any other value selects the shape tool.
     */
    private int currentMode;

    private EditorActivity activity;
    private MaskEditorView editorView;

    private OnBitmapChangedListener bitmapListener;
    private OnStateChangedListener stateListener;
    private OnModeChangedListener modeListener;

    private Paint srcPaint;      // copy, replacing the destination
    private Paint srcOverPaint;  // overlay onto maskCanvas (draw)
    private Paint srcOutPaint;
    private Paint dstOutPaint;   // punch overlay from mask (erase)
    private Paint xorPaint;      // invert via XOR

    /**
     * Toggled by each invert and saved with the parcel.
     */
    private boolean inverted;

    private RectF bounds = new RectF();

    /**
     * History is created before the tools and before setMode, because resetCanvases and the tools
     * reach it through this session. The brush starts at half size, full opacity and half
     * hardness. While no mask bitmap exists, these setters only store the values.
     */
    public MaskSession() {
        initPaints();

        history = new UndoHistory(this);
        history.setListener(new UndoHistory.OnHistoryChangedListener() {
            @Override
            public void onHistoryChanged(boolean canUndo, boolean canRedo) {
                if (stateListener != null) {
                    stateListener.onStateChanged(canUndo, canRedo);
                }
            }
        });

        brushTool = new BrushTool(this);
        brushTool.setSize(0.5f);
        brushTool.setOpacity(1);
        brushTool.setHardness(0.5f);


        shapeTool = new ShapeEraseTool(this);

        toolController = new TouchDispatcher();

        setMode(0, false);
    }


    /**
     * Re-applies the tool settings whenever the background transform changes, since getBounds,
     * which the brush scale is based on, maps through this transform.
     */
    public void setActivity(EditorActivity activity) {
        this.activity = activity;
        if (activity.getEditorState().getBackgroundTransform() != null) {
            activity.getEditorState().getBackgroundTransform().setListener(new Transform.TransformListener() {
                @Override
                public void onTransformChanged(Transform transform) {
                    refreshTools();
                }
            });
        }
    }

    /**
     * Rebuilds the session from a parcel. readState also recreates the canvases, and setMode then
     * wires the restored tool to a new dispatcher.
     */
    protected MaskSession(Parcel in) {
        initPaints();
        readState(in);
        toolController = new TouchDispatcher();
        setMode(currentMode, false);
    }

    private void initPaints() {
        srcPaint = new Paint();
        srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        srcOverPaint = new Paint();
        srcOverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        srcOutPaint = new Paint();
        srcOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        dstOutPaint = new Paint();
        dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        xorPaint = new Paint();
        xorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
    }

    /**
     * Creates an opaque ALPHA_8 mask. The larger of the two per-side factors wins, so a bitmap is
     * scaled only when both sides exceed 512. For example, 2000x1000 gives factors 0.256 and
     * 0.512, so it becomes 1024x512, while 300x2000 keeps scale 1.
     */
    public static Bitmap createLimitedBitmap(int width, int height) {
        int maxSize = 512;

        // Downscale so that the shorter side is at most 512 px
        float scale = Math.min(1, maxSize / (float) width);
        scale = Math.max(scale, Math.min(1, maxSize / (float) height));

        int scaledWidth = Math.round(scale * width);
        int scaledHeight = Math.round(scale * height);

        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ALPHA_8);
        // White in ALPHA_8 is full alpha, so the new mask starts fully opaque.
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    public void setMaskBitmap(Bitmap bitmap) {
        maskBitmap = bitmap;
        resetCanvases();
    }

    /**
     * Needs maskBitmap and both tools, and discards any overlay in progress. The new base starts
     * blank and is filled from the mask by renderSource.
     */
    private void resetCanvases() {
        maskCanvas = new Canvas(maskBitmap);
        baseBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), maskBitmap.getConfig());
        baseCanvas = new Canvas(baseBitmap);
        overlayBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), maskBitmap.getConfig());
        overlayCanvas = new Canvas(overlayBitmap);

        if (history != null) {
            history.setBitmap(maskBitmap);
        }

        brushTool.refreshPaint();
        shapeTool.reset();

        if (currentMode == 1) {
            shapeTool._updateMask();
        }

        renderSource();
        invalidateView();
        notifyBitmapChanged();
    }

    public EditorView getEditorView() {
        return activity.getEditorView();
    }

    /**
     * Returns the shared bounds rect, mapped through the background transform when an activity
     * with editor state is attached; otherwise it is returned as stored.
     */
    RectF getBounds() {
        if (activity != null && activity.getEditorState() != null) {
            activity.getEditorState().getBackgroundTransform().mapRect(bounds);
        }
        return bounds;
    }

    public TouchDispatcher getToolController() {
        return toolController;
    }

    public void setBitmapListener(OnBitmapChangedListener listener) {
        bitmapListener = listener;
    }

    public void setStateListener(OnStateChangedListener listener) {
        stateListener = listener;
    }

    public void setModeListener(OnModeChangedListener listener) {
        modeListener = listener;
    }

    public void refreshTools() {
        shapeTool.reset();
        brushTool.refreshPaint();
        invalidateView();
    }

    /**
     * Overwrites the mask with the base, dropping whatever the overlay added since the last
     * commit.
     */
    public void restoreBase() {
        if (maskCanvas != null) {
            maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            maskCanvas.drawBitmap(baseBitmap, 0f, 0f, srcPaint);
        }
    }

    /**
     * Drops the shape selection and any uncommitted overlay, then reverts history to its
     * checkpoint on a background task. onDone runs on the main thread afterwards and must not be
     * null.
     */
    public void resetAndRun(final Runnable onDone) {
        shapeTool.clearSelection();
        overlayBitmap.eraseColor(Color.TRANSPARENT);
        restoreBase();
        history.restoreCheckpoint(new Runnable() {
            @Override
            public void run() {
                notifyBitmapChanged();
                invalidateView();

                onDone.run();
            }
        });
    }

    /**
     * Unlike resetAndRun, this cannot be undone: every history entry is deleted, and the mask and
     * base return to opaque white.
     */
    public void clearAll() {
        shapeTool.clearSelection();
        history.clearAll();
        maskBitmap.eraseColor(Color.WHITE);
        baseBitmap.eraseColor(Color.WHITE);
        overlayBitmap.eraseColor(Color.TRANSPARENT);
        notifyBitmapChanged();
        invalidateView();
    }

    /**
     * Order matters: history snapshots the base region before renderSource overwrites the base
     * with the new mask, so undo brings back the pre-stroke pixels.
     */
    public void commitRegion(Rect rect, String label) {
        recordHistory(baseBitmap, rect, label);
        overlayBitmap.eraseColor(Color.TRANSPARENT);
        renderSource();
    }

    public void renderSource() {
        baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        baseCanvas.drawBitmap(maskBitmap, 0f, 0f, srcPaint);
    }

    /**
     * The base is copied with SRC, so stale mask pixels vanish. The overlay then either removes
     * alpha where it is opaque (erase, DST_OUT) or is laid on top (draw, SRC_OVER), following the
     * active tool's mode.
     */
    public void renderComposite() {
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.drawBitmap(baseBitmap, 0f, 0f, srcPaint);

        if (currentMode == 0) {
            maskCanvas.drawBitmap(overlayBitmap, 0f, 0f, brushTool.getMode() == BrushTool.BrushMode.ERASE ? dstOutPaint : srcOverPaint);
        } else {
            maskCanvas.drawBitmap(overlayBitmap, 0f, 0f, shapeTool.getMode() == ShapeEraseTool.Mode.ERASE ? dstOutPaint : srcOverPaint);
        }

        notifyBitmapChanged();
    }

    public void notifyBitmapChanged() {
        if (bitmapListener != null) {
            bitmapListener.onBitmapChanged(maskBitmap);
        }
    }

    public MaskTool getCurrentTool() {
        return currentTool;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * Leaving shape mode lets the shape tool apply its selection; entering shape mode starts one.
     * Handlers are cleared before the new detectors are added, so touches reach only currentTool.
     */
    public void setMode(int mode, boolean animate) {
        currentMode = mode;

        if (currentMode == 0) {
            currentTool = brushTool;
            shapeTool.apply();
        } else {
            currentTool = shapeTool;
            shapeTool.startSelection();
            shapeTool._updateMask();
        }

        toolController.clearHandlers();
        toolController.addHandler(new SingleFingerGestureDetector(currentTool));
        toolController.addHandler(new TapDetector(currentTool));

        if (modeListener != null) {
            modeListener.onModeChanged(mode, animate);
        }

        invalidateView();
    }

    public BrushTool getBrushTool() {
        return brushTool;
    }

    public ShapeEraseTool getShapeTool() {
        return shapeTool;
    }

    public UndoHistory getHistory() {
        return history;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public Canvas getOverlayCanvas() {
        return overlayCanvas;
    }

    /**
     * Does nothing while history is null.
     */
    void recordHistory(Bitmap bitmap, Rect rect, String label) {
        if (history != null) {
            history.push(bitmap, rect, label);
        }
    }

    /**
     * Snapshots the current mask rather than the base. invert uses this after restoreBase, when
     * the two match.
     */
    void recordRegion(Rect rect, String label) {
        recordHistory(maskBitmap, rect, label);
    }

    public void setEditorView(MaskEditorView editorView) {
        this.editorView = editorView;
    }

    void invalidateView() {
        if (editorView != null) {
            editorView.invalidate();
        }
    }

    public interface OnBitmapChangedListener {
        void onBitmapChanged(Bitmap bitmap);
    }

    public interface OnStateChangedListener {
        void onStateChanged(boolean canUndo, boolean canRedo);
    }

    public interface OnModeChangedListener {
        void onModeChanged(int mode, boolean animate);
    }

    /**
     * Inverts every pixel's alpha. After restoreBase the mask equals the base; the mask is then
     * filled white, and XOR with the base leaves 1 minus the base alpha. So 255 becomes 0 and 64
     * becomes 191. The active tool's draw/erase mode is flipped as well.
     */
    public void invert() {
        restoreBase();

        recordRegion(new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), "invert");
        maskCanvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
        maskCanvas.drawBitmap(baseBitmap, 0, 0, xorPaint);

        renderSource();

        if (currentMode == 0) {
            brushTool.setMode(brushTool.getMode() == BrushTool.BrushMode.ERASE ? BrushTool.BrushMode.DRAW : BrushTool.BrushMode.ERASE);
        } else {
            shapeTool.setMode(shapeTool.getMode() == ShapeEraseTool.Mode.ERASE ? ShapeEraseTool.Mode.DRAW : ShapeEraseTool.Mode.ERASE);
        }

        inverted = !inverted;

        if (modeListener != null) {
            modeListener.onModeChanged(currentMode, false);
        }

        if (bitmapListener != null) {
            bitmapListener.onBitmapChanged(maskBitmap);
        }
    }

    /**
     * Reads in the exact order writeToParcel writes: mask, history, brush, shape, mode, inverted.
     * Each restored object is attached to this session before use. resetCanvases comes last
     * because it needs both tools.
     */
    private void readState(Parcel in) {
        maskBitmap = in.<FileBackedBitmap>readParcelable(FileBackedBitmap.class.getClassLoader()).getBitmap();

        history = in.readParcelable(UndoHistory.class.getClassLoader());
        history.attach(this);

        if (maskBitmap != null) {
            history.setBitmap(maskBitmap);
        }

        history.setListener(new UndoHistory.OnHistoryChangedListener() {
            @Override
            public void onHistoryChanged(boolean canUndo, boolean canRedo) {
                if (stateListener != null) {
                    stateListener.onStateChanged(canUndo, canRedo);
                }
            }
        });
        history.notifyListener();

        brushTool = in.readParcelable(BrushTool.class.getClassLoader());
        brushTool.attach(this);

        shapeTool = in.readParcelable(ShapeEraseTool.class.getClassLoader());
        shapeTool.attach(this);

        currentMode = in.readInt();
        inverted = in.readByte() != 0;

        resetCanvases();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write creates a FileBackedBitmap at a new random name in the cache's bitmap_cache
        // folder, so repeated saves never share a path.
        String directory = AddTextApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + "bitmap_cache" + File.separator;
        String filename = directory + UUID.randomUUID().toString();

        dest.writeParcelable(FileBackedBitmap.create(maskBitmap, filename), flags);
        dest.writeParcelable(history, flags);
        dest.writeParcelable(brushTool, flags);
        dest.writeParcelable(shapeTool, flags);

        dest.writeInt(currentMode);
        dest.writeByte((byte) (inverted ? 1 : 0));
    }

	/**
	 * Shows or hides the brush cursor circle and redraws.
	 */
	public void setVisible(boolean visible) {
		brushTool.setCursorVisible(visible);
		invalidateView();
	}

}
