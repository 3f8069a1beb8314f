/*
 * Builds support-library CursorLoaders that query the MediaStore external image and video tables,
 * either over every item or limited to one bucket. All four loaders sort by DATE_ADDED ascending,
 * so the oldest items come first.
 */
package com.ss.android.mediaselector.util;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

public class MediaLoaderFactory {
    /**
     * Each column's position here is its index in the resulting cursor, so code that reads columns
     * by index depends on this order.
     */
    public static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MINI_THUMB_MAGIC,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /**
     * The same seven columns as IMAGE_PROJECTION, in the same order, with DURATION added as the
     * eighth at index 7.
     */
    public static final String[] VIDEO_PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MINI_THUMB_MAGIC,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION};
    private static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;


    public static CursorLoader createImageLoader(Context context) {
        return new CursorLoader(context,
                IMAGE_URI,
                IMAGE_PROJECTION, null, null,
                MediaStore.Images.Media.DATE_ADDED + " asc");
    }

    /**
     * The selection has a single ? placeholder, so bucket must hold exactly one bucket id, which
     * is matched with equality rather than as a list.
     */
    public static CursorLoader createImageLoaderForBucket(Context context, String[] bucket) {
        return new CursorLoader(context,
                IMAGE_URI,
                IMAGE_PROJECTION, MediaStore.Images.Media.BUCKET_ID + " = ?", bucket,
                MediaStore.Images.Media.DATE_ADDED + " asc");
    }

    public static CursorLoader createVideoLoader(Context context){
        return new CursorLoader(context,
                VIDEO_URI,
                VIDEO_PROJECTION, null, null,
                MediaStore.Video.Media.DATE_ADDED + " asc");
    }

    /**
     * Applies the same single-argument bucket filter as the image variant, this time to the video
     * table.
     */
    public static CursorLoader createVideoLoaderForBucket(Context context,String[] bucket){
        return new CursorLoader(context,
                VIDEO_URI,
                VIDEO_PROJECTION, MediaStore.Video.Media.BUCKET_ID + " = ?", bucket,
                MediaStore.Video.Media.DATE_ADDED + " asc");
    }
}
