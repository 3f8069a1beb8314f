package com.ss.android.eyeu.contacts;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager;
import com.ss.android.eyeu.contacts.adapterdelegates.FriendsDelegate;
import com.ss.android.eyeu.contacts.adapterdelegates.FriendsRecommendDelegate;
import com.ss.android.eyeu.contacts.adapterdelegates.FriendsRecommendDelegate2;
import com.ss.android.eyeu.contacts.adapterdelegates.FriendsRequestDelegate;
import com.ss.android.eyeu.contacts.adapterdelegates.ListSearchDelegate;
import com.ss.android.eyeu.contacts.adapterdelegates.ListTitleDelegate;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;

import java.util.List;

/**
 * The rows of FriendsActivity: section titles, the search entry, requests, friends, recommended
 * users and phone contacts, each drawn by its delegate. In search mode phone contacts show their
 * number.
 */
public class FriendsAdapter extends RecyclerView.Adapter {
    private AdapterDelegatesManager<List<DisplayableItem>> delegates = new AdapterDelegatesManager<>();
    private List<DisplayableItem> items;
    private boolean searchMode;

    public FriendsAdapter(Activity activity) {
        delegates.addDelegate(new ListTitleDelegate(activity));
        delegates.addDelegate(new ListSearchDelegate(activity));
        delegates.addDelegate(new FriendsRequestDelegate(activity));
        delegates.addDelegate(new FriendsDelegate(activity, false));
        delegates.addDelegate(new FriendsRecommendDelegate(activity));
        delegates.addDelegate(new FriendsRecommendDelegate2(activity, this));
    }

    public void setItems(List<DisplayableItem> items) {
        this.items = items;
    }

    public List<DisplayableItem> getItems() {
        return items;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    @Override
    public int getItemViewType(int position) {
        return delegates.getItemViewType(items, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegates.onBindViewHolder(items, position, holder);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
