package com.ss.android.eyeu.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;

/**
 * The MediaStore bucket of the camera folder (MediaStore's bucket id is the hash of the lower-cased
 * folder path), and the sizes of a file that the editor needs.
 */
public class BucketIdProvider {

    public static File getCameraDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    public static String getImageBucketId() {
        return String.valueOf(getCameraDir().getAbsolutePath().toLowerCase().hashCode());
    }

    public static String getVideoBucketId() {
        return getImageBucketId();
    }

    public static void fillImageInfo(Context context, MediaInfo info, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        info.width = options.outWidth;
        info.height = options.outHeight;
    }

    public static void fillVideoInfo(MediaInfo info, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info.width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            // an unreadable video keeps its sizes at 0
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }
}
