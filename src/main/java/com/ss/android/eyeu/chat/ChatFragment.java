/*
 * Runs the chat screen for one friend, whose uid comes from the "e_uid" fragment argument. It
 * wires the input panel, send bar, express suggestion view and message list, and builds text,
 * picture, video, card, magic and express-image messages that go to MessageManager or MediaSender
 * and into the list. The ChatMessageListener presenter loads history. Until setInitialMessages
 * runs, messages from addMessage and appendMessages are buffered in pendingMessages and merged
 * into the first bind; after that they go straight to the list view. The launching intent can
 * request an action or carry edited media or a card to send, results from the gallery (1000) and
 * video screen (1001) are sent on return, and the input draft is restored when the view is created
 * and saved in onDestroy.
 */
package com.ss.android.eyeu.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.chat.expression.ExpressLoader;
import com.ss.android.chat.manager.DraftManager;
import com.ss.android.chat.manager.MediaSender;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.JsonUtils;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.sdk.im.message.MagicExpressMessage;
import com.ss.android.chat.sdk.im.message.TextMessage;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.chat.ui.messageutil.MessageFormatter;
import com.ss.android.chat.ui.widget.ChatInputPanel;
import com.ss.android.chat.ui.widget.SendMessageBar;
import com.ss.android.chat.ui.widget.express.ChatEmojiconMenu;
import com.ss.android.chat.ui.widget.express.EmojiconGroupItem;
import com.ss.android.chat.ui.widget.iexpress.IExpressView;
import com.ss.android.chat.transfer.StoryReleaser;
import com.ss.android.chat.upload.util.UploadUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.base.BasePresenterFragment;
import com.ss.android.eyeu.dispatch.MessageDispatcher;
import com.ss.android.eyeu.common.ChatSettingsManager;
import com.ss.android.eyeu.common.stats.EventTracker;
import com.ss.android.eyeu.common.main.AccountManager;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.im.manager.MessageManager;
import com.ss.android.eyeu.video.ui.VideoActivity;
import com.ss.android.mediaselector.MultiMediaSelectorActivity;
import com.ss.android.mediaselector.bean.SelectorMediaBase;
import com.ss.baselibrary.retrofitMode.mode.chat.IExpressBean;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the refresh, express-loaded, input-panel, send-bar and express-view callbacks so that
 * each of those widgets reports back into the methods below.
 */
public class ChatFragment extends BasePresenterFragment<ChatMessageListener> implements SwipeRefreshLayout.OnRefreshListener
        , ExpressLoader.OnExpressLoadedListener, ChatInputPanel.ActionListener, SendMessageBar.SendActionListener
        , IExpressView.ActionListener {

    @Bind(R.id.chat_input_panel)
    ChatInputPanel chatInputPanel;
    @Bind(R.id.chat_message_list)
    SSChatMessageListView chatMessageListView;

    SendMessageBar sendMessageBar;
    ChatEmojiconMenu emojiconMenu;
    Toolbar toolbar;
    /**
     * Recipient of every message built here and the key used to load and save the draft.
     */
    String friendUid;

    /**
     * Stays false until setInitialMessages binds the first page, and decides whether addMessage
     * and appendMessages write to the list view or to pendingMessages.
     */
    private boolean initialLoaded;

    private TextView titleView;

    // Messages collected before the initial list has been bound
    List<ChatMessage> pendingMessages = new ArrayList<>();

    /**
     * Slides iExpressView in and out; created in onViewCreated and used by the text watcher and
     * the express callbacks.
     */
    private BottomSlideAnimator emotionHelper;
    @Bind(R.id.i_express)
    IExpressView iExpressView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Requires arguments containing "e_uid"; every later step that builds a message or reads a
        // draft depends on this value.
        friendUid = getArguments().getString("e_uid");

        chatInputPanel.bindKeyboard(getActivity().getWindow());
        chatInputPanel.setActionListener(this);
        chatInputPanel.setOnEventListener(new ChatInputPanel.OnEventListener() {
            @Override
            public void onItemSelected(EmojiconGroupItem item) {
                EventTracker.trackEvent("preview_magic_emotion");
            }

            @Override
            public void onTabChanged(int position) {
                // Only the first tab is tracked; other tab changes send no event.
                if (position == 0) {
                    EventTracker.trackEvent("magic_emotion_list");
                }
            }
        });
        sendMessageBar = chatInputPanel.getSendMessageBar();
        emojiconMenu = chatInputPanel.getEmojiconMenu();

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setupToolbar();

        // Set on both the list and its container so that a touch anywhere in the message area
        // closes the input panel.
        chatMessageListView.listView.setOnTouchListener(touchListener);
        chatMessageListView.listLayout.setOnTouchListener(touchListener);

        sendMessageBar.setActionListener(this);
        sendMessageBar.galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1000 is matched in onActivityResult, which sends each selected
                // picture.
                MultiMediaSelectorActivity.startFromFragment(ChatFragment.this, 1000);
            }
        });

        // The presenter must exist before onRefresh can call loadMessagesBefore on it.
        presenter = new ChatMessageListener(this, friendUid);
        presenter.loadMessages();

        chatMessageListView.setOnRefreshListener(this);
        iExpressView.setOnActionListener(this);

        sendMessageBar.inputEditText.addTextChangedListener(inputWatcher);
        // Created before the draft is restored below, because setText fires inputWatcher, which
        // may call emotionHelper.hide.
        emotionHelper = BottomSlideAnimator.create(iExpressView);

        String draft = DraftManager.getInstance().getDraft(friendUid);
        if (!TextUtils.isEmpty(draft)) {
            sendMessageBar.inputEditText.setText(draft);
        }


        chatInputPanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop
                    , int oldRight, int oldBottom) {
                // Scrolls only when the panel's bottom moved up by exactly the keyboard height,
                // i.e. the keyboard opened; for example, oldBottom 1800, bottom 1000 and a
                // keyboard height of 800 scrolls to the newest message.
                if (oldBottom - bottom == cn.dreamtobe.kpswitch.util.KeyboardUtil.getKeyboardHeight(getContext())) {
                    chatMessageListView.scrollToBottom();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountManager accountManager = (AccountManager) AccountManager.getInstance();
        // Plays magic messages dispatched for this friend while the screen was away;
        // iterator.remove drops each one from the shared pending list so it plays only once.
        if (accountManager.hasPendingMagicMessage()) {
            Iterator<ChatMessage> iterator = MessageDispatcher.getInstance().getPendingMessages().iterator();
            while (iterator.hasNext()) {
                ChatMessage message = iterator.next();
                if (friendUid.equals(message.getDisplayTarget())) {
                    // Content is filled first because the attachment is cast to
                    // MagicExpressMessage on the next line.
                    MessageFormatter.fillContent(message);
                    MagicExpressMessage content = (MagicExpressMessage) message.getAttachment();
                    MagicExpressActivity.startMagicExpress(getContext(), content.name, String.valueOf(message.getDisplayTarget())
                            , message.isFromMe(), true);
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only on first creation, so a restored fragment does not send the intent's media or
        // card a second time.
        if (savedInstanceState == null) {
            handleIntent();
        }
    }

    @Override
    public void onItemSelected(IExpressBean iexpress) {
        sendExpressImage(iexpress);
    }

    @Override
    public void onCloseClicked() {
        emotionHelper.hide();
    }

    @Override
    public void onExpressLoaded(@NonNull String text, @Nullable List<IExpressBean> emotions) {
        // A result is shown only if it is non-empty and matches the current input; for example, a
        // result for "hi" that arrives after the text became "hip" hides the view instead.
        if (!UploadUtils.isEmpty(emotions)
                && text.equals(sendMessageBar.inputEditText.getText().toString())) {
            iExpressView.setData(emotions);
            emotionHelper.show();
            EventTracker.trackEvent("show_intellegent_emotion");
        } else {
            emotionHelper.hide();
        }
    }

    @Override
    public void onMagicItemSelected(EmojiconGroupItem item) {
        // Sends are limited per friend; recordSend runs only after a successful send so the
        // limiter counts it.
        if (MagicSendLimiter.getInstance().canSend(friendUid)) {
            MagicExpressMessage content = new MagicExpressMessage();
            content.name = item.name;

            ChatMessage message = JsonUtils.createChatMessage(friendUid, content);
            MessageManager.getInstance().sendMessage(message);
            addMessage(message);
            MagicSendLimiter.getInstance().recordSend(friendUid);
            // Sets the fullscreen window flag before the magic animation activity starts.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            MagicExpressActivity.startMagicExpress(getContext(), item.name, String.valueOf(message.getDisplayTarget()),
                    message.isFromMe(), true);
            EventTracker.trackEvent("send_magic_emotion");
        } else {
            ToastUtils.showToast(getContext(), "发送太快啦，过一会再发吧～");
        }
    }

    public boolean isInputPanelShown() {
        return chatInputPanel.isKeyboardShowing();
    }

    /**
     * Back first closes the input panel; true when it did.
     */
    public boolean onBackPressed() {
        // Lets the host close the keyboard or panel first and only leave the screen on a second
        // back press.
        if (isInputPanelShown()) {
            chatInputPanel.hidePanel();
            return true;
        }
        return false;
    }

    private void handleIntent() {
        Intent intent = getActivity().getIntent();
        // With no extras, send_type defaults to 1 and e_a_type to -1, which falls through to the
        // media branch.
        int type = intent.getIntExtra("send_type", 1);
        int action = intent.getIntExtra("e_a_type", -1);
        switch (action) {
            case 1:
                // Posted so that focus is requested after the list has been laid out.
                chatMessageListView.post(new Runnable() {
                    @Override
                    public void run() {
                        sendMessageBar.inputEditText.requestFocus();
                    }
                });
                break;
            case 2:
                onVideoClick();
                break;
            default: {
                switch (type) {
                    case 1: {
                        int mediaType = intent.getIntExtra("meida_type_key", 1);
                        Uri url = intent.getParcelableExtra("edited_file_uri_key");
                        String editedText = intent.getStringExtra("e_exist_msg");
                        boolean contain = intent.getBooleanExtra("contain_story", false);
                        // A missing URI sends nothing.
                        if (url != null) {
                            // With accompanying text, the message is built from the URI and sent
                            // directly without addMessage; without text, the file path goes
                            // through sendPicture or sendVideo, which check that the file exists.
                            if (!TextUtils.isEmpty(editedText)) {
                                ChatMessage message = null;
                                if (mediaType == 1) {
                                    message = MessageFormatter.buildImageMessage(friendUid, editedText, url);
                                    EventTracker.trackEvent("send_pics");
                                } else {
                                    Uri cover = intent.getParcelableExtra("edited_cover_uri_key");
                                    message = MessageFormatter.buildVideoMessage(friendUid, editedText, url, cover);
                                    EventTracker.trackEvent("send_videos");
                                }
                                if (message != null) {
                                    MessageManager.getInstance().sendMessage(message);
                                    // When the intent marks the media as a story, the attachment
                                    // is also released as an image or video story.
                                    if (contain) {
                                        if (mediaType == 1) {
                                            StoryReleaser.releaseImageStory((ImageMessage) message.getAttachment());
                                        } else {
                                            StoryReleaser.releaseVideoStory((VideoMessage) message.getAttachment());
                                        }
                                    }
                                }
                            } else {
                                String path = url.getPath();
                                if (mediaType == 1) {
                                    // Pictures arriving through the intent are always sent with
                                    // original set to true.
                                    sendPicture(path, true, contain);
                                } else {
                                    sendVideo(path, contain);
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        EyeuFriends eyeuFriends = intent.getParcelableExtra("friend_data");
                        ChatMessage message = MessageFormatter.buildUserCardMessage(friendUid, eyeuFriends);
                        EventTracker.trackEvent("send_cards");
                        MessageManager.getInstance().sendMessage(message);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) {
                ArrayList<SelectorMediaBase> resultList = data.getParcelableArrayListExtra("image_select_result");
                if (!UploadUtils.isEmpty(resultList)) {
                    // Each selected item is sent with its own original flag and is never released
                    // as a story.
                    for (SelectorMediaBase bean : resultList) {
                        sendPicture(bean.path, bean.original, false);
                    }
                }
            } else if (requestCode == 1001) {
                if (data != null) {
                    int mediaType = data.getIntExtra("meida_type_key", 1);
                    Uri url = data.getParcelableExtra("edited_file_uri_key");
                    String editedText = data.getStringExtra("media_file_video_message");
                    // Only file-scheme URIs are sent, because their path is passed on as a local
                    // file.
                    if (url != null && "file".equals(url.getScheme())) {
                        if (mediaType == 1) {
                            sendPicture(url.getPath(), false, false);
                        } else {
                            Uri cover = data.getParcelableExtra("edited_cover_uri_key");
                            // A video with text is sent straight through MessageManager; a video
                            // without text goes through sendVideo.
                            if (!TextUtils.isEmpty(editedText)) {
                                ChatMessage message = MessageFormatter.buildVideoMessage(friendUid, editedText, url, cover);
                                EventTracker.trackEvent("send_videos");
                                MessageManager.getInstance().sendMessage(message);
                            } else {
                                sendVideo(url.getPath(), false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the newest message seen, so the caller can pass it back as last on the next call.
     * Once the list is loaded, own messages (already added when sent) and the message identical to
     * last are skipped. For example, recent [A(mine), B, C] with last null adds B and C and
     * returns C. Before loading, every message is buffered and the final one is returned; an empty
     * list returns last unchanged.
     */
    public ChatMessage appendMessages(List<ChatMessage> recentMessages, @Nullable ChatMessage last) {
        if (initialLoaded) {
            for (ChatMessage chatMessage : recentMessages) {
                if (!chatMessage.isFromMe() && chatMessage != last) {
                    MessageFormatter.fillContent(chatMessage);
                    chatMessageListView.addMessage(chatMessage);
                }
                last = chatMessage;
            }
        } else {
            if (recentMessages.size() > 0) {
                pendingMessages.addAll(recentMessages);
                return recentMessages.get(recentMessages.size() - 1);
            }
        }
        return last;
    }

    /**
     * Runs once: buffered messages are appended to the end of the caller's list, which is
     * modified, before binding. Fewer than 20 messages sets refresh state 2, so no older page is
     * requested.
     */
    public void setInitialMessages(String chatId, List<ChatMessage> messages) {
        if (!initialLoaded) {
            if (pendingMessages.size() > 0) {
                messages.addAll(pendingMessages);
            }
            chatMessageListView.bindMessages(chatId, messages);
            if (messages.size() < 20) {
                chatMessageListView.setRefreshState(2);
            }
            initialLoaded = true;
        }
    }

    public void clearMessages() {
        chatMessageListView.resetMessages();
    }

    /**
     * A page of 20 or more sets refresh state 0 so pull-to-refresh can load more; a shorter page,
     * including an empty one, sets state 2.
     */
    public void prependMessages(List<ChatMessage> chatMessages) {
        if (chatMessages.size() < 20) {
            chatMessageListView.setRefreshState(2);
        } else {
            chatMessageListView.setRefreshState(0);
        }
        if (chatMessages.size() > 0) {
            chatMessageListView.prependMessages(chatMessages);
        }
    }

    @Override
    public void onRefresh() {
        // With an empty list there is no anchor message, so nothing is loaded.
        if (chatMessageListView.getFirstMessage() != null) {
            presenter.loadMessagesBefore(chatMessageListView.getFirstMessage());
        }
    }


    /**
     * Uses a fallback title when the friend is unknown. The toolbar's own title is cleared so that
     * only the custom title TextView shows text.
     */
    private void setupToolbar() {
        EyeuFriends eyeuFriends = ChatSettingsManager.getInstance().getFriend(friendUid);
        String title = "未知用户";
        if (eyeuFriends != null) {
            title = eyeuFriends.name;
        }
        toolbar.setTitle("");
        titleView = (TextView) toolbar.findViewById(R.id.title);
        titleView.setText(title);
        toolbar.setNavigationIcon(R.drawable.back);
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Depends on setupToolbar having already found titleView.
     */
    public void refreshTitle() {
        EyeuFriends eyeuFriends = ChatSettingsManager.getInstance().getFriend(friendUid);
        String title = "未知用户";
        if (eyeuFriends != null) {
            title = eyeuFriends.name;
        }
        toolbar.setTitle("");
        titleView.setText(title);
    }

    /**
     * Passes the message to the list view's removeMessage.
     */
    public void updateMessage(@Nullable ChatMessage message) {
        chatMessageListView.removeMessage(message);
    }

    @Override
    public void onVideoClick() {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        // Request code 1001 is matched in onActivityResult, which sends the recorded picture or
        // video.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onSendClick(String text) {
        TextMessage message = new TextMessage();
        message.text = text;
        ChatMessage chatMessage = JsonUtils.createChatMessage(friendUid, message);
        MessageManager.getInstance().sendMessage(chatMessage);
        addMessage(chatMessage);
        // The text length is recorded as the word_count value.
        EventTracker.trackEvent("word_count", String.valueOf(text.length()));
        EventTracker.trackEvent("send_text");
    }

    public void sendPicture(String path, boolean original, boolean contain_story) {
        // A missing file shows a failure toast and returns without adding anything to the list.
        if (!new File(path).exists()) {
            ToastUtils.showToast(getActivity(), "发送照片失败");
            return;
        }
        // MediaSender builds the message from the path, and the returned message is added to the
        // list.
        addMessage(MediaSender.getInstance().buildPicture(friendUid, path, original, contain_story));
        EventTracker.trackEvent("send_pics");
    }

    /**
     * The message is sent and added to the visible list.
     */
    public void sendExpressImage(IExpressBean iexpress) {
        ImageMessage content = new ImageMessage();
        content.url = iexpress.url;
        content.width = iexpress.width;
        content.height = iexpress.height;
        ChatMessage message = JsonUtils.createChatMessage(friendUid, content);
        MessageManager.getInstance().sendMessage(message);
        addMessage(message);
        EventTracker.trackEvent("send_intellegent_emotion");
    }

    public void sendVideo(String path, boolean contain_story) {
        // Same existence check as sendPicture, with a video failure toast.
        if (!new File(path).exists()) {
            ToastUtils.showToast(getActivity(), "发送视频失败");
            return;
        }
        addMessage(MediaSender.getInstance().buildVideo(friendUid, path, contain_story));
        EventTracker.trackEvent("send_videos");
    }

    /**
     * After the initial load, messages go straight to the list. Before it, they are buffered, and
     * a message already in the buffer (by equals) is not added a second time.
     */
    public void addMessage(ChatMessage message) {
        if (initialLoaded) {
            chatMessageListView.addMessage(message);
        } else {
            if (pendingMessages.contains(message)) {
                return;
            }
            pendingMessages.add(message);
        }
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Closes the panel on the first touch but returns false so the list still receives the
            // gesture for scrolling and clicks.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                chatInputPanel.hidePanel();
            }
            return false;
        }
    };

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Suggestions work only when the account enables them. Input of 1 to 6 characters
            // triggers a load, for example "hello"; empty input or longer text such as "goodnight"
            // hides the view.
            if (((AccountManager) AccountManager.getInstance()).isIntelligentEmotionEnabled()) {
                int len = s.length();
                if (len <= 6 && len > 0) {
                    ExpressLoader.loadExpressAsync(s.toString(), ChatFragment.this);
                } else {
                    emotionHelper.hide();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onDestroy() {
        // The current input is saved even when it is empty, replacing any earlier draft for this
        // friend.
        String draft = sendMessageBar.inputEditText.getText().toString();
        DraftManager.getInstance().saveDraft(friendUid, draft);
        super.onDestroy();
    }
}
