package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.content.res.AppCompatResources;

import com.solsavex.addtext.AddTextApplication;
import com.solsavex.addtext.overlay.AbstractOverlayProjData;
import com.solsavex.addtext.overlay.BitmapOverlayProjData;
import com.solsavex.addtext.overlay.OverlayType;
import com.solsavex.addtext.overlay.VectorDrawableOverlayProjData;

import java.io.IOException;
import java.util.UUID;

/**
 * A photo or sticker overlay. A photo draws a bitmap kept in a file of the project's overlay
 * directory; a sticker draws a (vector) drawable resource at its intrinsic size. Both are drawn
 * with the overlay's alpha and blend mode.
 */
public class BitmapOverlay extends OverlayItem {

    private FileBackedBitmap image;
    private int drawableResId;
    private Drawable drawable;
    private EditorTool selectedTool = EditorTool.POSITION;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BitmapOverlay(Bitmap bitmap, ProjectedTransform transform) {
        this(createImage(bitmap), transform);
    }

    public BitmapOverlay(int drawableResId, ProjectedTransform transform) {
        super(OverlayType.VECTOR, transform);
        this.drawableResId = drawableResId;
    }

    private BitmapOverlay(FileBackedBitmap image, ProjectedTransform transform) {
        super(OverlayType.BITMAP, transform);
        this.image = image;
    }

    /**
     * The drawable id is read by CREATOR before the rest, since it decides the overlay type.
     */
    private BitmapOverlay(int drawableResId, Parcel in) {
        super(drawableResId != 0 ? OverlayType.VECTOR : OverlayType.BITMAP, in);
        this.drawableResId = drawableResId;
        this.image = in.readParcelable(FileBackedBitmap.class.getClassLoader());
        String tool = in.readString();
        if (tool != null)
            this.selectedTool = EditorTool.valueOf(tool);
    }

    private static FileBackedBitmap createImage(Bitmap bitmap) {
        return FileBackedBitmap.create(bitmap, CachePaths.getOverlayDir() + UUID.randomUUID());
    }

    public boolean isSticker() {
        return drawableResId != 0;
    }

    /**
     * True for a landscape (or square) overlay.
     */
    public boolean isFitWidth() {
        return getWidth() >= getHeight();
    }

    public FileBackedBitmap getImage() {
        return image;
    }

    /**
     * Replaces the photo with a new bitmap, saved to a new file so the old one stays for undo.
     */
    public void setBitmap(Bitmap bitmap) {
        this.image = createImage(bitmap);
        notifyUpdate();
    }

    /**
     * Reloads the photo from a file written earlier by setBitmap (undo and redo of a bitmap
     * change).
     */
    public void restore(String path) {
        try {
            this.image = FileBackedBitmap.load(path);
        } catch (IOException e) {
            ExceptionLogger.logException("BitmapOverlay.restore()", e);
        }
        notifyUpdate();
    }

    public EditorTool getSelectedTool() {
        return selectedTool;
    }

    public void setSelectedTool(EditorTool selectedTool) {
        this.selectedTool = selectedTool;
    }

    private Drawable getDrawable() {
        if (drawable == null && drawableResId != 0)
            drawable = AppCompatResources.getDrawable(AddTextApplication.getInstance(), drawableResId);
        return drawable;
    }

    @Override
    public float getWidth() {
        if (isSticker()) {
            Drawable d = getDrawable();
            return d != null ? d.getIntrinsicWidth() : 0;
        }
        return image != null ? image.getWidth() : 0;
    }

    @Override
    public float getHeight() {
        if (isSticker()) {
            Drawable d = getDrawable();
            return d != null ? d.getIntrinsicHeight() : 0;
        }
        return image != null ? image.getHeight() : 0;
    }

    @Override
    public void drawBody(Canvas canvas) {
        paint.setAlpha(getAlpha());
        paint.setXfermode(BlendModes.getXfermode(blendMode));
        if (isSticker()) {
            Drawable d = getDrawable();
            if (d == null)
                return;
            // The drawable has no blend mode of its own, so it is drawn into a layer that is
            // composited with the overlay's paint.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            canvas.saveLayer(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight(), paint);
            d.draw(canvas);
            canvas.restore();
        } else {
            Bitmap bitmap = image != null ? image.getBitmap() : null;
            if (bitmap != null)
                canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    public OverlayItem duplicate() {
        // The image file is shared: a later setBitmap on either overlay writes a new file.
        BitmapOverlay copy = isSticker()
                ? new BitmapOverlay(drawableResId, (ProjectedTransform) null)
                : new BitmapOverlay(image, null);
        copyTo(copy);
        copy.selectedTool = selectedTool;
        return copy;
    }

    @Override
    public AbstractOverlayProjData toProjData() {
        BitmapOverlayProjData result;
        if (isSticker()) {
            VectorDrawableOverlayProjData vector = new VectorDrawableOverlayProjData();
            vector.d = AddTextApplication.getInstance().getResources().getResourceName(drawableResId);
            result = vector;
        } else {
            result = new BitmapOverlayProjData();
            result.p = image.getFilePath();
        }
        saveTo(result);
        return result;
    }

    /**
     * Null when the sticker's drawable or the photo's file no longer exists.
     */
    public static BitmapOverlay fromProjData(AbstractOverlayProjData projData) {
        BitmapOverlay result;
        if (projData instanceof VectorDrawableOverlayProjData) {
            Context context = AddTextApplication.getInstance();
            int resId = context.getResources().getIdentifier(((VectorDrawableOverlayProjData) projData).d, null, null);
            if (resId == 0)
                return null;
            result = new BitmapOverlay(resId, (ProjectedTransform) null);
        } else {
            FileBackedBitmap image;
            try {
                image = FileBackedBitmap.load(((BitmapOverlayProjData) projData).p);
            } catch (IOException e) {
                ExceptionLogger.logException("BitmapOverlay.fromProjData()", e);
                return null;
            }
            if (image.getBitmap() == null)
                return null;
            result = new BitmapOverlay(image, null);
        }
        result.loadFrom(projData);
        return result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(drawableResId);
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(image, flags);
        parcel.writeString(selectedTool != null ? selectedTool.name() : null);
    }

    public static final Parcelable.Creator<BitmapOverlay> CREATOR = new Parcelable.Creator<BitmapOverlay>() {
        @Override
        public BitmapOverlay createFromParcel(Parcel in) {
            return new BitmapOverlay(in.readInt(), in);
        }

        @Override
        public BitmapOverlay[] newArray(int size) {
            return new BitmapOverlay[size];
        }
    };
}
