/*
 * Decodes a JPEG file into a frame of 4 bytes per pixel whose size is capped for large images. The
 * image dimensions and the rotation are read lazily and cached. rotation holds -100 until it is
 * read, and imageWidth and imageHeight hold 0 until a bounds-only decode fills both of them.
 */
package com.lemon.faceu.decorate.render;

import android.graphics.BitmapFactory;

import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.camerabase.utils.TJpegUtils;
import com.lm.components.utils.FileUtils;
import com.lm.components.utils.StringUtils2;

import java.nio.ByteBuffer;

public class PictureLoader {
    String path;
    int rotation = -100;
    int imageWidth;
    int imageHeight;

    public PictureLoader(String path) {
        this.path = path;
    }

    public FrameSource.Frame load(int targetSize) {
        byte[] bytes = FileUtils.readBytes(path);
        int format = ImageFormatUtils.detectFormat(bytes);
        // Any format other than 1 is rejected with null.
        if (format != 1) {
            Logger2.e("GalleryPictureImageLoader", "not support format = " + format);
            return null;
        }
        int h = getImageHeight();
        int w = getImageWidth();
        int rotation = getRotation();
        FrameSource.Frame frame = new FrameSource.Frame();
        // A 90 or 270 degree rotation swaps the output width and height.
        if (rotation == 90 || rotation == 270) {
            frame.width = h;
            frame.height = w;
        } else {
            frame.width = w;
            frame.height = h;
        }
        // The aspect ratio is taken before any scaling so the fallback size keeps the same
        // proportions.
        float aspect = frame.height / (float) frame.width;
        // Halves oversized images once, e.g. 4000x3000 becomes 2000x1500.
        if (Math.max(frame.width, frame.height) > 3000) {
            frame.width /= 2;
            frame.height /= 2;
        }
        // If the image is still too large, the width is forced to targetSize, e.g. 8000x6000
        // becomes 4000x3000 after halving and then 1080x810 for targetSize 1080.
        if (Math.max(frame.width, frame.height) > 3000) {
            Logger2.e("GalleryPictureImageLoader", "not support w = %d and h = %d", w, h);
            frame.width = targetSize;
            frame.height = (int) (frame.width * aspect);
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(frame.width * frame.height * 4);
        TJpegUtils.decodeToAbgr(bytes, buffer.array(), rotation, frame.width, frame.height);
        frame.buffer = buffer;
        frame.rotation = getRotation();
        return frame;
    }

    public int getRotation() {
        if (rotation == -100) {
            rotation = StringUtils2.getImageRotation(path);
        }
        return rotation;
    }

    public int getImageHeight() {
        if (imageHeight == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the dimensions without decoding any pixels, and stores both of them so
            // the other getter needs no second decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        }
        return imageHeight;
    }

    public int getImageWidth() {
        if (imageWidth == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        }
        return imageWidth;
    }


}
