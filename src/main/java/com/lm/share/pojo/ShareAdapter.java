/*
 * RecyclerView adapter that shows one icon and title per share target. A target whose selected
 * flag is set shows a progress bar. Tapping an icon marks that target selected, reports it to the
 * listener and redraws the list; clearSelection resets every flag. Because the flags live on enum
 * constants, selection is shared by every adapter in the process.
 */
package com.lm.share.pojo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lm.share.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareViewHolder> {
    /**
     * setData may replace this with null; getItemCount then reports zero.
     */
    private List<ShareAppType> items = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private int itemWidth;

    public ShareAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Does not call notifyDataSetChanged itself; callers refresh the list after setting data.
     */
    public void setData(List<ShareAppType> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = mLayoutInflater.inflate(R.layout.share_item_layout, viewGroup, false);
        // Overrides the layout width with itemWidth, which stays 0 unless setItemWidth is called
        // before any view is created.
        itemView.getLayoutParams().width = itemWidth;
        return new ShareViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
        final ShareAppType shareAppType = items.get(position);

        //图标
        holder.icon.setBackgroundResource(shareAppType.getResIcon());

        //标题
        holder.title.setText(shareAppType.getTitleResId());

        // The bound position is stored on the icon so the click handler can find its item later.
        holder.icon.setTag(position);
        if (shareAppType.isSelected()) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (null == obj) {
                    return;
                }
                int index = (int) obj;
                // With no listener set, a tap is ignored and no item is marked.
                if (listener != null) {
                    ShareAppType target = items.get(index);
                    target.setSelected(true);
                    listener.onItemSelected(target);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }


    /**
     * 设置条目的宽度
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }


    private OnItemSelectedListener listener;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ShareAppType shareAppType);
    }


    /**
     * Clears the flag on every item, which on these shared enum constants also clears it for any
     * other list showing them.
     */
    public void clearSelection() {
        if (items != null) {
            for (ShareAppType s : items) {
                s.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }
}
