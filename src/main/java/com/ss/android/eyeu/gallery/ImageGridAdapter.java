package com.ss.android.eyeu.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ss.android.eyeu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The single-pick page's grid. With multi-select off a tap opens the item (onItemClick, the view's
 * tag is its position); with it on a tap toggles the item when canSelect agrees.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.Holder> {

    public interface ItemClickListener {
        void onSelectionChanged(Set<ImageItem> items);

        boolean canSelect(Set<ImageItem> items, ImageItem item, boolean isAdd);

        void onCameraItemClick(boolean isCameraItem);

        void onItemClick(View view);
    }

    /** The same even gaps as the gallery grid. */
    public static class ItemSpacingDecoration extends GalleryAdapter.ItemSpacingDecoration {
        public ItemSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            super(spanCount, spacing, includeEdge);
        }
    }

    private final Context context;
    private final int itemWidth, itemHeight;
    private List<ImageItem> items = new ArrayList<>();
    private final Set<ImageItem> selection = new LinkedHashSet<>();
    private boolean multiSelectEnabled = true;
    private ItemClickListener listener;

    public ImageGridAdapter(Context context, int itemWidth, int itemHeight) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void setMultiSelectEnabled(boolean enabled) {
        multiSelectEnabled = enabled;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ImageItem> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_eyeu_gallery, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageItem item = items.get(position);
        holder.itemView.setTag(position);
        holder.mark.setVisibility(selection.contains(item) ? View.VISIBLE : View.GONE);
        holder.video.setVisibility(item.type == 2 ? View.VISIBLE : View.GONE);
        Glide.with(context).load(new File(item.path)).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            if (!multiSelectEnabled) {
                listener.onItemClick(v);
                return;
            }
            boolean add = !selection.contains(item);
            if (listener.canSelect(selection, item, add)) {
                if (add) {
                    selection.add(item);
                } else {
                    selection.remove(item);
                }
                listener.onSelectionChanged(selection);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View mark, video;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.gallery_item_image);
            mark = view.findViewById(R.id.gallery_item_selected);
            video = view.findViewById(R.id.gallery_item_video);
        }
    }
}
