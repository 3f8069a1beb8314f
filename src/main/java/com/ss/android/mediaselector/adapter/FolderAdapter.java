/*
 * Feeds a folder-picker list whose first row is a synthetic entry covering every folder and whose
 * remaining rows map onto the held SelectorFolder list, shifted down by one. getFolder turns list
 * positions into folder indices and returns null for that first row. getView fills row 0 itself
 * and hands every other row to FolderViewHolder.bind. selectedIndex is a list position, not a
 * folder index, and only decides which row shows the indicator; setSelectedIndex redraws only when
 * the value actually differs.
 */
package com.ss.android.mediaselector.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.mediaselector.R;
import com.ss.android.mediaselector.bean.SelectorFolder;
import com.ss.android.mediaselector.util.ColorUtils;
import com.ss.android.mediaselector.util.ImageLoader;
import com.ss.android.mediaselector.widget.BIImageView;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced by reference in setFolders, so the adapter shares the caller's list rather than
     * copying it.
     */
    private ArrayList<SelectorFolder> folders = new ArrayList<>();
    private int selectedIndex = 0;
    private int mediaType = 1;

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public FolderAdapter(Context context, int mediaType) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mediaType = mediaType;
    }

    /**
     * A null or empty argument clears the currently held list in place instead of swapping it,
     * which also empties a list that a caller passed in earlier.
     */
    public void setFolders(ArrayList<SelectorFolder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size() + 1;  // One extra row for "All Medias" folder
    }

    public SelectorFolder getFolder(int index) {
        // Position 0 maps to null and position n maps to folders index n-1, so position 3 returns
        // the third folder.
        return index == 0 ? null : folders.get(index - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mediaselector_list_item_folder, parent, false);
            holder = new FolderViewHolder(convertView);
        } else {
            // The holder's constructor stored it as the row's tag, so recycled rows get it back
            // here.
            holder = (FolderViewHolder) convertView.getTag();
        }

        if (holder != null) {
            if (position == 0) {
                // media type 2 is video
                if (mediaType == 2) {
                    holder.name.setText(context.getString(R.string.imageselector_video_folder_all));
                    // Video counts are followed by a string resource suffix, while image counts
                    // are shown as a bare number.
                    holder.size.setText(getTotalCount() + context.getString(R.string.imageselector_video_num_duan));
                } else {
                    holder.name.setText(context.getString(R.string.imageselector_image_folder_all));
                    holder.size.setText(String.valueOf(getTotalCount()));
                }
                if (folders.size() > 0) {
                    // The aggregate row borrows the cover of the first folder; with no folders the
                    // image is cleared so a recycled row does not keep an old cover.
                    ImageLoader.display("file://" + folders.get(0).cover.path,  holder.cover, ImageLoader.getMaxResizeOptions());
                } else {
                    holder.cover.setImageDrawable(null);
                }
            } else {
                holder.bind(position);
            }
            convertView.setTag(holder);

            // Compared against the list position, so a selectedIndex of 0 highlights the aggregate
            // row.
            if (selectedIndex == position) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Sums every folder's media count, so folders holding 3 and 5 items give 8, and no folders
     * give 0.
     */
    private int getTotalCount() {
        int count = 0;
        if (folders != null && folders.size() > 0) {
            for (SelectorFolder folder : folders) {
                count += folder.mediaList.size();
            }
        }
        return count;
    }

    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    class FolderViewHolder {
        BIImageView cover;
        TextView name;
        TextView size;
        ImageView indicator;
        SelectorFolder folder;

        FolderViewHolder(View view) {
            cover = (BIImageView) view.findViewById(R.id.cover);
            name = (TextView) view.findViewById(R.id.name);
            size = (TextView) view.findViewById(R.id.size);
            indicator = (ImageView) view.findViewById(R.id.indicator);
            view.setTag(this);
        }

        void bind(int position) {
            SelectorFolder folder = getFolder(position);
            boolean changed = true;
            // changed ends up false only when the row already shows a non-empty name equal to this
            // folder's name; in that case the size text and cover are left as they were last
            // drawn.
            if (!TextUtils.isEmpty(name.getText())) {
                if (folder != null && !TextUtils.isEmpty(folder.name)) {
                    if (name.getText().toString().equals(folder.name)) {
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
            this.folder = folder;
            if (changed) {
                name.setText(folder.name);
                if (folder.mediaType == 2) {
                    size.setText(folder.mediaList.size() + context.getString(R.string.imageselector_video_num_duan));
                } else {
                    size.setText(String.valueOf(folder.mediaList.size()));
                }
                // The colour is picked by position and shows behind the cover until the image
                // loads.
                cover.setBackgroundColor(ColorUtils.getBgColor(context, position));
                ImageLoader.display("file://" + folder.cover.path, cover, ImageLoader.getMaxResizeOptions());
            }
        }
    }
}
