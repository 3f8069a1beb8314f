/*
 * Shows the full friend list for SendActivity under the "friends" tag and filters it for search.
 * setupList starts from the friends held in FriendCache, shows a loading state only when that
 * cache is empty, and asks ChatSettingsManager to load friends. Fresh lists arrive as
 * ContactResult events on the message bus, which the fragment registers for in onViewCreated. Each
 * new list is synced with the activity's selection and displayed, and onDestroy writes a non-empty
 * list back to the cache before unregistering.
 */
package com.ss.android.eyeu.contacts.sendTo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.common.ChatSettingsManager;
import com.ss.android.eyeu.common.cache.CacheManager;
import com.ss.android.eyeu.common.cache.impl.FriendCache;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.contacts.ContactUtils;
import com.ss.android.eyeu.contact.ContactResult;
import com.ss.android.messagebus.EventBusHelper;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;
import com.ss.baselibrary.retrofitMode.mode.contact.GetFriendsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：发送至我的好友
 */
public class SendFriendFragment extends BaseFragment implements SendActivity.SearchCallback {
    @Bind(R.id.lv_contacts)
    RecyclerView recyclerView;
    private SendToAdapter adapter;
    /**
     * Starts as the cached list and is replaced by each accepted event. It may be null or empty
     * until a load completes.
     */
    private List<EyeuFriends> friends;
    private FriendCache friendsStore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        setupList();
        EventBusHelper.register(this);
    }

    private void notifyActivity() {
        if (getActivity() instanceof SendActivity) {
            SendActivity activity = (SendActivity) getActivity();
            if (!activity.isFinishing()) {
                activity.syncSelection(friends);
            }
        }
    }

    @Subscriber
    public void onFriendsUpdateEvent(ContactResult event) {
        hideLoading();
        // Results of status 2 (a requests-only load) are ignored, though the loading indicator
        // is still hidden.
        if (event.status == 2) return;
        GetFriendsResponse resp = event.friendsResponse;
        // A response without data leaves the current list and display as they are.
        if (resp != null) {
            friends = resp.friends;
            notifyActivity();
            showFriends();
        }
    }

    private void setupList() {
        friendsStore = (FriendCache) CacheManager.getInstance().get(FriendCache.class);
        friends = friendsStore.getFriends();
        notifyActivity();
        ContactsApi friendApi = (ContactsApi) ApiFactory.create(ContactsApi.class);
        // Without an API instance no load is started, and only the cached list is shown.
        if (friendApi != null) {
            if (friends == null || friends.isEmpty()) {
                showLoading();
            }
            ChatSettingsManager.getInstance().loadFriends(1, new ChatSettingsManager.ConnectionListener() {
                @Override
                public void onComplete(boolean connected) {
                    // Loading is hidden both here and when the result event arrives, whichever
                    // comes first.
                    hideLoading();
                }
            });
        }

        adapter = new SendToAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Shows the cached list right away; a later event replaces it.
        showFriends();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void refresh() {
        showFriends();
    }

    @Override
    public boolean filter(String text) {
        boolean hasData = false;
        List<DisplayableItem> items = new ArrayList<>();
        // Unlike SendFragment, no label is added, so a search with no match leaves the list empty
        // and returns false.
        if (friends != null && friends.size() > 0) {
            List<EyeuFriends> newFriends = ContactUtils.filterContacts(text, friends);
            if (newFriends != null && newFriends.size() > 0) {
                items.addAll(newFriends);
                hasData = true;
            }
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        return hasData;
    }

    public void showFriends() {
        // An empty or missing list returns early and leaves whatever the adapter showed before,
        // such as an earlier filter result.
        if (friends == null || friends.isEmpty()) return;
        List<DisplayableItem> items = new ArrayList<>();
        items.addAll(friends);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        // Only a non-empty list is saved, so an empty load never overwrites the cache.
        if (friendsStore != null && friends != null && !friends.isEmpty()) {
            friendsStore.saveFriends(friends);
        }
        EventBusHelper.unregister(this);
        super.onDestroy();
    }
}
