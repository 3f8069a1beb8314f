package com.ss.android.eyeu.contacts;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager;
import com.ss.android.eyeu.contacts.adapterdelegates.BlackDelegate;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;

import java.util.List;

/**
 * The blocked users of BlackActivity, drawn by BlackDelegate.
 */
public class BlackListAdapter extends RecyclerView.Adapter {
    private AdapterDelegatesManager<List<DisplayableItem>> delegates = new AdapterDelegatesManager<>();
    private List<DisplayableItem> data;

    public BlackListAdapter(Activity activity) {
        delegates.addDelegate(new BlackDelegate(activity));
    }

    public void setData(List<DisplayableItem> data) {
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        return delegates.getItemViewType(data, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegates.onBindViewHolder(data, position, holder);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
