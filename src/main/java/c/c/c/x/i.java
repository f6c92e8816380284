/*
 * Decodes a response's byte payload into a Bitmap, optionally fitted to a maximum width and height
 * under a scale type, and hands it to the listener given at construction. parseNetworkResponse
 * runs doParse under one static lock and turns an OutOfMemoryError into p.a with an m. doParse
 * reads only the image bounds first and gets a target size per axis from getResizedDimension. It
 * then decodes with a power-of-two sample size from findBestSampleSize and scales any result still
 * larger than the target. A zero maximum means no limit on that axis.
 */
package c.c.c.x;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import c.c.c.m;
import c.c.c.n;
import c.c.c.p;

public class i extends n<Bitmap>
{
    // only one bitmap is decoded at a time
    private static final Object decodeLock = new Object();
    /**
     * Applied only when both maxima are zero; the downsampling path decodes with the default
     * config.
     */
    private final Bitmap.Config decodeConfig;
    private final p.b_2<Bitmap> listener;
    private final int maxHeight;
    private final int maxWidth;
    private ImageView.ScaleType scaleType;

    public i(String url, p.b_2<Bitmap> listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, p.a errorListener)
    {
        super(0, url, errorListener);
        setRetryPolicy(new c.c.c.e_2(1000, 2, 2.0F));
        this.listener = listener;
        this.decodeConfig = decodeConfig;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.scaleType = scaleType;
    }

    // decodes the response, downsampled and scaled when a maximum size is set
    private p<Bitmap> doParse(c.c.c.k response){
        Bitmap bitmap;
        byte[] data = response.a;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (this.maxWidth == 0 && this.maxHeight == 0) {
            options.inPreferredConfig = this.decodeConfig;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } else {
            // The bounds pass fills outWidth and outHeight without decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;
            // The height call swaps the argument pairs. Example: a 1000x500 image with maximum
            // 200x200 gives 200 by 100 under CENTER_INSIDE and 400 by 200 under CENTER_CROP.
            int desiredWidth = getResizedDimension(this.maxWidth, this.maxHeight, actualWidth, actualHeight, this.scaleType);
            int desiredHeight = getResizedDimension(this.maxHeight, this.maxWidth, actualHeight, actualWidth, this.scaleType);
            options.inJustDecodeBounds = false;
            // In the 1000x500 to 200x100 case both ratios are 5, so the sample size is 4 and the
            // decode is about 250x125 before the exact scaling below.
            options.inSampleSize = findBestSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // A decode already within the target is kept; a larger one is replaced and the
            // original recycled.
            if ((bitmap != null) && ((bitmap.getWidth() > desiredWidth) || (bitmap.getHeight() > desiredHeight))) {
                Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true);
                bitmap.recycle();
                bitmap = bitmap2;
            }
        }
        // BitmapFactory returns null for data it cannot decode, which becomes p.a with an m built
        // from the response.
        if (bitmap == null) {
            return p.a(new m(response));
        }
        return p.c(bitmap, e_2.a(response));
    }

    // largest power of two that does not exceed the smaller size ratio
    static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight)
    {
        double actualW = actualWidth;
        double desiredW = desiredWidth;
        double widthRatio = actualW / desiredW;
        double actualH = actualHeight;
        double desiredH = desiredHeight;
        // Example: ratios of 5 and 5 give 1, 2, 4 and stop because 8 > 5; any ratio below 2 gives
        // 1.
        double ratio = Math.min(widthRatio, actualH / desiredH);
        float sampleSize = 1.0F;
        while ((sampleSize * 2.0F <= ratio)) {
            sampleSize *= 2.0F;
        }
        return (int)sampleSize;
    }

    // size along one axis, keeping the aspect ratio according to the scale type
    private static int getResizedDimension(int maxSize, int otherMaxSize, int actualSize, int otherActualSize, ImageView.ScaleType scaleType){
        if ((maxSize == 0) && (otherMaxSize == 0)) {
            return actualSize;
        }
        // FIT_XY takes each maximum as it is and does not keep the aspect ratio; a zero maximum
        // falls back to the actual size.
        if (scaleType == ImageView.ScaleType.FIT_XY)
        {
            if (maxSize == 0) {
                return actualSize;
            }
            return maxSize;
        }
        // This axis is unlimited, so it follows the other axis's scale: max 0, other max 100,
        // other actual 500 and actual 1000 give 200.
        if (maxSize == 0){
            double other = otherMaxSize;
            double otherActual = otherActualSize;
            double actual = actualSize;
            return (int)(other / otherActual * actual);
        }
        if (otherMaxSize == 0) {
            return maxSize;
        }
        double otherActual = otherActualSize;
        double actual = actualSize;
        double ratio = otherActual / actual;
        // CENTER_CROP grows this side when needed so the other side still covers its maximum, as
        // in the 400 by 200 example above.
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            double size = maxSize;
            double other = otherMaxSize;
            if (size * ratio < other) {
                maxSize = (int)(other / ratio);
            }
            return maxSize;
        }
        // Other scale types shrink this side when the other side would exceed its maximum, so the
        // image fits inside the box.
        double size = maxSize;
        double other = otherMaxSize;
        if (size * ratio > other) {
            maxSize = (int)(other / ratio);
        }

        return maxSize;
    }

    @Override
    protected void deliverResponse(Bitmap bitmap)
    {
        this.listener.onResponse(bitmap);
    }

    @Override
    public n.b_2 getPriority()
    {
        return n.b_2.LOW;
    }

    @Override
    protected p<Bitmap> parseNetworkResponse(c.c.c.k response)
    {
        synchronized (decodeLock) {
            try {
                return doParse(response);
            }catch (OutOfMemoryError e) {
                int dataLength = response.a.length;
                getUrl();
                return p.a(new m(e));
            }
        }
    }
}
