/*
 * Decodes bitmaps at a reduced size. loadScaledBitmap and loadAssetBitmap fill
 * BitmapFactory.Options through applyDecodeOptions. That method combines a power-of-two sample
 * size from calculateInSampleSize with density scaling and RGB_565 output. scaleBitmap instead
 * resizes an already decoded bitmap with a matrix.
 */
package com.ss.android.medialib.illustrator.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.WindowManager;

import java.io.InputStream;

public class BitmapUtils {

    public static Bitmap loadScaledBitmap(Context c, String path, float scaleFactor) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight, without allocating pixels, because
        // applyDecodeOptions needs them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        int w1 = wm.getDefaultDisplay().getWidth();
        int w2 = wm.getDefaultDisplay().getWidth();

        int w = (int) (options.outWidth * scaleFactor);
        int h = (int) (options.outHeight * scaleFactor);

        // Each requested side is capped at the display width. For example, a 4000x3000 file at
        // scaleFactor 0.5 gives 2000x1500, and on a 1080-wide display both requests become 1080.
        options = applyDecodeOptions(c, options, Math.min(w1,w), Math.min(w2,h));

        Bitmap ret = BitmapFactory.decodeFile(path, options);
        if (ret != null)
            Log.e("xxx", ret.getByteCount() + "");
        return ret;
    }

    /**
     * compute the scale factor and use range filter to shrink the bitmap
     *
     * @param height
     *            destination height
     * @param width
     *            destination width
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, boolean isRecycle,
                                     int height, int width) {

        int orgw = bitmap.getWidth();
        int orgh = bitmap.getHeight();

        // Taking the smaller ratio fits the whole image inside width x height and keeps its aspect
        // ratio: 200x100 into 100x100 gives min(0.5, 1.0) = 0.5, so the result is 100x50.
        float scaleFactor = Math.min((float) width / orgw, (float) height
                / orgh);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, orgw, orgh,
                matrix, true);
        // After it is recycled, the caller must not use the source bitmap again.
        if (isRecycle)
            bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * applies sampling, density scaling and RGB_565 decoding to the given options
     */
    public static BitmapFactory.Options applyDecodeOptions(Context ctx,
                                                   BitmapFactory.Options opt, int reqWidth, int reqHeight) {
        // This needs outWidth and outHeight already filled by a bounds-only decode; with both at
        // 0, the sample size works out to 1 and inDensity to 0.
        int targetDensity = ctx.getResources().getDisplayMetrics().densityDpi;
        // calc rough re-size (this is no exact resize)
        opt.inSampleSize = calculateInSampleSize(opt, reqWidth, reqHeight);

        double sample1 = (double) opt.outWidth / (double) reqWidth;
        double sample2 = (double) opt.outHeight / (double) reqHeight;
        double max = sample1 > sample2 ? sample1 : sample2;
        // resize bitmap
        opt.inScaled = true;
        // With inScaled set, the decoder scales by inTargetDensity / inDensity, here about 1 /
        // max, on top of inSampleSize. For 4000x3000 against 1080x1080, max is 4000 / 1080, about
        // 3.70.
        opt.inDensity = (int) ( max * targetDensity);
        opt.inTargetDensity = targetDensity;
        // decode bitmap with inSampleSize set
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return opt;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the request keeps 1, which means full resolution.
        if (height > reqHeight || width > reqWidth) {

            // Trace for 4000x3000 against 1080x1080: the halves are 2000 and 1500, and both exceed
            // 1080 at sample 1, so it doubles to 2. Then 1000 is not above 1080, so 2 is returned.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        Bitmap bmp = null;
        try {
            InputStream in = context.getAssets().open(assetPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // These options are fresh, with no bounds pass, so the 10x10 request leads to a sample
            // size of 1 and shrinks nothing through sampling.
            options = applyDecodeOptions(context, options, 10, 10);
            bmp = BitmapFactory.decodeStream(in, null, options);
            in.close();
        }
        catch (Exception e) {
            // Any failure, such as a missing asset, ends with a null return.
            e.printStackTrace();
        }

        return bmp;
    }
}
