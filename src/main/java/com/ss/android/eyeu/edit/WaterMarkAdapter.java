/*
 * Feeds a RecyclerView with watermark thumbnails from a list of items. Each row shows the item's
 * image, plus an indicator when the item is selected. Taps become row positions on
 * itemClickSubject. The adapter never changes selection itself, so a subscriber has to update the
 * items' selected flags and refresh the adapter to move the indicator.
 */
package com.ss.android.eyeu.edit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;

import java.util.List;

import rx.subjects.PublishSubject;

public class WaterMarkAdapter extends RecyclerView.Adapter {
    public PublishSubject<Integer> itemClickSubject = PublishSubject.create();
    private List<WaterMarkItem> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns a WaterMarkHolder.
        bindHolder((WaterMarkHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The list is stored, not copied, so later changes to it appear once the adapter is notified.
     */
    public WaterMarkAdapter(List<WaterMarkItem> items) {
        this.items = items;
    }

    public WaterMarkHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watermark, parent, false);
        return new WaterMarkHolder(itemView);
    }

    public void bindHolder(WaterMarkHolder holder, int position) {
        WaterMarkItem item = items.get(position);
        holder.mSelectedIndicator.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        holder.mWaterMarkImage.setImageResource(item.imageRes);
        // The position is captured when the row is bound. If items move without a rebind, the
        // emitted index can point to the wrong item.
        holder.itemView.setOnClickListener(v -> itemClickSubject.onNext(position));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    static class WaterMarkHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_water_mark)
        ImageView mWaterMarkImage;
        @BindView(R.id.iv_selected_indicator)
        ImageView mSelectedIndicator;

        public WaterMarkHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
