package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Build;

public class BitmapUtils
{
    /** Decodes bitmap from specified filepath scaled to fit within maxWidth,maxHeight. Can be null. */
    public static Bitmap decodeSampledBitmap(String filepath, int maxWidth, int maxHeight)
    {
        return decodeSampledBitmap(filepath, maxWidth, maxHeight, null);
    }

    /** Decodes bitmap from specified filepath scaled to fit within maxWidth,maxHeight. Can be null. */
    public static Bitmap decodeSampledBitmap(String filepath, int maxWidth, int maxHeight, ReusableBitmapProvider bitmapPool)
    {
        // A null path returns null without touching the file.
        if (filepath == null)
        {
            return null;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. For an
        // unreadable file the final decode also returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);

        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        // Calculate inSampleSize
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, maxWidth, maxHeight);

        if (bitmapPool != null)
        {
            // The bitmap pool is consulted only after inSampleSize is set, because whether a
            // bitmap can be reused depends on the sampled size.
            applyBitmapPool(bitmapPool, options);
        }

        // Must be reset, or the decode below would again return only bounds.
        options.inJustDecodeBounds = false;

        Logger.debug("BitmapUtils", "BitmapUtils.decodeSampledBitmap() path=" + filepath + " origWidth=" + originalWidth + " origHeight=" + originalHeight + " inSampleSize=" + options.inSampleSize);

        return decodeWithRotation(filepath, options);
    }

    /**
     * Returns a power of 2 that keeps both halved dimensions above the maximum. Example: 4000x3000
     * with a 1000x1000 maximum gives 2, since 2000/2 is not greater than 1000. The image is then
     * decoded at 2000x1500.
     */
    private static int calculateInSampleSize(final BitmapFactory.Options options, final int maxWidth, final int maxHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > maxHeight && (halfWidth / inSampleSize) > maxWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    /** Modifies options to use an already allocated bitmap. */
    private static void applyBitmapPool(ReusableBitmapProvider bitmapProvider, BitmapFactory.Options options)
    {
        if (bitmapProvider != null)
        {
            // inBitmap only works with a mutable decode. The flag stays set even when no bitmap is
            // obtained.
            options.inMutable = true;
            final Bitmap bitmap = bitmapProvider.obtainReusableBitmap(options);
            if (bitmap != null)
            {
                options.inBitmap = bitmap;
            }
        }
    }

    /** Adjusts bitmap rotation based on exif orientation. */
    private static Bitmap decodeWithRotation(String filepath, BitmapFactory.Options options)
    {
        if (filepath == null)
        {
            return null;
        }

        // This may decode into options.inBitmap when the pool supplied one.
        Bitmap decoded = BitmapFactory.decodeFile(filepath, options);
        // check rotation
        float rotation = FileUtils.getExifRotation(filepath);
        if (rotation != 0 && decoded != null)
        {
            Matrix rotationMatrix = new Matrix();
            rotationMatrix.preRotate(rotation);
            try
            {
                // Creates a rotated copy. The unrotated bitmap is not recycled here. If memory
                // runs out, the unrotated bitmap is returned.
                decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotationMatrix, true);
            }
            catch(OutOfMemoryError e)
            {
                // keep the unrotated bitmap
            }
        }

        return decoded;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapByteSize(Bitmap bitmap)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // From KitKat on, this counts the whole buffer, which can be larger than the pixels in
            // use when the bitmap was reused.
            return bitmap.getAllocationByteCount();
        }
        return bitmap.getByteCount();
    }

    /** Checks if existing bitmap can be used to decode the specified options. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean canReuseBitmap(Bitmap cachedBitmap, BitmapFactory.Options options)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // Before KitKat, reuse needs the exact dimensions and no subsampling.
            return cachedBitmap.getWidth() == options.outWidth && cachedBitmap.getHeight() == options.outHeight && options.inSampleSize == 1;
        }

        // Pre-KitKat versions require exact size for reuse
        // From KitKat on it's enough for the cached bitmap to be larger than the requested one

        // 1. Find the correct byte size
        int consumingBytes = options.outWidth / options.inSampleSize * (options.outHeight / options.inSampleSize) * getBytesPerPixel(cachedBitmap.getConfig());
        // 2. See if current bitmap size can accommodate
        return consumingBytes <= cachedBitmap.getAllocationByteCount();
    }

    private static int getBytesPerPixel(Bitmap.Config config)
    {
        if (config == Bitmap.Config.ARGB_8888)
        {
            return 4;
        }
        else if (config == Bitmap.Config.RGB_565)
        {
            return 2;
        }
        else if (config == Bitmap.Config.ARGB_4444)
        {
            return 2;
        }
        else if (config == Bitmap.Config.ALPHA_8)
        {
            return 1;
        }

        // Any other config is counted as 1 byte per pixel.
        return 1;
    }

    public static Bitmap createSolidColorBitmap(int fillColor, int width, int height)
    {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (fillColor == Color.TRANSPARENT)
        {
            // With the default mode, transparent would leave the pixels unchanged, while CLEAR
            // sets them to zero.
            canvas.drawColor(fillColor, PorterDuff.Mode.CLEAR);
        }
        else
        {
            canvas.drawColor(fillColor);
        }

        return bitmap;
    }

    /** Returns if bitmap has transparent areas. */
    public static boolean hasTransparentPixels(Bitmap bmp)
    {
        boolean hasTransparency = false;

        try
        {
            // Allocates width*height ints. On OutOfMemoryError the method returns false.
            int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
            boolean hadAlpha = true;
            if (!bmp.hasAlpha())
            {
                bmp.setHasAlpha(true); // temporarily enable alpha, so getPixels would read it
                hadAlpha = false;
            }

            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

            if (!hadAlpha)
            {
                bmp.setHasAlpha(false); // reset back to original state
            }

            // pixel | 0xFFFFFF equals 0xFFFFFFFF only when the alpha byte is 0xFF. For example,
            // 0x80FF0000 gives 0x80FFFFFF.
            for (int pixel : pixels)
            {
                // any pixel with alpha below 0xFF
                if (((pixel | 0xFFFFFF) != 0xFFFFFFFF))
                {
                    hasTransparency = true;
                    break;
                }
            }
        }
        catch(OutOfMemoryError e)
        {
            // treat as no transparency
        }

        return hasTransparency;
    }

    /** Interface for a class that can provide a reusable bitmap */
    public interface ReusableBitmapProvider
    {
        public Bitmap obtainReusableBitmap(BitmapFactory.Options options);
    }
}
