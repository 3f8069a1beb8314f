/*
 * Shows a strip of emoji group icons, one of which is marked selected and drawn with its selected
 * icon. selectedPosition and each EmojiGroupItem's flag are kept in step by setSelectedPosition,
 * which clears every flag before setting one. A tap reports the position to the SelectListener and
 * then moves the selection. Image URLs are the base URL joined with the item's display path, so
 * nothing is bound while the base URL is empty.
 */
package com.lemon.faceu.editor.panel.emoji.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.editor.R;
import com.lemon.faceu.editor.panel.emoji.EmojiManager;
import com.lemon.faceu.uimodule.image.FuImageView;
import com.lm.components.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class SecondPasterAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private String imageBaseUrl;
    private List<EmojiGroupItem> items;
    private SelectListener selectListener;
    /**
     * Index into items of the selected group; it starts at 0 and must stay below items.size() for
     * setItems to mark it.
     */
    private int selectedPosition;

    void setImageBaseUrl(String url) {
        imageBaseUrl = url;
    }

    void setItems(List<EmojiGroupItem> items) {
        // Copies the list and marks the item at selectedPosition, without clearing flags already
        // set on other items.
        this.items = new ArrayList<>(items);
        if (this.items.size() > 0) {
            this.items.get(selectedPosition).setSelected(true);
        }
        notifyDataSetChanged();
    }

    public SecondPasterAdapter(Context context, String imageBase, EmojiManager.EmojiGroup[] images) {
        mContext = context;
        imageBaseUrl = imageBase;
        items = new ArrayList<>();
        if (images != null) {
            for (EmojiManager.EmojiGroup group : images) {
                items.add(new EmojiGroupItem(group));
            }
        }
        selectedPosition = 0;
        if (items != null && items.size() > 0) {
            items.get(selectedPosition).setSelected(true);
        }
        setHasStableIds(true);
    }

    public int getSize() {
        return items != null ? items.size() : 0;
    }

    void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * position is ignored; every row is rebound.
     */
    void onDataChanged(int position) {
        notifyDataSetChanged();
    }

    void setSelectedPosition(int position) {
        // A repeated position does nothing, so no rebind happens; otherwise every flag is cleared
        // first so exactly one item ends up selected.
        if (position != selectedPosition) {
            for (EmojiGroupItem item : items) {
                item.setSelected(false);
            }
            items.get(position).setSelected(true);
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    class SecondPasterHolder extends RecyclerView.ViewHolder {
        FuImageView imageView;
        FrameLayout container;

        private SecondPasterHolder(View itemView) {
            super(itemView);

            imageView = (FuImageView) itemView.findViewById(R.id.iv_second_paster_item);
            container = (FrameLayout) itemView.findViewById(R.id.rl_second_paster_item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.second_paster_item, null);
        view.setLayoutParams(new AbsListView.LayoutParams(DimenUtils.dp2px(48.0f), DimenUtils.dp2px(50.0f)));
        return new SecondPasterHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Without a base URL the holder is left as it is, with no image or click listener set on
        // this pass.
        if (TextUtils.isEmpty(imageBaseUrl)) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimenUtils.dp2px(48.0f), DimenUtils.dp2px(50.0f));

        SecondPasterHolder pasterHolder = (SecondPasterHolder) holder;
        pasterHolder.container.setLayoutParams(params);

        String imageUrl = imageBaseUrl + items.get(position).getDisplayPath();
        ((SecondPasterHolder) holder).imageView.setImageURI(imageUrl);
        pasterHolder.container.setOnClickListener(new ItemClickListener(position));
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    class ItemClickListener implements View.OnClickListener {

        int position;

        ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The listener hears of the tap before the adapter moves its selection, with true
            // marking the call as coming from the adapter.
            if (selectListener != null) {
                selectListener.onSelected(position, true);
            }
            setSelectedPosition(position);
            notifyDataSetChanged();
        }
    }

    interface SelectListener {
        void onSelected(int position, boolean fromAdapter);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
