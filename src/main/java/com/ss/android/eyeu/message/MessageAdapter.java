package com.ss.android.eyeu.message;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.model.ugc.Msg;
import com.ss.android.eyeu.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

/** The rows of a message list: each message's user and text, pages appended as they arrive. */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
    private final List<Msg> items = new ArrayList<>();
    private SwipeRefreshView.LoadMoreStatus loadMoreStatus;
    private boolean userVisible;

    public void addItems(List<Msg> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void setLoadMoreStatus(SwipeRefreshView.LoadMoreStatus loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public void setUserVisible(boolean userVisible) {
        this.userVisible = userVisible;
    }

    public void release() {
        items.clear();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ugc_message, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Msg msg = items.get(position);
        holder.name.setText(msg.user);
        holder.content.setText(msg.content);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView content;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
