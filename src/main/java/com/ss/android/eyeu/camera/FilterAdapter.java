package com.ss.android.eyeu.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.eyeu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's filter list: each filter's thumbnail and name, the selected one marked; a tap
 * selects it and tells the listener its position.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    private final Context context;
    private final FilterClickListener listener;
    private List<FilterItem> items = new ArrayList<>();
    private int selectedPosition;

    public FilterAdapter(Context context, FilterClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(context).inflate(R.layout.item_adjust_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterHolder holder, int position) {
        FilterItem item = items.get(position);
        holder.icon.setImageResource(item.icon);
        holder.name.setText(item.name);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                setSelectedPosition(clicked);
                if (listener != null) {
                    listener.onFilterClick(clicked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        FilterHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_adjust_filter);
            name = (TextView) itemView.findViewById(R.id.tv_adjust_filter);
        }
    }

    public static class FilterItem {
        public final String name;
        public final int icon;

        public FilterItem(String name, int icon) {
            this.name = name;
            this.icon = icon;
        }
    }

    public interface FilterClickListener {
        void onFilterClick(int filterIndex);
    }
}
