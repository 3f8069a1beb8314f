package com.ss.android.eyeu.gallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DisplayUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A page of the device's pictures and videos in a three-column grid: loadImages() reads them from
 * MediaStore off the main thread, newest first, sorted into all, photos, videos and GIFs, then
 * onImagesLoaded() runs on the main thread.
 */
public abstract class BaseGalleryFragment extends Fragment {
    protected int itemSize;
    protected int itemSpacing;
    protected List<ImageItem> allItems = new ArrayList<>();
    protected List<ImageItem> imageItems = new ArrayList<>();
    protected List<ImageItem> videoItems = new ArrayList<>();
    protected List<ImageItem> gifItems = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.gallery_grid_spacing);
        itemSize = (DisplayUtils2.getScreenSize(context).x - itemSpacing * 2) / 3;
    }

    protected abstract void onImagesLoaded();

    protected void loadImages() {
        final Context context = getContext().getApplicationContext();
        new AsyncTask<Void, Void, List<ImageItem>>() {
            @Override
            protected List<ImageItem> doInBackground(Void... voids) {
                List<ImageItem> items = new ArrayList<>();
                query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, items);
                query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, items);
                Collections.sort(items, (a, b) -> Long.compare(b.dateAdded, a.dateAdded));
                return items;
            }

            @Override
            protected void onPostExecute(List<ImageItem> items) {
                allItems = items;
                imageItems = new ArrayList<>();
                videoItems = new ArrayList<>();
                gifItems = new ArrayList<>();
                for (ImageItem item : items) {
                    (item.type == 2 ? videoItems : item.type == 3 ? gifItems : imageItems).add(item);
                }
                if (isAdded()) {
                    onImagesLoaded();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void query(Context context, Uri table, boolean video, List<ImageItem> items) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.MIME_TYPE};
        try (Cursor cursor = context.getContentResolver().query(table, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.id = cursor.getLong(0);
                item.path = cursor.getString(1);
                item.dateAdded = cursor.getLong(2) * 1000;
                item.type = video ? 2 : "image/gif".equals(cursor.getString(3)) ? 3 : 1;
                items.add(item);
            }
        }
    }
}
