/*
 * Feeds a RecyclerView a fixed set of 25 drawable resources, each shown as a square,
 * center-cropped image of itemSize by itemSize. Taps are reported to an ItemClickListener with the
 * position and the left edge of the item's visible on-screen rectangle. The constructor must run
 * before any holder is created, because it sets the static ImageViewHolder.itemSize and fills the
 * static id table that getItemCount and bindItem read. The listener is static as well, so the last
 * constructor or setListener call decides where clicks from every adapter go.
 */
package com.ss.android.eyeu.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.article.common.utility.Logger;
import com.ss.android.eyeu.R;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter {

    /**
     * Shared by all instances; each constructor replaces it with a fresh 25-entry table, and list
     * position n shows entry n.
     */
    private static int[] imageResIds;
    private final Context context;
    private int itemSize;
    private final LayoutInflater inflater;
    public static ItemClickListener listener;
    private int columnCount;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Swaps the target for every adapter and holder at once, including holders already on screen,
     * because their click handlers read this field only when a click happens.
     */
    public static void setListener(ItemClickListener listener) {
        ImageGridAdapter.listener = listener;
    }

    public ImageGridAdapter(Context context, List<Bitmap> bitmaps, int itemSize, int columnCount, ItemClickListener listener) {
        this.context = context;
        this.itemSize = itemSize;
        inflater = LayoutInflater.from(context);
        // With two adapters of different sizes, new holders take whichever value was set last,
        // though bindItem re-applies this adapter's own size on every bind.
        ImageViewHolder.itemSize = itemSize;
        this.listener = listener;
        this.columnCount = columnCount;
        loadImageResources();
    }

    private void loadImageResources() {
        // The array length is also the item count, so adding a resource needs a larger array.
        imageResIds = new int[25];

        imageResIds[0]  = R.drawable.empty;
        imageResIds[1]  = R.drawable.dogbaby;
        imageResIds[2]  = R.drawable.leopard;
        imageResIds[3]  = R.drawable.dogface;
        imageResIds[4]  = R.drawable.cat;
        imageResIds[5]  = R.drawable.beijingopera;
        imageResIds[6]  = R.drawable.huadan;
        imageResIds[7]  = R.drawable.liangpianzhuang;
        imageResIds[8]  = R.drawable.pink;
        imageResIds[9] = R.drawable.xingkongzhuang;
        imageResIds[10] = R.drawable.zuanshi;
        imageResIds[11] = R.drawable.nongzhuang;
        imageResIds[12] = R.drawable.wugu;
        imageResIds[13] = R.drawable.indan;
        imageResIds[14] = R.drawable.blackswan;
        imageResIds[15] = R.drawable.vendetta;
        imageResIds[16] = R.drawable.jackiechan;
        imageResIds[17] = R.drawable.fanbingbing;
        imageResIds[18] = R.drawable.xiaochouyu;
        imageResIds[19] = R.drawable.huluwa;
        imageResIds[20] = R.drawable.lemo;
        imageResIds[21] = R.drawable.joker;
        imageResIds[22] = R.drawable.beida;
        imageResIds[23] = R.drawable.zombieboy;
        imageResIds[24] = R.drawable.sangshi;
    }

    public ImageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.item_recycler_view, parent, false));
    }

    public void bindItem(final ImageViewHolder holder, final int position) {

        // Applied again on each bind because a recycled holder may have been sized under another
        // itemSize; the cast needs the ImageView to sit inside a RelativeLayout in
        // item_recycler_view.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
        layoutParams.height = itemSize;
        layoutParams.width = itemSize;
        holder.imageView.setLayoutParams(layoutParams);

        holder.imageView.setImageResource(imageResIds[position]);
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Set anew on every bind and captures this bind's position rather than reading
        // getAdapterPosition at click time; if rootLayout is the inflated root itself, it replaces
        // the listener set in the holder constructor.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.e("RecycleViewAdapter", "onClick--> position = " + position);
                Rect r = new Rect();
                // getGlobalVisibleRect gives the visible part only, so for an item scrolled partly
                // off the left side r.left is the clipped edge, not the view's true left.
                holder.rootLayout.getGlobalVisibleRect(r);
                listener.onItemClick(position, r.left);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null only before the first adapter is constructed; after that the count is 25.
        return imageResIds == null ? 0 : imageResIds.length;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public static int itemSize;
        ImageView imageView;
        RelativeLayout rootLayout;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.height = itemSize;
            layoutParams.width = itemSize;
            imageView.setLayoutParams(layoutParams);

            // getAdapterPosition is read at click time, so it follows the current order and can be
            // RecyclerView.NO_POSITION (-1) while the item is being removed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.e("RecycleViewAdapter", "onClick--> position = " + getAdapterPosition());
                    Rect r = new Rect();
                    rootLayout.getGlobalVisibleRect(r);
                    listener.onItemClick(getAdapterPosition(), r.left);
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.e("RecycleViewAdapter", "onClick--> position = " + getAdapterPosition());
                    // Sends a tap on the image through the item view's click handler, so image and
                    // surrounding area report the same way.
                    itemView.performClick();
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, int left);
    }
}
