package com.ss.android.eyeu.gallery;

import android.content.Context;
import android.provider.MediaStore;

import com.ss.android.eyeu.common.main.EyeUApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's media in memory: the merged list that GalleryActivity loaded, the items a page
 * handed on, and the deletion of a file with its MediaStore row.
 */
public class GalleryManager {
    private static final GalleryManager INSTANCE = new GalleryManager();

    private List<MediaItem> mediaList = new ArrayList<>();
    private List<MediaItem> selectedItems = new ArrayList<>();

    public static GalleryManager getInstance() {
        return INSTANCE;
    }

    public void setMediaList(List<MediaItem> mediaList) {
        this.mediaList = mediaList;
    }

    public List<MediaItem> getMediaList() {
        return mediaList;
    }

    public void setSelectedItems(List<MediaItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public List<MediaItem> getSelectedItems() {
        return selectedItems;
    }

    /** Deletes the file and its MediaStore row (type 2: video, else image). */
    public void deleteMedia(String path, int type) {
        Context context = EyeUApplication.getAppContext();
        android.net.Uri table = type == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        new File(path).delete();
        for (int i = mediaList.size() - 1; i >= 0; i--) {
            if (path.equals(mediaList.get(i).path)) {
                mediaList.remove(i);
            }
        }
    }
}
