/*
 * Shows the friends screen as one RecyclerView fed by FriendsAdapter, with labelled sections for
 * friend requests, friends, recommended users and phone contacts to invite. The list starts from
 * the friends in FriendCache. A connection callback then loads phone contacts once READ_CONTACTS
 * is held. ContactResult and EyeuFriendsEvent bus events replace or trim the shared
 * friendsResponse, and each change ends in refreshList, which rebuilds every section. Typing
 * switches the adapter to search mode with local matches, and clearing the box rebuilds the full
 * list. On destroy the friend and request counts are logged and a non-empty friend list is written
 * back to the cache.
 */
package com.ss.android.eyeu.contacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.ChatSettingsManager;
import com.ss.android.eyeu.common.cache.CacheManager;
import com.ss.android.eyeu.common.cache.impl.FriendCache;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.contact.ContactResult;
import com.ss.android.eyeu.contact.EyeuFriendsEvent;
import com.ss.android.eyeu.contacts.model.LabelItem;
import com.ss.android.eyeu.contacts.model.TitleItem;
import com.ss.android.eyeu.event.EventLogger;
import com.ss.android.messagebus.EventBusHelper;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.permission.PermissionCallback;
import com.ss.baselibrary.permission.PermissionManager;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriendsRecommend;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuPhoneContact;
import com.ss.baselibrary.retrofitMode.mode.contact.GetFriendsResponse;
import com.ss.baselibrary.retrofitMode.mode.contact.SearchUserResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own back and clear-text clicks, and subscribes to bus events between onCreate and
 * onDestroy.
 */
public class FriendsActivity extends BaseActivity implements View.OnClickListener {

    /** The section the screen opens on (start): the recommended users, or the contacts to invite. */
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_INVITE = 2;
    /**
     * Intent extra read by refreshList to pick a section to scroll to; it is removed after the
     * first scroll that finds the section.
     */
    private static final String EXTRA_TYPE = "type";

    @Bind(R.id.lv_contacts)
    RecyclerView recyclerView;
    @Bind(R.id.ivClearText)
    View clearText;
    @Bind(R.id.et_search)
    EditText searchText;
    @Bind(R.id.back_btn)
    View backBtn;

    private FriendsAdapter friendsAdapter;
    /**
     * Shared model for the whole list: refreshList and the search read it, delete and block events
     * trim its friends, and a ContactResult replaces it whole.
     */
    private GetFriendsResponse friendsResponse;
    private FriendCache friendsDao;
    /**
     * Phone contacts as loaded; null until loadPhoneContacts runs and again after onDestroy, and
     * while null the invite section is left out.
     */
    private List<EyeuPhoneContact> phoneContacts;
    /**
     * Phone contacts minus current friends once rebuilt with checkDup; the search matches against
     * this list rather than phoneContacts.
     */
    private List<EyeuPhoneContact> inviteContacts;
    private ContactsApi contactsApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // No opening animation; onClick and onBackPressed do the same when closing.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_list);
        ButterKnife.bind(this);
        // Enables the two @Subscriber methods below until onDestroy unregisters.
        EventBusHelper.register(this);
        // initData must come before setupViews, because setupViews calls refreshList, which uses
        // the adapter and friendsResponse created here.
        initData();
        setupViews();
    }

    private void initData() {
        contactsApi = ApiFactory.create(ContactsApi.class);
        friendsDao = (FriendCache) CacheManager.getInstance().get(FriendCache.class);
        friendsResponse = new GetFriendsResponse();
        friendsAdapter = new FriendsAdapter(this);
        // Cached friends are shown at once, before any network answer.
        friendsResponse.friends = friendsDao.getFriends();
        // Without an API instance no listener is added, so phone contacts are not loaded from
        // here.
        if (contactsApi != null) {
            ChatSettingsManager.getInstance().addListener(0, new ChatSettingsManager.ConnectionListener() {
                @Override
                public void onConnectionChanged(boolean netValid) {
                    // A screen closed before the answer came leaves it alone.
                    if (FriendsActivity.this.isDestroyed()) {
                        return;
                    }
                    // Hides the spinner that may have been shown at the end of initData.
                    FriendsActivity.this.dismissProgress();
                    //load system contacts and match with friends
                    requestContactsPermission();
                }
            });

        }

        // The spinner shows only when the cache has no friends. It is hidden by a connection
        // change or by a ContactResult event.
        boolean needLoading = friendsResponse.friends == null || friendsResponse.friends.isEmpty();
        if (needLoading) {
            showProgress();
        }
    }

    private void requestContactsPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            final String[] permission = new String[]{Manifest.permission.READ_CONTACTS};
            final FriendsActivity activity = this;
            PermissionManager.getInstance().requestPermissions(this, permission, new PermissionCallback() {
                @Override
                public void onGranted() {
                    // Both callbacks recheck the permission, so contacts load only when
                    // READ_CONTACTS is really held, whichever callback fires.
                    if (PermissionManager.getInstance().hasPermission(activity, Manifest.permission.READ_CONTACTS)) {
                        //succeed
                        loadPhoneContacts(true);
                    }
                }

                @Override
                public void onDenied(String rejectPermission) {
                    if (PermissionManager.getInstance().hasPermission(activity, Manifest.permission.READ_CONTACTS)) {
                        //succeed
                        loadPhoneContacts(true);
                    }
                }
            });
        } else {
            //load contacts
            loadPhoneContacts(true);
        }
    }

    /**
     * load system phone contacts
     */
    private void loadPhoneContacts(boolean refresh) {
        //load phone contacts
        phoneContacts = ContactUtils.getPhoneContacts(this);

        //copy the phone contacts, the originals are kept to rebuild the invite list
        inviteContacts = new ArrayList<>(phoneContacts);

        // Always true from requestContactsPermission, so loaded contacts are at once filtered
        // against friends.
        if (refresh) {
            refreshList(true);
        }
    }

    private void setupViews() {
        backBtn.setOnClickListener(this);
        clearText.setOnClickListener(this);

        searchText.setHint("搜索好友");
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty box rebuilds the full list without checkDup, so the current invite list
                // is reused as is.
                String inputText = searchText.getText().toString();
                if (TextUtils.isEmpty(inputText)) {
                    clearText.setVisibility(View.INVISIBLE);
                    refreshList(false);
                    return;
                }
                clearText.setVisibility(View.VISIBLE);

                //search name from contacts and my friends
                List<DisplayableItem> items = new ArrayList<>();
                // The query header comes first; searchFriends later strips it and adds a new one.
                items.add(new TitleItem(inputText));
                List matches;
                // Example: for query "an", matching friends and contacts give [title "an", friends
                // label, friend matches, invite label, contact matches]; with no matches only the
                // title is shown.
                if (friendsResponse != null && friendsResponse.friends != null && !friendsResponse.friends.isEmpty()) {
                    matches = ContactUtils.filterContacts(inputText, friendsResponse.friends);
                    if (matches != null && !matches.isEmpty()) {
                        items.add(new LabelItem("我的好友"));
                        items.addAll(matches);
                    }
                }
                //for phone contacts
                if (inviteContacts != null && !inviteContacts.isEmpty()) {
                    matches = ContactUtils.filterContacts(inputText, inviteContacts);
                    if (matches != null && !matches.isEmpty()) {
                        items.add(new LabelItem("邀请通讯录中的好友"));
                        items.addAll(matches);
                    }
                }
                //refresh adapter
                friendsAdapter.setSearchMode(true);
                friendsAdapter.setItems(items);
                friendsAdapter.notifyDataSetChanged();
            }

        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fills the adapter before it is attached; at this point only cached friends exist, since
        // phone contacts are still null.
        refreshList(false);

        recyclerView.setAdapter(friendsAdapter);
    }

    /**
     * Sections are added in the order requests, friends, recommends, invites, each with its label
     * only when non-empty. With checkDup the invite list is rebuilt from all phone contacts, minus
     * each friend found by contains/remove, so matching goes by the elements' equals. Example:
     * contacts A, B, C and friends B give invites A, C.
     */
    private void refreshList(boolean checkDup) {
        List<DisplayableItem> dataList = new ArrayList<>();
        //1.add requests
        if (friendsResponse != null) {
            if (friendsResponse.requests != null && !friendsResponse.requests.isEmpty()) {
                dataList.add(new LabelItem("好友请求"));
                dataList.addAll(friendsResponse.requests);
            }
            //2. add my contacts
            if (friendsResponse.friends != null && !friendsResponse.friends.isEmpty()) {
                dataList.add(new LabelItem("我的好友"));
                dataList.addAll(friendsResponse.friends);
            }
            //3.add other recommend friends
            if (friendsResponse.recommends != null && !friendsResponse.recommends.isEmpty()) {
                dataList.add(new LabelItem("他们也在玩狸猫相机"));
                dataList.addAll(friendsResponse.recommends);
            }
        }

        //4. phone contacts
        if (phoneContacts != null && inviteContacts != null) {
            // Rebuilding from phoneContacts lets contacts dropped as friends reappear once they
            // are no longer friends.
            if (checkDup) {
                inviteContacts = new ArrayList<>(phoneContacts);
                if (friendsResponse.friends != null && friendsResponse.friends.size() > 0) {
                    for (int i = 0; i < friendsResponse.friends.size(); i++) {
                        EyeuFriends friend = friendsResponse.friends.get(i);
                        if (friend != null && inviteContacts.contains(friend)) {
                            inviteContacts.remove(friend);
                        }
                    }
                }
            }
            if (!inviteContacts.isEmpty()) {
                dataList.add(new LabelItem("邀请通讯录中的好友"));
                dataList.addAll(inviteContacts);
            }
        }

        //load contact list Items
        friendsAdapter.setSearchMode(false);
        friendsAdapter.setItems(dataList);
        friendsAdapter.notifyDataSetChanged();

        // opened on a section: the list starts at its title once that section is there
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        String section = type == TYPE_RECOMMEND ? "他们也在玩狸猫相机" : type == TYPE_INVITE ? "邀请通讯录中的好友" : null;
        for (int i = 0; section != null && i < dataList.size(); i++) {
            if (dataList.get(i) instanceof LabelItem && section.equals(((LabelItem) dataList.get(i)).label)) {
                recyclerView.scrollToPosition(i);
                // Removing the extra stops later refreshes from jumping again; if the section is
                // not there yet, the extra stays for a later refresh.
                getIntent().removeExtra(EXTRA_TYPE);
                break;
            }
        }
    }

    public static void start(Context context, int type) {
        context.startActivity(new Intent(context, FriendsActivity.class).putExtra(EXTRA_TYPE, type));
    }

    @Override
    public void onClick(View v) {

        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.ivClearText:
                // Emptying the box fires afterTextChanged, which hides this button and restores
                // the full list.
                searchText.setText("");
                break;
        }
    }

    /**
     * Only delete and block events change the list; other types, unblocks (the user is a friend
     * again) and empty events are ignored. Removed friends are dropped locally and the invite list
     * is rebuilt.
     */
    @Subscriber
    public void onEyeuFriendsUpdateEvent(EyeuFriendsEvent event) {
        if (event == null || event.friends == null || event.friends.isEmpty()) {
            return;
        }
        // For a block event only the first friend's isFriend() decides whether the whole event is
        // applied.
        if (event.type != EyeuFriendsEvent.TYPE_DELETE && (event.type != EyeuFriendsEvent.TYPE_BLOCK_STATE || event.friends.get(0).isFriend())) {
            return;
        }
        if (friendsResponse.friends != null && !friendsResponse.friends.isEmpty()) {
            // Removal goes by equals, like the invite matching in refreshList.
            friendsResponse.friends.removeAll(event.friends);
        }
        // checkDup lets removed friends who are phone contacts return to the invite section.
        refreshList(true);
    }

    @Subscriber
    public void onFriendsUpdateEvent(ContactResult event) {
        // Runs for every status, so any ContactResult ends the loading spinner.
        dismissProgress();
        // For status 2 (a requests-only load) the spinner is hidden but the list is left
        // unchanged. Otherwise a non-null response replaces requests, friends and recommends together.
        if (event.status != 2) {
            if (event.friendsResponse != null) {
                friendsResponse = event.friendsResponse;
                refreshList(true);
            }
        }
    }

    @Override
    protected void onDestroy() {

        EventBusHelper.unregister(this);
        super.onDestroy();

        //report log
        if (friendsResponse != null) {

            // Missing lists count as 0.
            long friendsCount = friendsResponse.friends != null ? friendsResponse.friends.size() : 0;
            long requestsCount = friendsResponse.requests != null ? friendsResponse.requests.size() : 0;

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("friends", friendsCount);
                jsonObject.put("requests", requestsCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventLogger.logEvent("myfriends_count", jsonObject);
        }
        //save to cache
        if (friendsDao != null && friendsResponse != null && friendsResponse.friends != null && !friendsResponse.friends.isEmpty()) {
            friendsDao.saveFriends(friendsResponse.friends);
        }

        // A refreshList after this leaves out the invite section.
        phoneContacts = null;
        inviteContacts = null;
    }

    /**
     * request server to search
     */
    public void searchFriends(final String key) {
        //request server
        if (contactsApi != null) {
            // Only runs with an API instance; the spinner is hidden by onSuccess or by onMessage.
            showProgress();
            contactsApi.searchUser(key).enqueue(new ResponseCallback<SearchUserResponse>() {
                @Override
                public void onSuccess(SearchUserResponse searchUserResponse) {
                    super.onSuccess(searchUserResponse);
                    dismissProgress();

                    // An empty or missing result leaves the current list unchanged.
                    if (searchUserResponse != null && searchUserResponse.users != null && !searchUserResponse.users.isEmpty()) {
                        //merge with the items
                        List<DisplayableItem> oldItems = friendsAdapter.getItems();
                        //clear search header
                        if (oldItems != null) {
                            // Old query headers are removed so only the new one remains at the
                            // top.
                            Iterator<DisplayableItem> iterator = oldItems.iterator();
                            while (iterator.hasNext()) {
                                DisplayableItem item = iterator.next();
                                if (item instanceof TitleItem) {
                                    iterator.remove();
                                }
                            }
                            //deduplicate list
                            if (!oldItems.isEmpty()) {
                                for (EyeuFriendsRecommend friendRecommend : searchUserResponse.users) {
                                    if (friendRecommend == null) {
                                        continue;
                                    }
                                    // Found users with friend_state above 1 already in the list
                                    // are removed so they appear once, at the top. Example: old
                                    // [title, label, X, Y] and users X (state 2), Z (state 0) give
                                    // [title key, X, label, Y].
                                    if (friendRecommend.friend_state > 1 && oldItems.contains(friendRecommend)) {
                                        oldItems.remove(friendRecommend);
                                    }
                                }
                            }
                        }

                        //refresh result at the top of the list
                        List<DisplayableItem> tmpList = new ArrayList<>();
                        //search header
                        tmpList.add(new TitleItem(key));
                        for (EyeuFriendsRecommend friendRecommend : searchUserResponse.users) {
                            // Users with friend_state 1 or below are not shown.
                            if (friendRecommend.friend_state > 1) {
                                tmpList.add(friendRecommend);
                            }
                        }
                        //concat lists
                        if (oldItems != null && !oldItems.isEmpty()) {
                            tmpList.addAll(oldItems);
                        }
                        //load contact list Items
                        friendsAdapter.setSearchMode(true);
                        friendsAdapter.setItems(tmpList);
                        friendsAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onMessage(ResponseMessage responseMessage) {
                    super.onMessage(responseMessage);
                    // A message answer only hides the spinner; the list is unchanged.
                    dismissProgress();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No closing animation on back.
        overridePendingTransition(0, 0);
    }
}
