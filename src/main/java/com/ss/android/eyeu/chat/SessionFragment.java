/*
 * Shows the conversation list screen: a RecyclerView of SessionAdapter rows below a network-status
 * header, with buttons that open the friends and settings screens. onViewCreated builds two action
 * sheets and wires the list, then creates a SessionPresenter and asks it to load sessions;
 * setSessions, addSession, refreshItem, refreshList and updateNetworkState let other code update
 * the list afterwards. Long-pressing a chat session opens a sheet to pin, unpin or delete it,
 * while the friend requests row opens a delete-only sheet. sendMessages and addFriendSessions send
 * one payload to several recipients through the chat managers.
 */
package com.ss.android.eyeu.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.DimenUtils;
import com.ss.android.chat.manager.ChatMediaManager;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.JsonUtils;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.chat.transfer.StoryReleaser;
import com.ss.android.chat.ui.bean.ChatVideoMessageExtra;
import com.ss.android.chat.ui.util.ChatUiHelper;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BasePresenterFragment;
import com.ss.android.eyeu.common.ChatSettingsManager;
import com.ss.android.eyeu.common.stats.EventStats;
import com.ss.android.eyeu.common.utils.DialogUtils;
import com.ss.android.eyeu.contacts.FriendsActivity;
import com.ss.android.eyeu.im.manager.MessageManager;
import com.ss.android.eyeu.setting.SettingActivity;
import com.ss.android.eyeu.widget.HeaderAdapterWrapper;
import com.ss.baselibrary.dialog.ActionSheet;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.util.List;

/**
 * intro  会话列表的View
 */
public class SessionFragment extends BasePresenterFragment<SessionPresenter>
        implements ActionSheet.OnItemClickListener{

    @Bind(R.id.list) RecyclerView recyclerView;
    @Bind(R.id.seesion_contact) ImageView contactBtn;
    @Bind(R.id.seesion_setup) ImageView setUpImageBtn;

    SessionAdapter adapter = new SessionAdapter();

    View networkErrorView;

    /**
     * Tapping the network header opens the system wireless settings.
     */
    View.OnClickListener wirelessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            v.getContext().startActivity(intent);
        }
    };

    /**
     * Created on the first pin request and reused after that.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_session, container, false);
        // Top padding equal to the status bar height keeps the content below the status bar.
        root.setPadding(root.getPaddingLeft(), DimenUtils.getStatusBarHeight(getActivity()),
                root.getPaddingRight(), root.getPaddingBottom());
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Item 0 of this sheet toggles pinning and its text is reset on each long press; any other
        // index deletes the session.
        actionSheet = new ActionSheet.Builder()
                .setItems(new String[]{"置顶聊天", "删除聊天"})
                .setOnItemClickListener(this)
                .build(getActivity());
        // Single-item sheet for the friend requests row; any choice dismisses the requests through
        // the presenter.
        deleteSheet = new ActionSheet.Builder()
                .setItems(new String[]{"删除聊天"})
                .setTitle("新的好友请求")
                .setOnItemClickListener(deleteListener)
                .build(getActivity());

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        HeaderAdapterWrapper headerAdapterWrapper = new HeaderAdapterWrapper(adapter);
        // Inflated without a parent; networkErrorView inside it is the part that
        // updateNetworkState shows or hides.
        View headerView = LayoutInflater.from(view.getContext()).inflate(R.layout.header_im_status, null);
        networkErrorView = headerView.findViewById(R.id.container);
        headerView.setOnClickListener(wirelessClickListener);
        headerAdapterWrapper.addHeaderView(headerView);
        recyclerView.setAdapter(headerAdapterWrapper);
        adapter.notifyDataSetChanged();
        // Positions come from SessionAdapter.getAdapterPosition(), which counts the network header
        // above the sessions, so one is taken off to index the session list.
        adapter.setItemClickListener(new SessionAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SessionItem session = adapter.getSession(position - 1);
                // type 0: chat session, type 1: new friend requests
                switch (session.type){
                    case 0:
                        // Opens the chat, using the message's display target as the user id.
                        SSChatActivity.startChatByUid(getActivity(), session.message.getDisplayTarget());
                        EventStats.chatStats.onEvent("message_list_to_chat_room");
                        break;
                    case 1:
                        try {
                            if(getActivity()!=null){
                                getActivity().overridePendingTransition(0,0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Opens the same friends screen as the contacts button.
                        startActivity(new Intent(getActivity(), FriendsActivity.class));
                        EventStats.friendStats.onEvent("click_new_friend_request");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                SessionItem session = adapter.getSession(position - 1);
                // Friend request row: only deletion is offered.
                if(session.type == 1){
                    deleteSheet.show();
                }else{
                    // A session with no cached contact gets no sheet at all.
                    if(session.contact != null){
                        ChatMessage message = session.message;
                        String name = session.contact.name;
                        actionSheet.setTitle(name);
                        actionSheet.setSubTitle(session.contact.account);
                        // The session is stored as the sheet's tag so that onItemClick knows which
                        // row was pressed.
                        actionSheet.setTag(session);
                        actionSheet.show();
                        if(session.contact.top == 0) {
                            actionSheet.setItemText("置顶聊天", 0);
                        }else {
                            actionSheet.setItemText("取消置顶", 0);
                        }
                        EventStats.friendStats.onEvent("press_show_dailog");
                    }
                }
            }
        });
        bindClickListeners();
        // The presenter is created only after the adapter and listeners are in place, then it
        // loads the sessions.
        presenter = new SessionPresenter(this);
        presenter.loadSessions();
    }

    public void setSessions(List<SessionItem> sessions){
        adapter.setSessions(sessions);
    }

    public void addSession(SessionItem session) {
        adapter.addSession(session);
        // SessionAdapter.addSession does not notify, so the insert at the new last index is
        // reported here; with 5 sessions that is index 4 of the inner adapter.
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
    }

    public void refreshItem(int position) {
        // The position goes straight to SessionAdapter, so it is an index into the session list.
        adapter.notifyItemChanged(position);
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void updateNetworkState() {
        // The header shows only while no network is available; networkErrorView exists only after
        // onViewCreated.
        if (NetworkUtils.isNetworkAvailable(recyclerView.getContext())) {
            networkErrorView.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new incoming message pulses the chat tab of the main screen.
     */
    public void updateMainActivity() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.animateFirstTab();
        }
    }

    public void goToMainTab() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.switchToMainTab();
        }
    }

    private ActionSheet actionSheet;
    private ActionSheet deleteSheet;

    @Override
    public void onItemClick(int which) {
        // The tag check skips the click when no session was stored by a long press.
        if(actionSheet.getTag() instanceof  SessionItem) {
            SessionItem session = (SessionItem) actionSheet.getTag();
            if (session.contact != null) {
                if (which == 0) {
                    // Requests the opposite of the current state: top 0 sends "top", and any other
                    // value sends "untop".
                    final String top = session.contact.top == 0 ? "top" : "untop";
                    if(progressDialog==null){
                        progressDialog = DialogUtils.createProgressDialog(getActivity());
                    }
                    // Not cancelable, so the screen waits for updateTop's callback, which
                    // dismisses the dialog whether or not it succeeded.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    ChatSettingsManager.getInstance().updateTop(session.contact, top, new ChatSettingsManager.ConnectionListener() {
                        @Override
                        public void onResult(boolean success) {
                            progressDialog.dismiss();
                        }
                    });
                    // Only pinning is logged; unpinning sends no event.
                    if(session.contact.top == 0){
                        EventStats.friendStats.onEvent("click_top_message");
                    }
                } else {
                    // Any index other than 0 deletes the session by its display target.
                    MessageManager.getInstance().deleteSession(session.message.getDisplayTarget(), true);
                    EventStats.friendStats.onEvent("click_delete_message");
                }
                actionSheet.dismiss();
            }
        }
    }

    private ActionSheet.OnItemClickListener deleteListener = new ActionSheet.OnItemClickListener() {
        @Override
        public void onItemClick(int which) {
            // The index is ignored because the sheet has only one item.
            presenter.dismissFriendRequest();
            deleteSheet.dismiss();
        }
    };

    private void bindClickListeners(){
        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FriendsActivity.class));
                EventStats.friendStats.onEvent("click_myfriends");
            }
        });

        setUpImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
                EventStats.friendStats.onEvent("click_setting");
            }
        });
    }

    public void addFriendSessions(long[] ids, EyeuFriends request){
        for (long id : ids) {
            // One friend message per id, each added through MessageManager.
            ChatMessage message = ChatUiHelper.createFriendMessage(String.valueOf(id), request);
            MessageManager.getInstance().addMessage(message);
        }
    }

    public void sendMessages(long[]ids, boolean local, int messageType, Uri file, @Nullable Uri cover, String message) {
        // Ids are converted to strings here for the image path; the video path converts each id
        // again inside its loop.
        String[] memberIds = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            memberIds[i] = String.valueOf(ids[i]);
        }
        // type 1: image, type 2: video
        if (messageType == 1) {
            // One sendImage call covers all members; any messageType other than 1 or 2 sends
            // nothing.
            ChatMediaManager.getInstance().sendImage(memberIds, file.getPath(), true, local);
        } else if(messageType == 2) {
            // message holds a VideoMessage in JSON, and its width and height fill the shared
            // extra.
            VideoMessage videoMessage = JsonUtils.gson.fromJson(message, VideoMessage.class);
            ChatVideoMessageExtra videoMessageExtra = new ChatVideoMessageExtra();
            // The extra marks the video as already uploaded at progress 100 and points at the
            // local file and the optional cover.
            videoMessageExtra.setUploaded();
            videoMessageExtra.localPath = file.getPath();
            videoMessageExtra.localCover = cover != null ? cover.getPath() : null;
            videoMessageExtra.width = videoMessage.width;
            videoMessageExtra.height = videoMessage.height;
            videoMessageExtra.progress = 100;
            videoMessageExtra.timestamp = System.currentTimeMillis();
            for (long id : ids) {
                ChatMessage chatMessage = JsonUtils.createVideoMessage(String.valueOf(id), videoMessage);
                // Each recipient gets its own message, but all of them share this same extra
                // object, stored both as an object and as JSON.
                chatMessage.setPayload(videoMessageExtra);
                chatMessage.setPayloadJson(JsonUtils.gson.toJson(videoMessageExtra));
                MessageManager.getInstance().addMessage(chatMessage);
            }
            // When local is set, the video is also released once as a story after all messages are
            // added.
            if (local) {
                StoryReleaser.releaseVideoStory(videoMessage);
            }
        }
    }
}
