/*
 * Builds the main recipient list for SendActivity and acts as its search target under the "send"
 * tag. Its recent-chat friends come from a MessageManager observer that is registered in onCreate
 * and removed in onDestroy, and each sync rebuilds the friends list and calls refreshList. The
 * list layout depends on the send type in the arguments. onStart pushes the current friends to
 * SendActivity.syncSelection so their selected state matches the activity.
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

import com.ss.android.chat.sdk.im.MessageListenerAdapter;
import com.ss.android.chat.sdk.im.MsgListener;
import com.ss.android.chat.sdk.message.SessionState;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.common.ChatSettingsManager;
import com.ss.android.eyeu.contacts.ContactUtils;
import com.ss.android.eyeu.contacts.model.BreakItem;
import com.ss.android.eyeu.contacts.model.LabelItem;
import com.ss.android.eyeu.im.manager.MessageManager;
import com.ss.baselibrary.retrofitMode.mode.DisplayableItem;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SendFragment extends BaseFragment implements SendActivity.SearchCallback {
    @Bind(R.id.lv_contacts)
    RecyclerView recyclerView;
    private SendToAdapter adapter;
    private int sendType = 0;

    /**
     * Recent-chat friends, replaced on each message sync and read by refreshList, filter and
     * notifyActivity.
     */
    private List<EyeuFriends> friends = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    private void initArguments() {
        // Uses 1 when the argument is absent.
        sendType = getArguments().getInt("send_type", 1);
        adapter = new SendToAdapter(getActivity());
        // The adapter is created before the view exists so onViewCreated can attach it, and the
        // observer is registered before the conversation refresh is requested.
        MessageManager.getInstance().addObserver("", friendsListener);
        MessageManager.getInstance().refreshConversations();
    }

    public void refreshList() {
        List<DisplayableItem> items = new ArrayList<>();
        // Every layout starts with this header. Media sends then add the 24H entry, recent chats
        // when there are any, and the other share channels.
        items.add(new BreakItem(-1, "我的好友", 1));
        switch (sendType) {
            case 1://发送给好友列表集
                items.add(new LabelItem("24H"));
                // Reads the static entry that SendActivity creates in initData, so this list
                // depends on that activity being alive.
                items.add(SendActivity.myFriend);
                if (friends != null && friends.size() > 0) {
                    items.add(new LabelItem("最近聊天"));
                    items.addAll(friends);
                }

                items.add(new LabelItem("其他方式"));
                items.add(new BreakItem(R.drawable.contact_qq, "QQ好友", 3));
                items.add(new BreakItem(R.drawable.contact_qzone, "QQ空间", 5));
                items.add(new BreakItem(R.drawable.contact_wechat, "微信好友", 4));
                items.add(new BreakItem(R.drawable.contact_moments, "微信朋友圈", 6));
                items.add(new BreakItem(R.drawable.contact_contact, "手机通讯录好友", 2));
                break;
            case 2://分享给好友列表集
                // Card shares show only recent chats, so with no synced friends the list holds
                // just the header.
                if (friends != null && friends.size() > 0) {
                    items.add(new LabelItem("最近聊天"));
                    items.addAll(friends);
                }
                break;
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the adapter's selection state and stops receiving message syncs.
        if (adapter != null) adapter.clearSelection();
        MessageManager.getInstance().removeObserver("", friendsListener);
    }

    @Override
    public void refresh() {
        refreshList();
    }

    @Override
    public boolean filter(String text) {
        boolean hasData = false;
        List<DisplayableItem> items = new ArrayList<>();
        // The label is shown whenever recent chats exist, even if none match. Returning false in
        // that case lets SendActivity show its empty view.
        if (friends != null && friends.size() > 0) {
            items.add(new LabelItem("最近聊天"));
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

    private MsgListener friendsListener = new MessageListenerAdapter() {
        @Override
        public void onMsgsSynced(Map<String, SessionState> userInfoModelHashMap) {
            // Only synced sessions with a last message whose users are also friends in ChatSettingsManager are
            // added. The list is rebuilt and shown even when the map is empty.
            friends.clear();
            if (userInfoModelHashMap != null && !userInfoModelHashMap.isEmpty()) {
                Set<String> keys = userInfoModelHashMap.keySet();
                for (String key : keys) {
                    if (userInfoModelHashMap.get(key) != null && userInfoModelHashMap.get(key).getLastMessage() != null) {
                        EyeuFriends friend = ChatSettingsManager.getInstance().getFriend(key);
                        if (friend != null && friend.isFriend()) {
                            friends.add(friend);
                        }
                    }
                }
            }
            refreshList();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recycler_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        notifyActivity();
    }

    /**
     * Skipped while the activity is finishing. Otherwise the recent chats pick up selections made
     * in either fragment.
     */
    private void notifyActivity() {
        if (getActivity() instanceof SendActivity) {
            SendActivity activity = (SendActivity) getActivity();
            if (!activity.isFinishing()) {
                activity.syncSelection(friends);
            }
        }
    }
}
