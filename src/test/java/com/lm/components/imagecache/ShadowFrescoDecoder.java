package com.lm.components.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.platform.DefaultDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * The host's bitmap decoding (Robolectric's legacy graphics) does not decode into the bitmap
 * handed in as inBitmap, which Fresco's decoder demands: this stand-in decodes the stream into a
 * bitmap of its own.
 */
@Implements(DefaultDecoder.class)
public class ShadowFrescoDecoder {
    @Implementation
    protected CloseableReference<Bitmap> decodeFromStream(InputStream in, BitmapFactory.Options options, Rect region, boolean srgb) {
        options.inBitmap = null;
        return CloseableReference.of(BitmapFactory.decodeStream(in, null, options), SimpleBitmapReleaser.getInstance());
    }
}
