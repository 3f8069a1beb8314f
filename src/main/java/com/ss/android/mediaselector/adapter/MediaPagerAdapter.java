/*
 * Supplies one preview fragment per entry of a shared media list for a view pager, choosing a
 * video or photo preview by media type. Image pages show the processed path when showProcessed is
 * set and a processed path exists, and the original path otherwise. notifyDataSetChanged and
 * getItemPosition cooperate through pendingCount, so that after a data change the pager drops its
 * current pages and asks getItem again.
 */
package com.ss.android.mediaselector.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ss.android.mediaselector.PhotoPreviewFragment;
import com.ss.android.mediaselector.SelectorFragment;
import com.ss.android.mediaselector.VideoPreviewFragment;
import com.ss.android.mediaselector.bean.SelectorImage;
import com.ss.android.mediaselector.bean.SelectorMediaBase;
import com.ss.android.mediaselector.bean.SelectorVideo;
import com.ss.android.mediaselector.selection.Selectable;

import java.util.ArrayList;
import java.util.List;

public class MediaPagerAdapter extends FragmentStatePagerAdapter {

    private Selectable listener;
    private List<SelectorMediaBase> mediaList = new ArrayList<>();
    private int pendingCount = 0;

    private boolean showProcessed = false;

    public MediaPagerAdapter(FragmentManager fm, List<SelectorMediaBase> medias, boolean showProcessed) {
        super(fm);
        // The list is held by reference, so any change the caller makes to it must be followed by
        // notifyDataSetChanged.
        this.mediaList = medias;
        this.showProcessed = showProcessed;
    }

    @Override
    public Fragment getItem(int position) {
        SelectorFragment fragment;
        // media type 2 is video
        if (mediaList.get(position).mediaType == SelectorMediaBase.MEDIA_TYPE_VIDEO) {
            fragment = VideoPreviewFragment.newInstance(position, ((SelectorVideo)mediaList.get(position)).path);
        } else {
            // Every entry not flagged as video is cast to SelectorImage, so the list may hold only
            // these two kinds.
            SelectorImage image = (SelectorImage) mediaList.get(position);
            String path = image.path;
            if (showProcessed) {
                if (!TextUtils.isEmpty(image.processedPath)) {
                    path = image.processedPath;
                }
            }
            fragment = PhotoPreviewFragment.newInstance(position, path);
        }

        // The listener is attached only as fragments are created, so setListener should run before
        // pages are built.
        if (listener != null) {
            fragment.setListener(listener);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 of 12 items reads as 1/12.
        return String.valueOf(position + 1) + "/" + String.valueOf(mediaList.size());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Arms one POSITION_NONE answer per current item before the pager queries positions; with
        // 5 items, the next 5 getItemPosition calls return POSITION_NONE and later calls fall back
        // to the default.
        pendingCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Force every page to be recreated after a data change
        if (pendingCount > 0) {
            pendingCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public void setListener(Selectable listener) {
        this.listener = listener;
    }
}
