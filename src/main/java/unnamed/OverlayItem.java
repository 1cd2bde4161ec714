/*
 * Keeps an overlay's transform, colour, blend mode and flags, draws the subclass body through that
 * transform, and routes touches, hit tests and handle drawing to the current gesture state.
 * showHandles switches between the default TransformHandler and the PerspectiveHandler, while
 * applyHandleMode and applyPresetRotation push stored settings into that handler and the
 * transform. State moves three ways: writeToParcel and the Parcel constructor use one field order,
 * saveTo and loadFrom use project data, and copyTo and copyFrom copy between items. The colour,
 * alpha and blend setters, a changing modified flag and showHandles all report to the
 * UpdateListener.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.solsavex.addtext.overlay.AbstractOverlayProjData;
import com.solsavex.addtext.overlay.BitmapOverlayProjData;
import com.solsavex.addtext.overlay.OverlayType;
import com.solsavex.addtext.overlay.TextOverlayProjData;

/**
 * Base for overlays. Holds the transform and colours, and switches between two gesture states: a
 * default TransformHandler and a lazily created PerspectiveHandler.
 */
public abstract class OverlayItem implements Parcelable {

    private OverlayType type;

    protected int blendMode = -1;
    protected int color = Color.WHITE;

    private ProjectedTransform transform;
    private boolean selected;
    /**
     * Either defaultState or transformHandler; touches, handle drawing and isEditable all go to
     * it.
     */
    private GestureTarget<? extends OverlayItem> state;
    /**
     * Null until showHandles first runs on a visible item.
     */
    private PerspectiveHandler transformHandler;
    private OverlayListener listener;
    private TransformHandler defaultState;
    private UpdateListener updateListener;
    private int handleMode;
    private int presetRotation;
    private boolean modified = false;
    private boolean visible;

    public OverlayItem(OverlayType type) {
        this.type = type;
        initState();
    }

    public OverlayItem(OverlayType type, Parcel parcel) {
        this.type = type;
        // Fields are read in the same order writeToParcel writes them, and changing one side
        // without the other shifts every later value. A null transform gets no target.
        this.transform = parcel.readParcelable(Transform.class.getClassLoader());
        if (transform != null)
            transform.setTarget(this);
        this.selected = parcel.readInt() == 1;

        this.blendMode = parcel.readInt();
        this.color = parcel.readInt();
        this.modified = parcel.readInt() == 1;
        this.visible = parcel.readInt() == 1;
        this.handleMode = parcel.readInt();
        this.presetRotation = parcel.readInt();
        initState();
    }

    public OverlayItem(OverlayType type, ProjectedTransform transform) {
        this.type = type;
        this.transform = transform;
        initState();
    }

    private void initState() {
        // Every constructor calls this, so each item starts in the TransformHandler state; the
        // PerspectiveHandler is made only by showHandles.
        this.defaultState = TransformHandler.create(this);
        this.state = this.defaultState;
    }

    /**
     * Both gesture states receive the listener. A PerspectiveHandler created later by showHandles
     * gets it there.
     */
    public void setListener(OverlayListener listener) {
        this.listener = listener;
        defaultState.setListener(listener);
        if (transformHandler != null)
            transformHandler.setListener(listener);
    }

    public void setTransform(ProjectedTransform transform) {
        this.transform = transform;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public ProjectedTransform getTransform() {
        return transform;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showHandles() {
        // A visible item enters the perspective state, built once and afterwards re-seeded from
        // the current transform by resetPoints; a hidden one falls back to the default state.
        if (visible) {
            if (transformHandler == null) {
                transformHandler = PerspectiveHandler.create(this);
                transformHandler.setListener(listener);
            } else
                transformHandler.resetPoints();
            state = transformHandler;
        } else
            state = defaultState;
        notifyUpdate();
    }

    public void setModified(boolean modified) {
        // Notifies only when the flag actually changes, so setting the same value is silent.
        if (this.modified != modified) {
            this.modified = modified;
            notifyUpdate();
        } else
            this.modified = modified;
    }

    public void setColor(int color) {
        this.color = color;
        notifyUpdate();
    }

    public void setAlpha(int alpha) {
        // Keeps the RGB and swaps the alpha: alpha 128 on white gives 0x80FFFFFF.
        setColor(Color.argb(alpha, Color.red(getColor()), Color.green(getColor()), Color.blue(getColor())));
    }

    public final int getColor() {
        return this.color;
    }

    public final int getAlpha() {
        return Color.alpha(this.color);
    }

    public final void setBlendMode(int mode) {
        this.blendMode = mode;
        notifyUpdate();
    }

    public final int getBlendMode() {
        return blendMode;
    }

    public void setTransformListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    public void notifyUpdate() {
        if (updateListener != null)
            updateListener.onStateChanged(this);
    }

    public void setTransformObserver(Transform.TransformListener listener) {
        if (this.transform != null)
            this.transform.setListener(listener);
    }

    public void drawWithTransform(Canvas canvas) {
        // The body is drawn inside save and restore with the transform applied, and the handles
        // are drawn after restore, so they are not scaled or rotated with the body.
        canvas.save();
        this.transform.applyToCanvas(canvas);
        drawBody(canvas);
        canvas.restore();
        drawHandles(canvas);
    }

    protected void drawHandles(Canvas canvas) {
        if (isSelected() && !isDrawSkipped()) {
            state.draw(canvas);
            SnapGuides.drawGuides(this, canvas);
        }
    }

    public void drawContent(Canvas canvas) {
        // Unlike drawWithTransform, this concatenates the matrix without save or restore and draws
        // no handles, leaving the canvas transformed for the caller.
        canvas.concat(transform.getMatrix());
        drawBody(canvas);
    }

    public OverlayItem duplicate() {
        throw new UnsupportedOperationException();
    }

    protected void copyTo(OverlayItem item) {
        // The target gets its own copy of the transform, pointed at the target, plus each stored
        // field; its type, listeners and gesture states stay as they were.
        ProjectedTransform transform = this.transform.copy();
        transform.setTarget(item);
        item.transform = transform;
        item.selected = selected;
        item.blendMode = blendMode;
        item.color = color;
        item.modified = modified;
        item.visible = visible;
        item.handleMode = handleMode;
        item.presetRotation = presetRotation;
    }

    public void copyFrom(OverlayItem item) {
        // Shares the source's transform object instead of copying it, and takes only selection,
        // blend mode and colour.
        this.transform = item.transform;
        this.selected = item.selected;
        this.blendMode = item.blendMode;
        this.color = item.color;
    }

    public float getScaledWidth() {
        // abs keeps the size positive when a scale is negative: width 200, scale -0.5 and frame
        // scale 2 give 200.
        return Math.abs(getWidth() * this.transform.getScaleX() * this.transform.getFrame().getScaleX());
    }

    public float getScaledHeight() {
        return Math.abs(getHeight() * this.transform.getScaleY() * this.transform.getFrame().getScaleY());
    }

    public void onTouchEvent(MotionEvent event) {
        state.onTouch(event);
    }

    public boolean containsPoint(float x, float y) {
        final float[] pts = {x, y};
        // The point is mapped into the item's local space in place, then checked against the
        // 0..width by 0..height box, edges included.
        this.transform.mapPointsToLocalInPlace(pts);
        return (pts[0] >= 0) && (pts[0] <= getWidth())
                && (pts[1] >= 0) && (pts[1] <= getHeight());
    }

    public boolean hitTest(float x, float y) {
        // Only a selected item counts its handles: a handle found by findHandle in the default
        // state, or a corner within the handle radius in the perspective state; otherwise only the
        // body box counts.
        if (isSelected()) {
            if (state == defaultState && this.defaultState != null)
                return containsPoint(x, y) || this.defaultState.findHandle(x, y) != null;
            else if (state == transformHandler && this.transformHandler != null)
                return containsPoint(x, y) || this.transformHandler.hitTest(x, y);
            return containsPoint(x, y);
        }
        return containsPoint(x, y);
    }

    public boolean isEditable() {
        return state.isActive();
    }

    public void setHandleMode(int mode) {
        this.handleMode = mode;
    }

    // 1: left edge, 2: right edge, 3: top edge, 4: bottom edge
    public void applyHandleMode() {
        // Modes 1 to 4 call into transformHandler, so showHandles must have created it first; any
        // other mode does nothing.
        switch (handleMode) {
            case 1:
                transformHandler.adjustLeftEdge();
                break;
            case 2:
                transformHandler.adjustRightEdge();
                break;
            case 3:
                transformHandler.adjustTopEdge();
                break;
            case 4:
                transformHandler.adjustBottomEdge();
                break;
        }
    }

    public void setPresetRotation(int degrees) {
        this.presetRotation = degrees;
    }

    public void applyPresetRotation() {
        // presetRotation is passed to rotateBy as is.
        if (transform != null)
            transform.rotateBy(presetRotation);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written in the order the Parcel constructor reads.
        parcel.writeParcelable(transform, flags);
        parcel.writeInt(selected ? 1 : 0);
        parcel.writeInt(blendMode);
        parcel.writeInt(color);
        parcel.writeInt(modified ? 1 : 0);
        parcel.writeInt(visible ? 1 : 0);
        parcel.writeInt(handleMode);
        parcel.writeInt(presetRotation);
    }

    public GestureTarget<? extends OverlayItem> getState() {
        return state;
    }

    public PerspectiveHandler getTransformHandler() {
        return transformHandler;
    }

    public static OverlayItem fromProjData(AbstractOverlayProjData data) {
        // The subclass is chosen by the data's runtime type; any other data gives null.
        if (data instanceof TextOverlayProjData)
            return TextOverlay.fromProjData(data);
        else if (data instanceof BitmapOverlayProjData)
            return BitmapOverlay.fromProjData(data);
        return null;
    }

    protected void saveTo(AbstractOverlayProjData data) {
        // Unlike the parcel, visibility, selection, handleMode and presetRotation are not stored here.
        data.t = type;
        data.t2 = this.transform.toProjData();
        data.b = this.blendMode;
        data.c = this.color;
        data.f2 = this.modified;
    }

    protected void loadFrom(AbstractOverlayProjData data) {
        this.type = data.t;
        // A fresh ProjectedTransform is built from the stored data and given no target here;
        // fields that project data does not hold keep their current values.
        this.transform = new ProjectedTransform(data.t2);
        this.blendMode = data.b;
        this.color = data.c;
        this.modified = data.f2;
    }

    public abstract void drawBody(Canvas canvas);

    public abstract float getWidth();

    public abstract float getHeight();

    public AbstractOverlayProjData toProjData() {
        return null;
    }

    protected boolean isDrawSkipped() {
        return false;
    }

    public boolean isRotatable() {
        return false;
    }

    public interface UpdateListener {
        void onStateChanged(OverlayItem item);
    }

    public interface OverlayListener {
        void onDeleteClicked(OverlayItem item);

        void onEditClicked(OverlayItem item);

        void onCopyClicked(OverlayItem item);

        void onHandlePressed(OverlayItem item);

        void onHandleReleased(OverlayItem item);
    }
}
