/* Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif). The library is served
 * (pl.droidsonroids.gif:android-gif-drawable), but its decoder is a native giflib wrapper built only
 * for the device ABIs (arm64-v8a, armeabi-v7a, x86, x86_64 Android) and linked against Android's own
 * libandroid, libjnigraphics and liblog, which the host JVM can't load. Glide's pure-Java GIF
 * decoder reads the file: the drawable shows every frame in turn, each for its own delay, drawn
 * into its bounds, and starts over at the end, forever with loop count 0, else that many times. */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class GifDrawable extends Drawable implements Runnable {
    private final StandardGifDecoder decoder;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private int loopCount;
    private int loops;
    private boolean scheduled;

    public GifDrawable(String filePath) throws IOException {
        byte[] data;
        try (RandomAccessFile file = new RandomAccessFile(new File(filePath), "r")) {
            data = new byte[(int) file.length()];
            file.readFully(data);
        }
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            throw new IOException("cannot decode " + filePath);
        }
        decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }

            @Override
            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            @Override
            public void release(byte[] bytes) {
            }

            @Override
            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            @Override
            public void release(int[] array) {
            }
        }, header, ByteBuffer.wrap(data));
        decoder.advance();
        frame = decoder.getNextFrame();
        if (frame == null) {
            throw new IOException("cannot decode " + filePath);
        }
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /** The next frame; after the last one, the first again unless the loops are done. */
    @Override
    public void run() {
        scheduled = false;
        if (decoder.getCurrentFrameIndex() == decoder.getFrameCount() - 1 && loopCount != 0 && ++loops >= loopCount) {
            return;
        }
        decoder.advance();
        Bitmap next = decoder.getNextFrame();
        if (next != null) {
            frame = next;
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frame, null, getBounds(), paint);
        boolean done = loopCount != 0 && loops >= loopCount;
        if (!scheduled && !done && decoder.getFrameCount() > 1) {
            scheduled = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + decoder.getNextDelay());
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
