/*
 * Binds ArtFilter entries to thumbnail rows and passes taps to a single listener. The adapter
 * never changes selection itself: the caller flips selected and canUse on the entries and then
 * notifies. Each row shows one of three states: unusable entries are dimmed, selected entries show
 * the mask and highlight colour, and the rest are plain. Row 0 is the original image and is loaded
 * differently.
 */
package com.ss.android.eyeu.edit.artfilter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;
import com.ss.android.eyeu.image.ImageLoader;

import java.util.List;

/**
 * 风格化过镜结果的adapter
 */

public class ArtFilterAdapter extends RecyclerView.Adapter {

    /**
     * The same list the caller mutates before notifying.
     */
    private List<ArtFilter> mFilters;
    private Context mContext;
    private FilterClickListener mItemClickListener;
    private int mSelectedColor;
    private int mNormalColor;

    public ArtFilterAdapter(Context context, List<ArtFilter> filters) {
        mContext = context;
        mFilters = filters;
        mSelectedColor = context.getResources().getColor(R.color.editor_orange);
        mNormalColor = context.getResources().getColor(R.color.zi1);
    }

    public void setOnFilterClickListener(FilterClickListener listener) {
        mItemClickListener = listener;
    }

    public Holder createHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_art_filter, parent, false));
    }

    /**
     * Runs for every bind, recycled holders included, so every branch below sets each view state
     * it touches.
     */
    public void bindHolder(final Holder holder, final int position) {
        final ArtFilter filter = mFilters.get(position);
        //第一个原图直接取本地图--对应的是原图就是拍摄到的原图
        if (position == 0) {
            ImageLoader.with(mContext)
                    .load(filter.url)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.mIconView);
        } else {
            ImageLoader.with(mContext)
                    .load(filter.url)
                    .into(holder.mIconView);
        }
        holder.mNameView.setText(filter.name);
        // The listener captures this bind's position and filter; a later rebind replaces it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onFilterClick(position, filter);
                }
            }
        });
        // For unusable entries the selected flag is ignored: the mask is hidden and the row is
        // drawn at half opacity. Usable rows restore full opacity because a recycled holder may
        // still be dimmed.
        if (!filter.canUse) {
            holder.mMaskView.setVisibility(View.INVISIBLE);
            holder.mNameView.setTextColor(mNormalColor);
            holder.itemView.setAlpha(0.5f);
        } else {
            holder.itemView.setAlpha(1.0f);
            if (filter.selected) {
                holder.mMaskView.setVisibility(View.VISIBLE);
                holder.mNameView.setTextColor(mSelectedColor);
            } else {
                holder.mMaskView.setVisibility(View.INVISIBLE);
                holder.mNameView.setTextColor(mNormalColor);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter.
        return mFilters != null ? mFilters.size() : 0;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The context is dropped once the RecyclerView releases the adapter.
        mContext = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((Holder) holder, position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_art_filter)
        ImageView mIconView;
        @BindView(R.id.iv_selected)
        View mMaskView;
        @BindView(R.id.tv_name)
        TextView mNameView;

        public Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface FilterClickListener {
        void onFilterClick(int position, ArtFilter filter);
    }
}
