/*
 * Paints freehand strokes into a mask owned by a MaskSession. Touch points are mapped from screen
 * space into mask-bitmap pixels and joined into a smoothed Path. On each drag the whole path is
 * redrawn onto the session's overlay canvas, and the session composites it over the mask. On
 * release, the stroke's padded bounds are committed to history. Only size, opacity, hardness and
 * mode survive a parcel, so attach must run again before any drawing.
 */
package unnamed;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;

import com.solsavex.addtext.AddTextApplication;

public class BrushTool extends MaskTool implements Parcelable
{
	public static final Parcelable.Creator<BrushTool> CREATOR = new Parcelable.Creator<BrushTool>() {
		@Override
		public BrushTool createFromParcel(Parcel in) {
			return new BrushTool(in);
		}

		@Override
		public BrushTool[] newArray(int size) {
			return new BrushTool[size];
		}
	};

	public enum BrushMode {DRAW, ERASE}
	private MaskSession document;
	private float size;
	private float opacity;
	private float hardness;
	private Paint strokePaint;
	private Paint fillPaint;
	private float minBrushSize;
	private float maxBrushSize;
    private BrushMode mode;
	private RectF bounds;
	private boolean cursorVisible;
    private Path path;
    private float lastX, lastY;
	private PointF point;

	public BrushTool(MaskSession document) {
		attach(document);
		mode = BrushMode.ERASE;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them. The paints, path and document
	 * stay null until attach is called.
	 */
	protected BrushTool(Parcel in) {
		size = in.readFloat();
		opacity = in.readFloat();
		hardness = in.readFloat();
		mode = (BrushMode) in.readSerializable();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(size);
		dest.writeFloat(opacity);
		dest.writeFloat(hardness);
		dest.writeSerializable(mode);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds every transient object and sets the brush width limits to 1 and 100 dp converted to
	 * pixels for the display density. It does not call applyPaint, so the paints have no width or
	 * alpha until refreshPaint or a setter runs.
	 */
	public void attach(MaskSession document) {
		this.document = document;

		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setAntiAlias(true);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.WHITE);

        path = new Path();
		point = new PointF();
		bounds = new RectF();

		minBrushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, AddTextApplication.getInstance().getResources().getDisplayMetrics());
		maxBrushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, AddTextApplication.getInstance().getResources().getDisplayMetrics());
	}

	public void refreshPaint() {
		applyPaint(true);
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
		applyPaint(true);
	}

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
        // Opacity only changes alpha, so the blur filters built by the last full update are kept.
        applyPaint(false);
    }


	public float getHardness() {
		return hardness;
	}

	public void setHardness(float hardness) {
		this.hardness = hardness;
		applyPaint(true);
	}

	/**
	 * Does nothing until the session has a mask bitmap. The size setting becomes screen pixels
	 * between minBrushSize and maxBrushSize, then is multiplied by scale to get bitmap pixels. For
	 * example, a 512 px mask shown 1024 px wide gives scale 0.5, so a 40 px brush strokes 20 px.
	 * Opacity 1 gives alpha 255, and 0.5 gives 127 after truncation.
	 */
	private void applyPaint(boolean applyBlur) {

		if (document.getMaskBitmap() != null) {
			float scale = (float) document.getMaskBitmap().getWidth() / document.getBounds().width();

			float size = MathUtils.lerp(this.minBrushSize, this.maxBrushSize, this.size);
			float strokeWidth = scale * size;

			int alpha = (int) (255 * opacity);

			strokePaint.setStrokeWidth(strokeWidth);
			strokePaint.setAlpha(alpha);

			if (applyBlur) {
				// Softer brushes blur more. Hardness 0.5 with a 20 px stroke gives radius 10,
				// hardness 1 gives 0 and drops the filter, and the radius is capped at 128.
				float radius = Math.min((1f - hardness) * strokeWidth, 128f);

				if (hardness < 1 && radius > 0) {
					strokePaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER));
				} else {
					strokePaint.setMaskFilter(null);
				}
			}

			fillPaint.setAlpha(alpha);

			if (applyBlur) {
				// The cursor is drawn on screen, so its blur uses half the unscaled size, which
				// matches the circle radius drawn in draw.
				float radius = Math.min((1f - hardness) * size / 2f, 128f);

				if (hardness < 1 && radius > 0) {
					fillPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER));
				} else {
					fillPaint.setMaskFilter(null);
				}
			}
		}
	}

	public BrushMode getMode() {
		return mode;
	}

	public void setMode(BrushMode mode) {
		this.mode = mode;
	}

	public void setCursorVisible(boolean visible) {
		cursorVisible = visible;
	}

	public void clearPath() {
		path.rewind();
	}

	public boolean hasPath() {
		return !path.isEmpty();
	}

	@Override
	public void draw(Canvas canvas) {
		if (cursorVisible) {
			// The circle's diameter is the brush width in screen pixels, centred on the canvas
			// rather than on a touch point.
			float size = MathUtils.lerp(this.minBrushSize, this.maxBrushSize, this.size);

			canvas.drawCircle(
					canvas.getWidth() / 2f,
					canvas.getHeight() / 2f,
					size / 2f,
					fillPaint
			);
		}
	}

	@Override
	public void onPress(float x, float y) {
		point.set(x, y);
		mapToBitmap(point);
		// Starts a new subpath at the mapped point; nothing is drawn until a drag arrives.
		path.moveTo(point.x, point.y);
		lastX = point.x;
		lastY = point.y;
	}

	@Override
	public void onTap(float x, float y) {

	}

	@Override
	public void onDrag(float x, float y) {
        point.set(x, y);
		mapToBitmap(point);

		// A path holding only the moveTo counts as empty, so the first segment is a straight line
		// to the midpoint. Later segments are quadratic curves that use the previous point as
		// control and the next midpoint as end. Pressing at (0,0), then dragging to (10,0) and
		// (10,10), gives lineTo(5,0) then quadTo(10,0, 10,5).
		if (path.isEmpty()) {
			path.lineTo((point.x + lastX) / 2, (point.y + lastY) / 2);
		} else {
			path.quadTo(lastX, lastY, (point.x + lastX) / 2, (point.y + lastY) / 2);
		}

		lastX = point.x;
		lastY = point.y;
        drawStroke();
	}

	@Override
	public void onHistoricalDrag(float x, float y) {
	}

	@Override
	public void onRelease(float x, float y) {
		path.computeBounds(bounds, true);

		float strokeWidth = strokePaint.getStrokeWidth();
		// Path bounds cover only the geometry, so they are widened by a full stroke width on each
		// side to take in the stroke's thickness, then rounded outward to whole pixels.
		bounds.inset(-strokeWidth, -strokeWidth);

		Rect rect = new Rect();
		bounds.roundOut(rect);

		// commitRegion records this region of the session's base bitmap, which still holds the
		// pixels from before this stroke.
		if (rect.width() > 0 && rect.height() > 0) {
			document.commitRegion(rect, mode == BrushMode.DRAW ? "brush" : "eraser");
		}

		// Rewinding empties the path for the next stroke while keeping its internal storage.
		path.rewind();
	}

	/**
	 * Clears the overlay and redraws the full path each time, so overlapping parts of one stroke
	 * never build up alpha. renderComposite then merges the overlay and base into the mask.
	 */
	public void drawStroke() {
		Canvas canvas = document.getOverlayCanvas();

		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawPath(path, strokePaint);

		document.renderComposite();
	}

	/**
	 * Converts a screen point to mask-bitmap pixels in place and needs a mask bitmap to be set.
	 * With bounds left 100, width 1024 and a 512 px mask, screen x 612 becomes (612 - 100) * 0.5 =
	 * 256.
	 */
	private void mapToBitmap(PointF p) {
		RectF bounds = document.getBounds();
		float scale = (float) document.getMaskBitmap().getWidth() / bounds.width();

		p.x = (p.x - bounds.left) * scale;
		p.y = (p.y - bounds.top) * scale;
	}

}
