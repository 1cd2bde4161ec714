/*
 * Draws a selected overlay's outline and handle icons, and turns touches on them into moves,
 * scales, rotations, text-wrap resizes and delete, edit or copy clicks. onTouch sorts each event:
 * on a press it hit-tests the finger with findHandle, and on later moves it sends the finger
 * motion to the matching transform routine, which edits the target's ProjectedTransform. The
 * positions of the previous event stay in downPoints, so each move works on the step since the
 * last event rather than on the total since the press. draw and findHandle share the
 * position*Handle methods, one branch for the rotated canvas and one for screen hit points, so
 * icons and touch areas stay together.
 */
package unnamed;

import com.solsavex.addtext.R;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.MotionEvent;

import com.solsavex.addtext.AddTextApplication;

/**
 * Gesture handler for the transform handles of overlays
 */
public class TransformHandler extends GestureTarget<OverlayItem> {
    private static final String TAG = "csh";

    /**
     * Kinds of grab a touch can start: transform handles, which change the target while the finger
     * moves, and the three *_ACTION handles, which fire a listener callback when the finger lifts
     * on them. findHandle never returns PINCH; onTouch switches to it when a second finger lands.
     */
    public static enum Handle {
        DRAG,
        WRAP_R, //only TextOverlays
        SCALE_PROP,
        SCALE_L,
        SCALE_T,
        SCALE_R,
        SCALE_B,
        ROTATE,
        PINCH,
        DELETE_ACTION,
        EDIT_ACTION,
        COPY_ACTION;

        /**
         * True for every handle except DELETE, EDIT and COPY. onTouch calls onHandlePressed and
         * onHandleReleased only for handles where this is true, and treats the other three as
         * clicks on release.
         */
        public boolean isTransformHandle(){
            return this != EDIT_ACTION && this != DELETE_ACTION && this != COPY_ACTION;
        }
    }

    /**
     * Static factory for the private constructor.
     */
    public static TransformHandler create(OverlayItem target) {
        return new TransformHandler(target);
    }

    /**
     * Set on ACTION_DOWN and cleared by any drag, wrap, rotate or scale move and by a second
     * finger landing. Delete, edit and copy therefore fire on ACTION_UP only when nothing of that
     * kind happened between press and release.
     */
    private boolean pressed;

    //PAINT
    private Paint outlinePaint;
    private Paint guidePaint;

    /**
     * Bounds of each icon are set around an anchor at the origin (see loadIcons), and draw
     * translates the canvas to that anchor.
     */
    private Drawable scaleIcon;
    private Drawable rotateIcon;
    private Drawable topScaleIcon;
    private Drawable leftScaleIcon;
    private Drawable deleteIcon;
    private Drawable editIcon;
    private Drawable copyIcon;
    private Drawable wrapIcon;

    //HANDLE
    private Handle activeHandle;
    /**
     * Pointer id of the finger that started the gesture. When that finger lifts in
     * ACTION_POINTER_UP, its handle is dropped before the remaining fingers are examined again.
     */
    private int activePointerId;

    /**
     * Scratch array for the target's screen-space center, which the position*Handle methods use as
     * the rotation pivot.
     */
    private final float[] center = new float[2];
    private final RectF bounds = new RectF();

    //POINTS AND TRANSFORMS
    private PointF[] downPoints = new PointF[2];
    /**
     * Finger positions of the current event. downPoints holds those of the previous event, copied
     * at the end of each onTouch, so the difference between the two arrays is a per-event step.
     * Index 1 is refreshed only while at least two pointers are down.
     */
    private PointF[] curPoints = new PointF[2];

    private boolean hideSideHandles = false;

    private PointF downPoint = new PointF();

    /**
     * Scratch matrix that puts the rotation back onto hit points and is also used in pinchZoom.
     */
    private Matrix tempMatrix = new Matrix();

    //SCALE proportional
    private float flipX, flipY; //flip value to indicate if scale is inverted
    /**
     * False until the first move of a proportional scale. While it is false, scaleProportional
     * reads the scale signs into flipX and flipY, and ACTION_UP clears it again, so the chosen
     * corner stays fixed for the whole drag even if a scale sign changes mid-gesture.
     */
    private boolean scaleInit = false;

    //DIMENSIONS
    private final float scaleTouchRadius; //proportional scale corner
    /**
     * Used instead of scaleTouchRadius for the early proportional-scale test on small overlays.
     */
    private final float propTouchRadius; //proportional scale corner on small overlays
    private final float rotateTouchRadius;
    private final float wrapTouchRadius;
    private final float minTouchRadius;
    /**
     * Shared hit radius for the wrap, left, top, delete, edit and copy handles.
     */
    private final float handleTouchSize;
    private final float editTouchSize;

    /**
     * If the scaled width or height falls below this, findHandle tests the interior and the
     * proportional corner before any other handle, so a small overlay whose handles crowd together
     * can still be moved and scaled.
     */
    private final float minSize; //minimum overlay dim before using only move

    /**
     * Intrinsic icon sizes in pixels. The hit-test branch of each position*Handle method adds half
     * of one of these to move a point from the icon's anchor to the icon's middle.
     */
    private final PointF scaleIconSize;
    private final PointF rotateIconSize;
    private final PointF topIconSize;
    private final PointF leftIconSize;
    private final PointF deleteIconSize;
    private final PointF editIconSize;
    private final PointF copyIconSize;
    private final PointF wrapIconSize;

    /**
     * Filters rotation deltas from rotateBy and pinchZoom and reports results through
     * rotateListener. It is reset whenever a second finger lands.
     */
    private AngleSnapper rotator;
    private AngleSnapper.AngleListener rotateListener;

    /**
     * Reads paints, icons and touch radii from the application resources. loadIcons must run
     * before the icon sizes below are taken, because those lines read the drawables it assigns.
     */
    private TransformHandler(OverlayItem target) {
        super(target);

        Resources res = AddTextApplication.getInstance().getResources();
        initPaints(res);
        loadIcons(res);

        scaleTouchRadius = res.getDimension(R.dimen.touch_handler_radius_scale);
        propTouchRadius = res.getDimension(R.dimen.touch_handler_radius_propscale);
        rotateTouchRadius = res.getDimension(R.dimen.touch_handler_radius_rotate);
        wrapTouchRadius = res.getDimension(R.dimen.touch_handler_radius_wrap);
        minTouchRadius = res.getDimension(R.dimen.touch_handler_radius_min);
        handleTouchSize = res.getDimension(R.dimen.handle_touch_size);
        editTouchSize = res.getDimension(R.dimen.touch_handler_radius_edit);

        minSize = res.getDimension(R.dimen.overlay_min_size);

        //icon size
        scaleIconSize = new PointF(scaleIcon.getIntrinsicWidth(), scaleIcon.getIntrinsicHeight());
        rotateIconSize = new PointF(rotateIcon.getIntrinsicWidth(), rotateIcon.getIntrinsicHeight());
        topIconSize = new PointF(topScaleIcon.getIntrinsicWidth(), topScaleIcon.getIntrinsicHeight());
        leftIconSize = new PointF(leftScaleIcon.getIntrinsicWidth(), leftScaleIcon.getIntrinsicHeight());
        deleteIconSize = new PointF(deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
        editIconSize = new PointF(editIcon.getIntrinsicWidth(), editIcon.getIntrinsicHeight());
        copyIconSize = new PointF(copyIcon.getIntrinsicWidth(), copyIcon.getIntrinsicHeight());
        wrapIconSize = new PointF(wrapIcon.getIntrinsicWidth(), wrapIcon.getIntrinsicHeight());


        // downPoints and curPoints are only written with set() and never reassigned, so every slot
        // needs a PointF before the first event arrives.
        downPoints[0] = new PointF();
        downPoints[1] = new PointF();
        curPoints[0] = new PointF();
        curPoints[1] = new PointF();

        rotator = new AngleSnapper();
        // Receives the angle from the snapper and rotates the target by its difference from the
        // current rotation. For example, with rotation 30 and angle 45, the target rotates by 15.
        rotateListener = new AngleSnapper.AngleListener() {
            @Override
            public void onAngleChanged(float angle) {
                ProjectedTransform transform = TransformHandler.this.target.getTransform();
                transform.rotateBy(angle - transform.getRotation());
            }
        };
    }

    /**
     * The outline uses a fixed 1-pixel stroke, while the guide stroke width comes from resources.
     */
    private void initPaints(Resources res) {
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1);
        outlinePaint.setColor(Color.WHITE);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(res.getDimension(R.dimen.handler_guide_stroke_width));
        guidePaint.setColor(Color.WHITE);
    }

    /**
     * Sets each icon's bounds relative to the origin that draw translates to the handle anchor,
     * placing each icon on a chosen side of its anchor. Scale extends right and down, rotate right
     * and up, delete left and up, edit left and down, copy centred below, wrap to the right,
     * top-scale centred above, and left-scale to the left. The hit-test branch of each position
     * method shifts by half an icon in the same direction to reach the icon's middle.
     */
    private void loadIcons(Resources res) {
        scaleIcon = ResourcesCompat.getDrawable(res, R.drawable.icon_scaling, null);
        if(scaleIcon != null) {
            scaleIcon.setBounds(0, 0, scaleIcon.getIntrinsicWidth(), scaleIcon.getIntrinsicHeight());
        }

        topScaleIcon = ResourcesCompat.getDrawable(res, R.drawable.handle_top_scale, null);
        if(topScaleIcon != null) {
            topScaleIcon.setBounds(-topScaleIcon.getIntrinsicWidth() / 2, -topScaleIcon.getIntrinsicHeight(), topScaleIcon.getIntrinsicWidth() / 2, 0);
        }

        leftScaleIcon = ResourcesCompat.getDrawable(res, R.drawable.handle_left_scale, null);
        if(leftScaleIcon != null) {
            leftScaleIcon.setBounds(-leftScaleIcon.getIntrinsicWidth(), -leftScaleIcon.getIntrinsicHeight() / 2,
                    0, leftScaleIcon.getIntrinsicHeight() / 2);
        }

        rotateIcon = ResourcesCompat.getDrawable(res, R.drawable.icon_rotation, null);
        if(rotateIcon != null) {
            rotateIcon.setBounds(0, -rotateIcon.getIntrinsicHeight(), rotateIcon.getIntrinsicWidth(), 0);
        }

        deleteIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_handle_delete, null);
        if(deleteIcon != null) {
            deleteIcon.setBounds(-deleteIcon.getIntrinsicWidth(), -deleteIcon.getIntrinsicHeight(), 0, 0);
        }

        editIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_edit, null);
        if(editIcon != null) {
            editIcon.setBounds(-editIcon.getIntrinsicWidth(), 0, 0, editIcon.getIntrinsicHeight());
        }

        copyIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_handle_copy, null);
        if(copyIcon != null) {
            copyIcon.setBounds(-copyIcon.getIntrinsicWidth()/2, 0, copyIcon.getIntrinsicWidth()/2, copyIcon.getIntrinsicHeight());
        }

        wrapIcon = ResourcesCompat.getDrawable(res, R.drawable.ic_handle_wrap, null);
        if(wrapIcon != null) {
            wrapIcon.setBounds(0, -wrapIcon.getIntrinsicHeight()/2, wrapIcon.getIntrinsicWidth(), wrapIcon.getIntrinsicHeight()/2);
        }
    }

    /**
     * Draws nothing while disabled. The outline is stroked corner to corner in screen space, and
     * each step reuses the previous endpoint left in startCoords or endCoords, so the order of the
     * TransformPoints calls matters. The canvas is then rotated about the target center by the
     * overlay's rotation. Each icon is drawn at its anchor from the canvas branch of its position
     * method, inside its own save/restore so one translate does not carry over to the next icon.
     */
    @Override
    public void draw(Canvas canvas) {
        if(!enabled) return;
        canvas.save();

        TransformPoints.getTopLeft(target, startCoords);
        TransformPoints.getTopRight(target, endCoords);
        canvas.drawLine(startCoords[0], startCoords[1], endCoords[0], endCoords[1], outlinePaint);

        TransformPoints.getBottomRight(target, startCoords);
        canvas.drawLine(startCoords[0], startCoords[1], endCoords[0], endCoords[1], outlinePaint);

        TransformPoints.getBottomLeft(target, endCoords);
        canvas.drawLine(startCoords[0], startCoords[1], endCoords[0], endCoords[1], outlinePaint);

        TransformPoints.getTopLeft(target, startCoords);
        canvas.drawLine(startCoords[0], startCoords[1], endCoords[0], endCoords[1], outlinePaint);

        TransformPoints.getTargetCenter(target, startCoords);
        canvas.rotate(target.getTransform().getRotation(), startCoords[0], startCoords[1]);

        //draw ROTATE
        canvas.save();
        positionRotateHandle(startCoords, true);
        canvas.translate(startCoords[0], startCoords[1]);
        rotateIcon.draw(canvas);
        canvas.restore();

        //draw SCALE
        canvas.save();
        positionScaleHandle(startCoords, true);
        canvas.translate(startCoords[0], startCoords[1]);
        scaleIcon.draw(canvas);
        canvas.restore();

        //draw DELETE
        canvas.save();
        positionDeleteHandle(startCoords, true);
        canvas.translate(startCoords[0], startCoords[1]);
        deleteIcon.draw(canvas);
        canvas.restore();

        //draw EDIT
        if(target.isRotatable()) {
            canvas.save();
            positionEditHandle(startCoords, true);
            canvas.translate(startCoords[0], startCoords[1]);
            editIcon.draw(canvas);
            canvas.restore();
        }

        //draw COPY
        canvas.save();
        positionCopyHandle(startCoords, true);
        canvas.translate(startCoords[0], startCoords[1]);
        copyIcon.draw(canvas);
        canvas.restore();

        //draw WRAP
        if(isWrappable()) {
            canvas.save();
            positionWrapHandle(startCoords, true);
            canvas.translate(startCoords[0], startCoords[1]);
            wrapIcon.draw(canvas);
            canvas.restore();
        }


        // hideSideHandles hides only the top and left side-scale icons.
        if(!hideSideHandles) {
            //draw SCALE TOP
            canvas.save();
            positionTopHandle(startCoords, true);
            canvas.translate(startCoords[0], startCoords[1]);
            topScaleIcon.draw(canvas);
            canvas.restore();

            //draw SCALE LEFT
            canvas.save();
            positionLeftHandle(startCoords, true);
            canvas.translate(startCoords[0], startCoords[1]);
            leftScaleIcon.draw(canvas);
            canvas.restore();
        }

        // Restores the save made at the start, which undoes the rotation.
        canvas.restore();
    }

    /**
     * Called with appropriate touch point values
     * @param event touch event to handle
     */
    @Override
    public void onTouch(MotionEvent event) {
        if(paused) return;
        active = false;

        ProjectedTransform transform = target.getTransform();

        // Pointer 0 is always read. Pointer 1 is read only when present; otherwise curPoints[1]
        // keeps its last value.
        curPoints[0].set(event.getX(0), event.getY(0));
        if(event.getPointerCount() > 1) {
            curPoints[1].set(event.getX(1), event.getY(1));
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:  {
                onClickIfQuick();
                // activeHandle is null when the finger hits neither a handle nor the overlay, and
                // later moves then do nothing.
                activeHandle = findHandle(curPoints[0].x, curPoints[0].y);
                Logger.debug("handle", "activeGesture="+activeHandle);
                activePointerId = event.getPointerId(0);
                active = activeHandle != null;
                downPoint.set(curPoints[0]);
                pressed = true;

                //action on ACTION DOWN
                if(activeHandle != null && activeHandle.isTransformHandle() && listener != null) {
                    listener.onHandlePressed(target);
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                // Action handles fire only if pressed is still set and the finger lifts over the
                // same handle it pressed, so sliding off a handle cancels the click.
                if(pressed && listener != null && activeHandle != null && activeHandle == findHandle(curPoints[0].x, curPoints[0].y)) {
                    switch (activeHandle) {
                        //action on ACTION UP
                        //DIRECT ACTION
                        case DELETE_ACTION:
                            listener.onDeleteClicked(target);
                            break;
                        case EDIT_ACTION:
                            listener.onEditClicked(target);
                            break;
                        case COPY_ACTION:
                            listener.onCopyClicked(target);
                            break;
                    }
                }

                //release of a transform handle
                if(activeHandle != null && activeHandle.isTransformHandle() && listener != null) {
                    // Pairs with onHandlePressed; both fire only for transform handles.
                    listener.onHandleReleased(target);
                }

                active = false;
                // Clearing scaleInit makes the next proportional scale read the scale signs again.
                scaleInit = false;
                activeHandle = null;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if(activeHandle != null) {
                    switch (activeHandle) {
                        case DRAG: {
                            // dx and dy are the step since the previous event, not the total since
                            // the press, because downPoints is refreshed at the end of each call.
                            float dx = curPoints[0].x - downPoints[0].x;
                            float dy = curPoints[0].y - downPoints[0].y;
                            SnapGuides.snapMove(target, dx, dy);
                            active = true;
                            // Any transform move turns the gesture into a drag, so the later
                            // release cannot count as a click.
                            pressed = false;
                            break;
                        }
                        case WRAP_R: {
                            updateWrapWidth();
                            active = true;
                            pressed = false;
                            break;
                        }
                        case ROTATE: {
                            rotateBy(transform);
                            active = true;
                            pressed = false;
                            break;
                        }
                        case SCALE_PROP: {
                            scaleProportional();
                            active = true;
                            pressed = false;
                            break;
                        }
                        case SCALE_R:
                        case SCALE_T:
                        case SCALE_L:
                        case SCALE_B: {
                            scaleSide(activeHandle);
                            active = true;
                            pressed = false;
                            break;
                        }
                        case PINCH: {
                            // PINCH leaves pressed alone, because it was already cleared when the
                            // second finger landed.
                            pinchZoom();
                            active = true;
                            break;
                        }
                        // Action handles do not move anything. active turns false but the handle
                        // is kept, so the release can still be matched against it.
                        default:
                            active = false;
                    }
                } else {
                    active = false;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                pressed = false;
                // Starts fresh snapping state for the two-finger rotation that may follow.
                rotator.reset();

                // A second finger starts a pinch when either finger is on the overlay or on a
                // handle other than ROTATE. For example, one finger inside the overlay and one in
                // empty space gives PINCH, while two fingers in empty space keep the current
                // handle.
                if(activeHandle!=Handle.PINCH) {
                    Handle h2 = findHandle(curPoints[1].x, curPoints[1].y);
                    Handle h1 = findHandle(curPoints[0].x, curPoints[0].y);
                    boolean b2 = h2!=null && h2!= Handle.ROTATE;
                    boolean b1 = h1!=null && h1!= Handle.ROTATE;
                    if (b2 || b1) {
                        activeHandle = Handle.PINCH;
                    }
                }

                active = activeHandle != null;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:  {
                // Copies the remaining pointers, skipping the one lifting, into both downPoints
                // and curPoints. The next move then starts from where those fingers are now
                // instead of jumping.
                recordPointers(event);

                if(activePointerId == event.getPointerId(event.getActionIndex())) {
                    activeHandle = null;
                }

                // getPointerCount still includes the lifting pointer, so 2 means one finger will
                // remain. A pinch then falls back to DRAG if that finger is inside the overlay;
                // otherwise the gesture ends, which also happens whenever the first finger was the
                // one lifted.
                if(event.getPointerCount() == 2) {
                    if(activeHandle == Handle.PINCH &&
                            findHandle(curPoints[0].x, curPoints[0].y) == Handle.DRAG) {
                        activeHandle = Handle.DRAG;
                    } else {
                        activeHandle = null;
                    }
                } else {
                    // Two or more fingers remain: the gesture stays or becomes a pinch when
                    // findHandle gives DRAG for either of the first two remaining fingers.
                    boolean b1 = findHandle(curPoints[0].x, curPoints[0].y) == Handle.DRAG;
                    boolean b2 = !b1 && findHandle(curPoints[1].x, curPoints[1].y) == Handle.DRAG;
                    if(b1 || b2) {
                        activeHandle = Handle.PINCH;
                    } else {
                        activeHandle = null;
                    }
                }

                active = activeHandle != null;
                break;
            }

            default:
                active = false;
        }

        // Saves this event's positions as the baseline for the next event; every step computed
        // above is relative to the previous event.
        downPoints[0].set(curPoints[0]);
        downPoints[1].set(curPoints[1]);
    }

    /**
     * Maps the previous and current finger positions into the overlay's local space and passes
     * their horizontal difference to resizeBy, so the wrap width follows the finger along the
     * text's own x axis at any rotation. Does nothing for non-text overlays.
     */
    private void updateWrapWidth() {
        if(!(target instanceof TextOverlay)) return;
        ProjectedTransform transform = target.getTransform();
        transform.mapPointToLocal(startPoint, downPoints[0]);
        transform.mapPointToLocal(endPoint, curPoints[0]);
        float dx = endPoint.x - startPoint.x;
        ((TextOverlay)target).resizeBy(dx);
    }

    /**
     * Turns finger motion around the pivot into an angle. The pivot is mapped to screen space,
     * atan2 gives the finger's angle about it before and after the step, and the difference in
     * degrees goes to the snapper. For example, with the pivot at (0,0) and the finger moving from
     * (10,0) to (0,10), atan2 gives 0 then π/2, so diffAngle is 90.
     */
    private void rotateBy(ProjectedTransform transform) {
        startCoords[0] = target.getTransform().getPivotX();
        startCoords[1] = target.getTransform().getPivotY();
        transform.getWorldMatrix().mapPoints(startCoords);
        double aPre = Math.atan2(downPoints[0].y - startCoords[1], downPoints[0].x - startCoords[0]);
        double aCur = Math.atan2(curPoints[0].y - startCoords[1], curPoints[0].x - startCoords[0]);
        float diffAngle = (float) Math.toDegrees(aCur - aPre);

        rotator.update(transform.getRotation(), diffAngle, rotateListener);
    }

    /**
     * Fills at most two slots and skips the pointer at getActionIndex. With three fingers down and
     * the middle one lifting, the slots get pointers 0 and 2.
     */
    private void recordPointers(MotionEvent event) {
        int index = 0;
        for (int i = 0; i < event.getPointerCount() && index < 2; i++) {
            if (i != event.getActionIndex()) {
                downPoints[index].set(event.getX(i), event.getY(i));
                curPoints[index].set(downPoints[index]);
                index++;
            }
        }
    }

    /**
     * Scales one axis from a side-handle step measured in local space. The step counts twice in
     * the factor, so the size changes as if both opposite sides moved by it: a width of 100 and dx
     * of 5 give (10+100)/100 = 1.1. Left and top measure the step in the opposite direction, so
     * dragging any side outward gives a factor above 1.
     */
    private void scaleSide(Handle handle) {
        ProjectedTransform transform = target.getTransform();
        transform.mapPointToLocal(startPoint, downPoints[0]);
        transform.mapPointToLocal(endPoint, curPoints[0]);
        switch (handle) {
            case SCALE_R: {
                float dx = endPoint.x - startPoint.x;
                float scaleX = (dx * 2 + target.getWidth()) / target.getWidth();
                transform.scaleXBy(scaleX);
                break;
            }
            case SCALE_T: {
                float dy = startPoint.y - endPoint.y;
                float scaleY = (dy * 2 + target.getHeight()) / target.getHeight();
                transform.scaleYBy(scaleY);
                break;
            }
            case SCALE_L: {
                float dx = startPoint.x - endPoint.x;
                float scaleX = (dx * 2 + target.getWidth()) / target.getWidth();
                transform.scaleXBy(scaleX);
                break;
            }
            case SCALE_B: {
                float dy = endPoint.y - startPoint.y;
                float scaleY = (dy * 2 + target.getHeight()) / target.getHeight();
                transform.scaleYBy(scaleY);
                break;
            }
        }
    }

    private void scaleProportional() {
        // startCoords becomes the local center and endCoords the local corner that holds the scale
        // handle, picked by the same sign rules as positionScaleHandle. Both points are then
        // mapped to screen space in place.
        ProjectedTransform transform = target.getTransform();

        //pivot
        startCoords[0] =  target.getWidth()/2f;
        startCoords[1] = target.getHeight()/2f;

        // The signs are read only on the first move of the drag; later moves reuse them.
        if(!scaleInit) {
            flipX = GeometryUtil.sign(transform.getScaleX());
            flipY = GeometryUtil.sign(transform.getScaleY());
        }

        //find opposite corner
        if (flipX > 0 && flipY > 0) {
            endCoords[0] = target.getWidth();
            endCoords[1] = target.getHeight();
        } else if (flipX > 0 && flipY < 0) {
            endCoords[0] = target.getWidth();
            endCoords[1] = 0;
        } else if (flipX < 0 && flipY > 0) {
            endCoords[0] = 0;
            endCoords[1] = target.getHeight();
        } else if (flipX < 0 && flipY < 0) {
            endCoords[0] = 0;
            endCoords[1] = 0;
        }

        transform.getWorldMatrix().mapPoints(startCoords);
        transform.getWorldMatrix().mapPoints(endCoords);

        // pre is the direction of the finger step and post the direction of the center-to-corner
        // diagonal. da, their difference, is passed to Math.cos, which reads it as radians.
        float pre = GeometryUtil.angle(downPoints[0], curPoints[0]);
        float post = GeometryUtil.angle(startCoords[0], startCoords[1], endCoords[0], endCoords[1]);

        float da = Math.abs(pre - post);
        float dist = GeometryUtil.distance(downPoints[0], curPoints[0]);

        // Cubing the cosine keeps its sign, so stepping toward the center shrinks the overlay and
        // stepping away grows it. It also weakens steps that run across the diagonal: at da = 60
        // degrees, cos is 0.5 and only 1/8 of the step counts.
        float cosTan = (float) Math.cos(da);
        float actualDist = dist * cosTan * cosTan * cosTan;
        float sDist = GeometryUtil.distance(startCoords[0], startCoords[1], endCoords[0], endCoords[1]);
        // For example, a 10-pixel step straight along a 100-pixel diagonal gives (10+100)/100 =
        // 1.1, and the same step back toward the center gives 0.9.
        float amount = ((actualDist + sDist) / sDist);

        transform.scaleXBy(amount);
        transform.scaleYBy(amount);

        scaleInit = true;
    }

    /**
     * Applies one pinch step: it scales by the ratio of finger distances, moves by the shift of
     * the fingers' midpoint, and rotates by the turn of the line joining them. A d1 of 0 is
     * replaced by 1 so the ratio stays finite. For example, fingers moving from 100 apart to 110
     * apart give a factor of 1.1.
     */
    private void pinchZoom() {
        ProjectedTransform transform = target.getTransform();

        float d1 = GeometryUtil.distance(downPoints[0], downPoints[1]);
        float d2 = GeometryUtil.distance(curPoints[0], curPoints[1]);

        startPoint.set((downPoints[0].x+downPoints[1].x)/2f, (downPoints[0].y+downPoints[1].y)/2f);
        endPoint.set((curPoints[0].x+curPoints[1].x)/2f, (curPoints[0].y+curPoints[1].y)/2f);

        float amount = d2 / (d1==0 ? 1 : d1);
        transform.scaleXBy(amount);
        transform.scaleYBy(amount);
        // The overlay follows the shift of the fingers' midpoint.
        transform.translateX(endPoint.x - startPoint.x);
        transform.translateY(endPoint.y - startPoint.y);


        tempMatrix.setScale(amount, amount, startPoint.x, startPoint.y);
        startCoords[0] = transform.getPivotX();
        startCoords[1] = transform.getPivotY();
        tempMatrix.mapPoints(endCoords, startCoords);

        // Angle of the line from finger 1 to finger 0 before and after the step; its change in
        // degrees goes through the snapper, as in a one-finger rotate.
        double aPre = Math.atan2(downPoints[0].y - downPoints[1].y, downPoints[0].x - downPoints[1].x);
        double aCur = Math.atan2(curPoints[0].y - curPoints[1].y, curPoints[0].x - curPoints[1].x);
        float diffAngle = (float) Math.toDegrees(aCur - aPre);

        rotator.update(transform.getRotation(), diffAngle, rotateListener);
    }


    /**
     * Detects finger press on handle
     * @param x touch x coordinate
     * @param y touch y coordinate
     * @return identified handle if any
     */
    public Handle findHandle( float x, float y) {
        // Radii are squared once so each test can compare squared distances without a square root.
        // Tests run in a fixed order and the first hit wins, so where touch areas overlap the
        // earlier one takes the touch. Wrap, proportional scale, left and top beat the interior,
        // and the interior beats rotate, delete, edit and copy.
        float scaleTouchRadius2 = scaleTouchRadius * scaleTouchRadius;
        float propTouchRadius2 = propTouchRadius * propTouchRadius;
        float rotateTouchRadius2 = rotateTouchRadius * rotateTouchRadius;
        float wrapTouchRadius2 = wrapTouchRadius * wrapTouchRadius;
        float handleTouchSize2 = handleTouchSize * handleTouchSize;

        boolean contains = target.containsPoint(x, y);

        float scaledWidth = target.getScaledWidth();
        float scaledHeight = target.getScaledHeight();

        //for size smaller than min, check DRAG and ZOOM first
        if (scaledWidth < minSize || scaledHeight < minSize) {
            // Small overlay: the interior and the proportional corner come first, with
            // propTouchRadius. On a miss, the full order below still runs.
            if(contains) {
                return Handle.DRAG;
            }

            //prop scale
            positionScaleHandle(startCoords, false);
            if (GeometryUtil.squaredDistance(startCoords[0], startCoords[1], x, y) <= propTouchRadius2) {
                return Handle.SCALE_PROP;
            }
        }

        //check only drag if not enabled
        if(!enabled) {
            // A disabled handler offers only dragging; draw shows no handles in that state either.
            if(contains) {
                return Handle.DRAG;
            } else {
                return null;
            }
        }


        if(isWrappable()) {
            //check wrap hit
            positionWrapHandle(startCoords, false);
            if (GeometryUtil.squaredDistance(startCoords[0], startCoords[1], x, y) <= handleTouchSize2) {
                return Handle.WRAP_R;
            }
        }

        //check scale hit
        positionScaleHandle(startCoords, false);
        if (GeometryUtil.squaredDistance(startCoords[0], startCoords[1], x, y) <= scaleTouchRadius2) {
            return Handle.SCALE_PROP;
        }

        //check left scale hit
        positionLeftHandle(startCoords, false);
        if (GeometryUtil.squaredDistance(startCoords[0], startCoords[1], x, y) <= handleTouchSize2) {
            return Handle.SCALE_L;
        }

        //check top scale hit
        positionTopHandle(startCoords, false);
        if (GeometryUtil.squaredDistance(startCoords[0], startCoords[1], x, y) <= handleTouchSize2) {
            return Handle.SCALE_T;
        }

        if(contains) {
            return Handle.DRAG;
        }

        //check rotate hit
        positionRotateHandle(startCoords, false);
        if (GeometryUtil.squaredDistance(startCoords[0], startCoords[1], x, y) <= rotateTouchRadius2) {
            return Handle.ROTATE;
        }

        //check delete hit
        positionDeleteHandle(startCoords, false);
        if (GeometryUtil.squaredDistance(startCoords[0], startCoords[1], x, y) <= handleTouchSize2) {
            return Handle.DELETE_ACTION;
        }

        //check edit hit
        positionEditHandle(startCoords, false);
        // The edit anchor is always computed, but it counts only for rotatable overlays, as in
        // draw.
        if (target.isRotatable() && GeometryUtil.squaredDistance(startCoords[0], startCoords[1], x, y) <= handleTouchSize2) {
            return Handle.EDIT_ACTION;
        }

        //check copy hit
        positionCopyHandle(startCoords, false);
        if (GeometryUtil.squaredDistance(startCoords[0], startCoords[1], x, y) <= handleTouchSize2) {
            return Handle.COPY_ACTION;
        }

        // null means the touch missed the overlay and every handle.
        return null;
    }

    /**
     * Puts the scale handle's anchor in store. The local corner is chosen by the scale signs so
     * the handle stays at the same visual corner when the overlay is mirrored: normally it is
     * (width, height), but with a negative x scale local x = 0 is used. With canvas=true the
     * corner goes to getUnrotatedCenter for drawing on draw's rotated canvas. With canvas=false it
     * becomes a screen hit point at the icon's middle: the rotation about the center is taken out,
     * half the icon size is added along screen axes, and the rotation is put back.
     */
    private void positionScaleHandle(float[] store, boolean canvas) {
        ProjectedTransform transform = target.getTransform();

        float flipX = GeometryUtil.sign(transform.getScaleX());
        float flipY = GeometryUtil.sign(transform.getScaleY());

        //find opposite corner
        if (flipX > 0 && flipY > 0) {
            store[0] = target.getWidth();
            store[1] = target.getHeight();
        } else if (flipX > 0 && flipY < 0) {
            store[0] = target.getWidth();
            store[1] = 0;
        } else if (flipX < 0 && flipY > 0) {
            store[0] = 0;
            store[1] = target.getHeight();
        } else if (flipX < 0 && flipY < 0) {
            store[0] = 0;
            store[1] = 0;
        }

        if(canvas) {
            TransformPoints.getUnrotatedCenter(target, store);
        } else {
            TransformPoints.getTargetCenter(target, center);
            Matrix matrix = transform.getWorldMatrix();
            matrix.postRotate(-transform.getRotation(), center[0], center[1]);
            matrix.mapPoints(store);
            store[0] += scaleIconSize.x / 2f;
            store[1] += scaleIconSize.y / 2f;
            tempMatrix.setRotate(transform.getRotation(), center[0], center[1]);
            tempMatrix.mapPoints(store);
        }
    }

    /**
     * Same scheme as positionScaleHandle, but for the top-right corner. The hit point moves half
     * an icon right and up, because the rotate icon extends to the right of and above its anchor.
     */
    private void positionRotateHandle(float[] store, boolean canvas) {
        ProjectedTransform transform = target.getTransform();

        float flipX = GeometryUtil.sign(transform.getScaleX());
        float flipY = GeometryUtil.sign(transform.getScaleY());

        //find top-right corner
        if (flipX > 0 && flipY > 0) {
            store[0] = target.getWidth();
            store[1] = 0;
        } else if (flipX > 0 && flipY < 0) {
            store[0] = target.getWidth();
            store[1] = target.getHeight();
        } else if (flipX < 0 && flipY > 0) {
            store[0] = 0;
            store[1] = 0;
        } else if (flipX < 0 && flipY < 0) {
            store[0] = 0;
            store[1] = target.getHeight();
        }

        if(canvas) {
            TransformPoints.getUnrotatedCenter(target, store);
        } else {
            TransformPoints.getTargetCenter(target, center);
            Matrix matrix = transform.getWorldMatrix();
            matrix.postRotate(-transform.getRotation(), center[0], center[1]);
            matrix.mapPoints(store);
            store[0] += rotateIconSize.x / 2f;
            store[1] += -rotateIconSize.y / 2f;
            tempMatrix.setRotate(transform.getRotation(), center[0], center[1]);
            tempMatrix.mapPoints(store);
        }
    }

    /**
     * Same scheme for the top-left corner. The hit point moves half an icon left and up, matching
     * the delete icon's bounds.
     */
    private void positionDeleteHandle(float[] store, boolean canvas) {
        ProjectedTransform transform = target.getTransform();

        float flipX = GeometryUtil.sign(transform.getScaleX());
        float flipY = GeometryUtil.sign(transform.getScaleY());

        //find top-left corner
        if (flipX > 0 && flipY > 0) {
            store[0] = 0;
            store[1] = 0;
        } else if (flipX > 0 && flipY < 0) {
            store[0] = 0;
            store[1] = target.getHeight();
        } else if (flipX < 0 && flipY > 0) {
            store[0] = target.getWidth();
            store[1] = 0;
        } else if (flipX < 0 && flipY < 0) {
            store[0] = target.getWidth();
            store[1] = target.getHeight();
        }


        if(canvas) {
            TransformPoints.getUnrotatedCenter(target, store);
        } else {
            TransformPoints.getTargetCenter(target, center);
            Matrix matrix = transform.getWorldMatrix();
            matrix.postRotate(-transform.getRotation(), center[0], center[1]);
            matrix.mapPoints(store);
            store[0] += -deleteIconSize.x/2f;
            store[1] += -deleteIconSize.y/2f;
            tempMatrix.setRotate(transform.getRotation(), center[0], center[1]);
            tempMatrix.mapPoints(store);
        }
    }

    /**
     * Same scheme for the bottom-left corner. The hit point moves half an icon left and down,
     * matching the edit icon's bounds.
     */
    private void positionEditHandle(float[] store, boolean canvas) {
        ProjectedTransform transform = target.getTransform();

        float flipX = GeometryUtil.sign(transform.getScaleX());
        float flipY = GeometryUtil.sign(transform.getScaleY());

        //find bottom left corner
        if (flipX > 0 && flipY > 0) {
            store[0] = 0;
            store[1] = target.getHeight();
        } else if (flipX > 0 && flipY < 0) {
            store[0] = 0;
            store[1] = 0;
        } else if (flipX < 0 && flipY > 0) {
            store[0] = target.getWidth();
            store[1] = target.getHeight();
        } else if (flipX < 0 && flipY < 0) {
            store[0] = target.getWidth();
            store[1] = 0;
        }

        if(canvas) {
            TransformPoints.getUnrotatedCenter(target, store);
        } else {
            TransformPoints.getTargetCenter(target, center);
            Matrix matrix = transform.getWorldMatrix();
            matrix.postRotate(-transform.getRotation(), center[0], center[1]);
            matrix.mapPoints(store);
            store[0] += -editIconSize.x / 2f;
            store[1] += editIconSize.y/2f;
            tempMatrix.setRotate(transform.getRotation(), center[0], center[1]);
            tempMatrix.mapPoints(store);
        }
    }

    /**
     * Anchor at the bottom middle; only the y sign matters here. With a negative y scale, the
     * anchor moves from the local bottom edge by copyIconSize.y divided by the scaled height. The
     * hit point lies half an icon below the anchor.
     */
    private void positionCopyHandle(float[] store, boolean canvas) {
        ProjectedTransform transform = target.getTransform();

        float flipY = GeometryUtil.sign(transform.getScaleY());

        //find bottom mid
        store[0] = target.getWidth()/2f;
        if (flipY > 0) {
            store[1] = target.getHeight();
        } else  {
            float relH = copyIconSize.y / transform.getScaledHeight();
            store[1] = target.getHeight() - relH;
        }


        if(canvas) {
            TransformPoints.getUnrotatedCenter(target, store);
        } else {
            TransformPoints.getTargetCenter(target, center);
            Matrix matrix = transform.getWorldMatrix();
            matrix.postRotate(-transform.getRotation(), center[0], center[1]);
            matrix.mapPoints(store);
            store[1] += copyIconSize.y/2f;
            tempMatrix.setRotate(transform.getRotation(), center[0], center[1]);
            tempMatrix.mapPoints(store);
        }
    }

    /**
     * Anchor at the right middle; only the x sign matters here. With a negative x scale, it moves
     * in from the local right edge by wrapIconSize.x divided by the scaled width. The hit point
     * lies half an icon to the right.
     */
    private void positionWrapHandle(float[] store, boolean canvas) {
        ProjectedTransform transform = target.getTransform();

        float flipX = GeometryUtil.sign(transform.getScaleX());

        //find right mid
        store[1] = target.getHeight()/2f;
        if (flipX > 0) {
            store[0] = target.getWidth();
        } else  {
            float relW = wrapIconSize.x / transform.getScaledWidth();
            store[0] = target.getWidth() - relW;
        }


        if(canvas) {
            TransformPoints.getUnrotatedCenter(target, store);
        } else {
            TransformPoints.getTargetCenter(target, center);
            Matrix matrix = transform.getWorldMatrix();
            matrix.postRotate(-transform.getRotation(), center[0], center[1]);
            matrix.mapPoints(store);
            store[0] += wrapIconSize.x/2f;
            tempMatrix.setRotate(transform.getRotation(), center[0], center[1]);
            tempMatrix.mapPoints(store);
        }
    }

    /**
     * Anchor at the top middle. With a negative y scale, local y becomes topIconSize.y divided by
     * the scaled height instead of 0. The hit point lies half an icon above.
     */
    private void positionTopHandle(float[] store, boolean canvas) {
        ProjectedTransform transform = target.getTransform();

        float flipY = GeometryUtil.sign(transform.getScaleY());

        //find top mid
        store[0] = target.getWidth()/2f;
        if (flipY > 0) {
            store[1] = 0;
        } else  {
            store[1] = topIconSize.y / transform.getScaledHeight();
        }


        if(canvas) {
            TransformPoints.getUnrotatedCenter(target, store);
        } else {
            TransformPoints.getTargetCenter(target, center);
            Matrix matrix = transform.getWorldMatrix();
            matrix.postRotate(-transform.getRotation(), center[0], center[1]);
            matrix.mapPoints(store);
            store[1] -= topIconSize.y/2f;
            tempMatrix.setRotate(transform.getRotation(), center[0], center[1]);
            tempMatrix.mapPoints(store);
        }
    }

    /**
     * Anchor at the left middle. With a negative x scale, local x becomes leftIconSize.x divided
     * by the scaled width instead of 0. The hit point lies half an icon to the left.
     */
    private void positionLeftHandle(float[] store, boolean canvas) {
        ProjectedTransform transform = target.getTransform();

        float flipX = GeometryUtil.sign(transform.getScaleX());

        //find left mid
        store[1] = target.getHeight()/2f;
        if (flipX > 0) {
            store[0] = 0;
        } else  {
            store[0] = leftIconSize.x / transform.getScaledWidth();
        }


        if(canvas) {
            TransformPoints.getUnrotatedCenter(target, store);
        } else {
            TransformPoints.getTargetCenter(target, center);
            Matrix matrix = transform.getWorldMatrix();
            matrix.postRotate(-transform.getRotation(), center[0], center[1]);
            matrix.mapPoints(store);
            store[0] -= leftIconSize.x/2f;
            tempMatrix.setRotate(transform.getRotation(), center[0], center[1]);
            tempMatrix.mapPoints(store);
        }
    }


    /**
     * Both draw and findHandle use this check, so the wrap icon and its touch area appear and
     * disappear together.
     */
    private boolean isWrappable() {
        return target instanceof TextOverlay && !((TextOverlay)target).isPathMode();
    }
}
