package com.ss.android.eyeu.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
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
 * The square grid of the gallery pages. A tap opens the item (onItemClick, the view's tag is its
 * position); in select mode a tap toggles the item when the listener agrees, one at a time unless
 * multi-select is on. The pages name the listener's calls in several forms; each is told.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.Holder> {

    public interface AdapterListener {
        default void onItemClick(View view) {}
        default void onViewClick(View view) {}
        default void onSelectModeChanged(boolean selectAction) {}
        default void onStateChanged(boolean invalidate) {}
        default void onPopStateChanged(boolean canPop) {}
        default boolean onSelectionChanged(Set<MediaItem> selectedItems, MediaItem item, boolean selected) { return true; }
        default boolean onSelect(Set<MediaItem> selectedItems, MediaItem item, boolean selected) { return true; }
        default boolean onSelectionCleared() { return true; }
        default boolean isSelectEnabled() { return true; }
        default boolean isEnabled() { return true; }
    }

    private final Context context;
    private final int itemWidth, itemHeight;
    private List<MediaItem> items = new ArrayList<>();
    private final Set<MediaItem> selection = new LinkedHashSet<>();
    private AdapterListener listener = new AdapterListener() {};
    private boolean selectionSupported = true;
    private boolean multiSelect = true;
    private boolean selectMode;

    public GalleryAdapter(Context context, int itemWidth, int itemHeight) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    public void setAdapterListener(AdapterListener listener) {
        setListener(listener);
    }

    public void setSelectionSupported(boolean supported) {
        selectionSupported = supported;
    }

    public void setSelectionEnabled(boolean enabled) {
        setSelectionSupported(enabled);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /** Leaving select mode clears the selection. */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selection.clear();
        }
        listener.onSelectModeChanged(selectMode);
        listener.onStateChanged(selectMode);
        notifyDataSetChanged();
    }

    public Set<MediaItem> getSelection() {
        return selection;
    }

    public Set<MediaItem> getSelectedItems() {
        return selection;
    }

    public void clearSelection() {
        if (listener.onSelectionCleared()) {
            selection.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_eyeu_gallery, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaItem item = items.get(position);
        holder.itemView.setTag(position);
        holder.mark.setVisibility(selection.contains(item) ? View.VISIBLE : View.GONE);
        holder.video.setVisibility(item.type == 2 ? View.VISIBLE : View.GONE);
        Glide.with(context).load(new File(item.path)).into(holder.image);
        holder.itemView.setOnClickListener(v -> onClick(v, item));
    }

    private void onClick(View view, MediaItem item) {
        if (!listener.isEnabled() || (selectMode && selectionSupported && !listener.isSelectEnabled())) {
            return;
        }
        if (selectMode && selectionSupported) {
            boolean add = !selection.contains(item);
            if (listener.onSelectionChanged(selection, item, add) && listener.onSelect(selection, item, add)) {
                if (add && !multiSelect) {
                    selection.clear();
                }
                if (add) {
                    selection.add(item);
                } else {
                    selection.remove(item);
                }
                listener.onPopStateChanged(!selection.isEmpty());
                notifyDataSetChanged();
            }
        } else {
            listener.onItemClick(view);
            listener.onViewClick(view);
        }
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
            mark.setBackgroundColor(Color.argb(0x80, 0x21, 0x96, 0xF3));
        }
    }

    /** Even gaps between the columns of a grid (and around it when includeEdge). */
    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spanCount, spacing;
        private final boolean includeEdge;

        public ItemSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                if (position / spanCount == (state.getItemCount() - 1) / spanCount) {
                    outRect.bottom = spacing;
                }
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
            }
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
