/*
 * Drives a media grid in which, when showCamera is on, position 0 is a camera or recorder tile and
 * every later position is shifted by one into mediaList. Selection lives in selectedList, together
 * with a separate selectedCount that caps new picks at maxCount. Tapping a cell's checkmark
 * toggles selection through toggleSelect and then reports the media to the registered
 * MediaClickListener. setItemSize builds the square layout params that getView applies to cells.
 * setMediaList resets any selection, so setSelectedMedia has to be called after it.
 */
package com.ss.android.mediaselector.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.mediaselector.R;
import com.ss.android.mediaselector.bean.SelectorMediaBase;
import com.ss.android.mediaselector.bean.SelectorVideo;
import com.ss.android.mediaselector.util.ColorUtils;
import com.ss.android.mediaselector.util.ImageLoader;
import com.ss.android.mediaselector.util.TimeFormatUtils;
import com.ss.android.mediaselector.widget.BIImageView;

import java.util.ArrayList;

public class MediaAdapter extends BaseAdapter {
    private static final String TAG = MediaAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private boolean showCamera = true;
    private boolean showCheckmark = true;
    private int mediaType = 1;

    private ArrayList<SelectorMediaBase> mediaList = new ArrayList<>();
    private ArrayList<SelectorMediaBase> selectedList = new ArrayList<>();  // 选中的图片集合
    private AbsListView.LayoutParams layoutParams;
    /**
     * Stays 0 until setItemSize is called, and bind loads no thumbnails while it is 0.
     */
    private int itemSize;
    /**
     * Tracked separately from selectedList.size(); setSelectedMedia sets it from the full input
     * list, even when some entries are left out of selectedList.
     */
    private int selectedCount = 0;
    private int maxCount;

    private void toggleSelect(SelectorMediaBase media, MediaViewHolder holder) {
        // Membership uses SelectorMediaBase equality; an unselected item is added only while the
        // count is below maxCount, so a tap at the limit changes nothing here.
        if (selectedList.contains(media)) {
            selectedList.remove(media);
            selectedCount--;
            toggleCheckmark(holder);
        } else {
            if (!isMaxReached()) {
                selectedList.add(media);
                selectedCount++;
                toggleCheckmark(holder);
            }
        }
    }

    private boolean isMaxReached() {
        // With maxCount 9 and 9 items selected this returns true and further additions are
        // refused; a maxCount of 0 or less refuses every addition.
        return selectedCount >= maxCount;
    }

    /**
     * Only entries present in the current mediaList are kept as selected, so call this after
     * setMediaList, which would otherwise clear them.
     */
    public void setSelectedMedia(ArrayList<SelectorMediaBase> images) {
        selectedCount = images.size();
        if (selectedList != null) {
            selectedList.clear();
        }
        for (SelectorMediaBase image : images) {
            if (image != null && mediaList.contains(image)) {
                selectedList.add(image);
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<SelectorMediaBase> getMediaList() {
        return mediaList;
    }

    @Override
    public Object getItem(int position) {
        return getMedia(position);
    }

    public MediaAdapter(Context context, boolean showCamera, int mediaType, int maxCount) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        this.mediaType = mediaType;
        this.maxCount = maxCount;
        layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setShowCheckmark(boolean isShow) {
        this.showCheckmark = isShow;
    }

    public void setShowCamera(boolean showCamera) {
        // Toggling this shifts every media position by one, hence the redraw.
        if (this.showCamera != showCamera) {
            this.showCamera = showCamera;
            notifyDataSetChanged();
        }
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setMediaList(ArrayList<SelectorMediaBase> list) {
        // Any previous selection is discarded along with the old list.
        selectedList.clear();
        selectedCount = 0;
        if (list != null && list.size() > 0) {
            this.mediaList = list;
        } else {
            this.mediaList.clear();
        }
        notifyDataSetChanged();
    }

    public void setItemSize(int size) {
        if (this.itemSize != size) {
            this.itemSize = size;
            // Builds square params of the new size; getView puts them on any cell whose height
            // differs from itemSize.
            layoutParams = new AbsListView.LayoutParams(this.itemSize, this.itemSize);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // 0: camera item (images), 1: recorder item (videos), 2: media item
        if (showCamera && position == 0) {
            // Type 0 for images and 1 for videos; any other mediaType yields 2, whose bind finds
            // null media at position 0 and leaves the cell unfilled.
            return mediaType == 1 ? 0 : mediaType == 2 ? 1 : 2;
        }
        return 2;
    }

    @Override
    public int getCount() {
        return showCamera ? mediaList.size() + 1 : mediaList.size();
    }

    public SelectorMediaBase getMedia(int position) {
        if (showCamera) {
            // With the camera tile present, position 0 has no media and position n reads mediaList
            // index n-1; without the tile, positions map directly.
            return position == 0 ? null : mediaList.get(position - 1);
        } else {
            return mediaList.get(position);
        }
    }

    private void toggleCheckmark(MediaViewHolder holder) {
        // Flips the view's selected state without reading selectedList, so it must be called only
        // right after the list has changed.
        if (holder.checkmark.isSelected()) {
            holder.checkmark.setSelected(false);
        } else {
            holder.checkmark.setSelected(true);
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            // Camera and recorder tiles are inflated fresh every time and tagged null, so if such
            // a view is recycled into a media cell, the null tag forces a new holder below.
            convertView = inflater.inflate(R.layout.mediaselector_list_item_camera, parent, false);
            convertView.setTag(null);
        } else if (itemViewType == 1) {
            convertView = inflater.inflate(R.layout.mediaselector_list_item_recorder, parent, false);
            convertView.setTag(null);
        } else if (itemViewType == 2) {
            MediaViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mediaselector_list_item_image, parent, false);
                holder = new MediaViewHolder(convertView);
            } else {
                holder = (MediaViewHolder) convertView.getTag();
                // A recycled view with no holder is one of the tiles and cannot be reused for
                // media.
                if (holder == null) {
                    convertView = inflater.inflate(R.layout.mediaselector_list_item_image, parent, false);
                    holder = new MediaViewHolder(convertView);
                }
            }

            if (holder != null) {
                holder.bind(position);
            }
            convertView.setTag(holder);
        }

        // Apply the square item size when it differs from the current height
        if (((AbsListView.LayoutParams) convertView.getLayoutParams()).height != itemSize) {
            convertView.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    class MediaViewHolder {
        BIImageView image;
        View checkmark;
        RelativeLayout videoInfoContainer;
        TextView duration;
        SelectorMediaBase media;

        MediaViewHolder(View view) {
            image = (BIImageView) view.findViewById(R.id.image);
            checkmark = view.findViewById(R.id.checkmark);
            videoInfoContainer = (RelativeLayout) view.findViewById(R.id.video_info_container);
            duration = (TextView) view.findViewById(R.id.video_duration);
            // The listener reads the holder's media field at click time, so it follows whatever
            // bind last assigned; the callback hears about every tap, including one refused
            // because the limit is reached.
            checkmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelect(media, MediaViewHolder.this);
                    if (callback != null) {
                        callback.onMediaClick(media);
                    } else {
                        Log.e(TAG, "mGirdCallback is NULLLLL!");
                    }
                }
            });
            view.setTag(this);
        }

        void bind(int position) {
            SelectorMediaBase media = getMedia(position);
            if (media != null) {
                boolean changed = true;
                // changed becomes false only when the previous and new media share a non-null path
                // and a drawable is already set; any other case reloads the image.
                if (this.media != null) {
                    if (this.media.path != null && media.path != null) {
                        if (this.media.path.equals(media.path)) {
                            if (image.getDrawable() != null) {
                                changed = false;
                            } else {
                                changed = true;
                            }
                        } else {
                            changed = true;
                        }
                    } else {
                        changed = true;
                    }
                } else {
                    changed = true;
                }

                this.media = media;

                if (showCheckmark) {
                    checkmark.setVisibility(View.VISIBLE);
                    // Checkmark state is reapplied on every bind because recycled cells carry the
                    // previous item's state.
                    if (selectedList.size() > 0 && selectedList.contains(media)) {
                        checkmark.setSelected(true);
                    } else {
                        checkmark.setSelected(false);
                    }
                } else {
                    checkmark.setVisibility(View.GONE);
                }

                if (media.mediaType == SelectorMediaBase.MEDIA_TYPE_VIDEO) {
                    videoInfoContainer.setVisibility(View.VISIBLE);
                    // The duration is truncated to int before formatting.
                    duration.setText(TimeFormatUtils.formatDuration((int)(((SelectorVideo) media).duration)));
                } else {
                    videoInfoContainer.setVisibility(View.GONE);
                }

                // The colour placeholder and the cleared drawable keep the previous item's
                // thumbnail from showing while the new one fades in.
                if (itemSize > 0 && changed) {
                    image.setBackgroundColor(ColorUtils.getBgColor(context, position));
                    image.setImageDrawable(null);
                    ImageLoader.displayWithFade("file://" + media.path, image, false, ImageLoader.getMaxResizeOptions());
                }
            }
        }
    }

    public interface MediaClickListener {
        void onMediaClick(SelectorMediaBase media);
    }

    /**
     * Optional; when unset, taps only update the selection and log an error.
     */
    private MediaClickListener callback;

    public void setCallback(MediaClickListener callback) {
        this.callback = callback;
    }
}
