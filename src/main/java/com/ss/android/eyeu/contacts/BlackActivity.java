/*
 * Shows the blocked-contacts list, filters it by the search box, and lets the user unblock or
 * delete an entry through an action sheet. onCreate binds views and then runs initFields before
 * setupViews. setupViews draws the cached block list at once and requests a fresh one from the
 * server, whose reply overwrites both the field and the cache. Friend-update events from the
 * message bus remove entries whose state is no longer 3 or 4. Every redraw goes through showList,
 * and showActionDialog stores the chosen friend on the sheet so onItemClick can act on it.
 */
package com.ss.android.eyeu.contacts;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity;
import com.ss.android.eyeu.contact.EyeuFriendsEvent;
import com.ss.android.eyeu.common.ChatSettingsManager;
import com.ss.android.eyeu.common.cache.impl.FriendCache;
import com.ss.android.eyeu.common.cache.CacheManager;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.messagebus.EventBusHelper;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.dialog.ActionSheet;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;
import com.ss.baselibrary.retrofitMode.mode.contact.GetBlackResponse;

import java.util.ArrayList;
import java.util.List;

public class BlackActivity extends BackActivity implements ActionSheet.ActionSheetListener {
    @Bind(R.id.lv_contacts)
    RecyclerView recyclerView;
    @Bind(R.id.empty_text)
    View emptyText;
    @Bind(R.id.et_search)
    EditText etSearch;
    @Bind(R.id.ivClearText)
    ImageView ivClearText;

    /**
     * Shared source list. It starts from the cache, is replaced by the server reply and is trimmed
     * by update events. It can still be null when neither source has supplied data.
     */
    private List<EyeuFriends> blackList;
    private ContactsApi contactsApi;
    private BlackListAdapter adapter;
    /**
     * Rebuilt on each showActionDialog call. onItemClick reads the friend attached with setData,
     * and onDestroy dismisses the sheet.
     */
    private ActionSheet actionDialog;
    private FriendCache friendCache;

    @Override
    public void onItemClick(int index) {
        if (actionDialog.getData() instanceof EyeuFriends) {
            EyeuFriends dialogFriend = (EyeuFriends) actionDialog.getData();
            if (index == 0) {
                ChatSettingsManager.getInstance().updateSetting(dialogFriend, "unblock", null);
            } else if (index == 1) {
                ChatSettingsManager.getInstance().deleteFriend(dialogFriend, null);
            }
            actionDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black);
        ButterKnife.bind(this);
        setToolbarTitle("\u9ed1\u540d\u5355");
        // Must run before setupViews, which uses the API, cache and adapter created here.
        initFields();
        setupViews();
        // Registered after the views exist, because handlers redraw them; onDestroy unregisters.
        EventBusHelper.register(this);
    }

    private void initFields() {
        contactsApi = ApiFactory.create(ContactsApi.class);
        friendCache = CacheManager.getInstance().get(FriendCache.class);
        adapter = new BlackListAdapter(this);
    }

    @Subscriber
    public void onEyeuFriendsUpdateEvent(EyeuFriendsEvent event) {
        // Entries whose new state is 3 or 4 are kept, and any other state removes the matching
        // user. For example, one friend in state 1 whose user_id is in the list is removed and
        // causes a single redraw, while a friend in state 4 is ignored.
        boolean updated = false;
        int index;
        for (EyeuFriends friends : event.friends) {
            if (friends.friend_state != 3 && friends.friend_state != 4) {
                index = indexOfFriend(friends);
                if (index >= 0) {
                    blackList.remove(index);
                    updated = true;
                }
            }
        }
        if (updated) {
            showList(blackList, false);
        }
    }

    /**
     * Linear scan by user_id. It returns -1 when the list is null or has no match, and the first
     * index when an id appears twice.
     */
    private int indexOfFriend(EyeuFriends friends) {
        if (blackList == null) {
            return -1;
        }
        int len = blackList.size();
        for (int i = 0; i < len; i++) {
            if (blackList.get(i).user_id == friends.user_id) {
                return i;
            }
        }
        return -1;
    }

    private void setupViews() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters the full blackList rather than the previous result, so
                // deleting characters widens the results again.
                String name = etSearch.getText().toString();
                List<EyeuFriends> list = ContactUtils.filterContacts(name, blackList);
                showList(list, false);
            }
        });

        // The cached list gives an immediate render, so the progress indicator appears only when
        // the cache holds nothing to show.
        blackList = friendCache.getBlackList();
        if (blackList == null || blackList.isEmpty()) {
            showProgress();
        }

        if (contactsApi != null) {
            // On success the reply replaces both the field and the cache, then redraws with
            // init=false so an empty reply shows the empty text. onMessage only hides progress and
            // leaves the cached rows on screen.
            contactsApi.getBlackList().enqueue(new ResponseCallback<GetBlackResponse>() {
                @Override
                public void onSuccess(GetBlackResponse getBlackResponse) {
                    super.onSuccess(getBlackResponse);
                    blackList = getBlackResponse.blacklist;
                    friendCache.saveBlackList(blackList);
                    showList(blackList, false);
                    dismissProgress();
                }

                @Override
                public void onMessage(ResponseMessage message) {
                    super.onMessage(message);
                    dismissProgress();
                }
            });
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // init=true keeps the empty text hidden for the cached render, so an empty cache does not
        // show it while the request is still pending.
        showList(blackList, true);
        recyclerView.setAdapter(adapter);
    }

    private void showList(List<EyeuFriends> list, boolean init) {
        // A null list leaves both the adapter and the empty text unchanged.
        if (list != null) {
            // The empty text appears only for non-initial empty lists. The adapter receives a
            // copy, so later removals from blackList do not reach its rows until the next call.
            if (!init && list.isEmpty()) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            adapter.setData(new ArrayList<>(list));
            adapter.notifyDataSetChanged();
        }
    }

    public void showActionDialog(EyeuFriends friend) {
        if (friend != null) {
            String[] strings;
            // State 4 offers only the first action, so onItemClick can receive index 1 only for
            // friends in other states.
            if (friend.friend_state == 4) {
                strings = new String[]{"\u79fb\u9664\u9ed1\u540d\u5355",};
            } else {
                strings = new String[]{
                        "\u79fb\u9664\u9ed1\u540d\u5355",
                        "\u5220\u9664\u597d\u53cb"};
            }
            actionDialog = new ActionSheet.Builder().setItems(strings).setListener(this).build(this);
            actionDialog.setTitle(friend.name);
            actionDialog.setSubtitle(friend.account);
            actionDialog.setData(friend);
            actionDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from touching views during teardown, and the open sheet
        // is dismissed so its window does not outlive the activity.
        EventBusHelper.unregister(this);
        if (actionDialog != null) {
            actionDialog.dismiss();
        }
        super.onDestroy();
    }

    @OnClick(R.id.ivClearText)
    public void onClick() {
        // Clearing the text fires afterTextChanged, which filters with an empty name and redraws.
        etSearch.setText("");
    }

}
