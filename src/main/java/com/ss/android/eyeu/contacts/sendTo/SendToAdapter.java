/*
 * Shows a RecyclerView list for a send-to screen. The list mixes section titles, friend rows and
 * break rows. Each adapter callback hands off to an AdapterDelegatesManager, which picks the
 * delegate for an item by the item at that position in the shared items list. setItems must be
 * called before the list has rows, and each delegate reads from that same list.
 */
package com.ss.android.eyeu.contacts.sendTo;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.hannesdorfmann.adapterdelegates3.AdapterDelegatesManager;
import com.ss.android.eyeu.contacts.adapterdelegates.BreakDelegate;
import com.ss.android.eyeu.contacts.adapterdelegates.FriendsDelegate;
import com.ss.android.eyeu.contacts.adapterdelegates.ListTitleDelegate;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.util.List;

/**
 * Holds no row logic of its own, because every view type decision and every binding goes through
 * the delegates manager.
 */
public class SendToAdapter extends RecyclerView.Adapter {
    private AdapterDelegatesManager<List<DisplayableItem>> delegates;//分发器
    private List<DisplayableItem> items;//所有item

    /**
     * The delegates are registered in this order. The manager gives each one a view type in the
     * order it was added. FriendsDelegate is given true as its second argument here.
     */
    public SendToAdapter(Activity context) {
        delegates = new AdapterDelegatesManager<>();
        this.delegates.addDelegate(new ListTitleDelegate(context));
        this.delegates.addDelegate(new FriendsDelegate(context, true));
        this.delegates.addDelegate(new BreakDelegate(context));
    }

    /**
     * Keeps a reference to the caller's list rather than a copy. Any later change the caller makes
     * to that list shows in the adapter, but only after the caller notifies it of the change.
     */
    public void setItems(List<DisplayableItem> items) {
        this.items = items;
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        delegates.onBindViewHolder(items, position, holder, payloads);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the list is safe to show before setItems is called.
        return items == null ? 0 : items.size();
    }


    /**
     * Resets isSelect on each EyeuFriends item and leaves all other item types alone. It does not
     * notify the adapter, so rows already on screen keep their old look until the caller refreshes
     * them.
     */
    public void clearSelection() {//清空所有选择项
        if (items == null || items.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof EyeuFriends) {
                ((EyeuFriends) items.get(i)).isSelect = false;
            }
        }
    }

}
