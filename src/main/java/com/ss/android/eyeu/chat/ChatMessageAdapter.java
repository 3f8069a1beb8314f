/*
 * Keeps the chat screen's RecyclerView list of messages, wrapping each ChatMessage in a ChatItem
 * whose view-type code depends on the message type and on whether the local user sent it. Messages
 * enter through appendMessages, prependMessages, addMessage and onResend, and each of them goes
 * through wrapMessage, which sets the message's flagged field when a time label is due relative to
 * the message before it. lastTime holds the create time of the last message added at the tail, so
 * tail additions compare against it. onCreateViewHolder turns view-type codes into row widgets,
 * and onBindViewHolder gives the message to the matching row. Row taps come back through the
 * RowActionListener methods, which open previews and profiles or resend a message.
 */
package com.ss.android.eyeu.chat;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.ImManager;
import com.ss.android.chat.sdk.im.MessageFactory;
import com.ss.android.chat.sdk.im.message.MagicExpressMessage;
import com.ss.android.chat.sdk.im.message.UserCardMessage;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.chat.config.MediaUploadManager;
import com.ss.android.chat.ui.bean.ChatImageMessageExtra;
import com.ss.android.chat.ui.bean.ChatVideoMessageExtra;
import com.ss.android.chat.ui.messageutil.MessageFormatter;
import com.ss.android.chat.ui.messageutil.TimeFormatter;
import com.ss.android.chat.ui.widget.ChatRow;
import com.ss.android.chat.ui.widget.ChatVideoMessageView;
import com.ss.android.chat.ui.widget.ImageRow;
import com.ss.android.chat.ui.widget.MagicExpressRow;
import com.ss.android.chat.ui.widget.SSChatRowText;
import com.ss.android.chat.ui.widget.SSRowSystemAlert;
import com.ss.android.chat.ui.widget.UserCardRow;
import com.ss.android.chat.ui.widget.express.EmojiconData;
import com.ss.android.chat.ui.widget.express.ExpressEmoji;
import com.ss.android.chat.upload.util.UploadUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.FriendManager;
import com.ss.android.eyeu.contacts.ContactsDesActivity;
import com.ss.android.eyeu.setting.AboutActivity;
import com.ss.android.eyeu.setting.SettingProfileActivity;
import com.ss.android.mediaselector.MediaPreviewActivity;
import com.ss.android.mediaselector.bean.SelectorImage;
import com.ss.android.mediaselector.bean.SelectorMediaBase;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriendsRecommend;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChatRow.RowActionListener {
    private final Context context;
    /**
     * Backing list, where index equals adapter position; getItems returns this same list, so
     * changes made through it are not notified.
     */
    private List<ChatItem> items = new ArrayList<>();
    /**
     * Create time of the last tail message, 0 when the list is empty, so the first appended
     * message is flagged whenever its create time exceeds 300000.
     */
    private long lastTime = 0;
    /**
     * Used only by onResend, to scroll to the new copy at the end.
     */
    private final SSChatMessageListView listView;

    public ChatMessageAdapter(@NonNull Context context, SSChatMessageListView listView) {
        this.context = context;
        this.listView = listView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int positionType) {
        RecyclerView.ViewHolder holder;
        switch (positionType) {
            case 0: {
                holder = new RowHolder<>(parent, new SSChatRowText(parent.getContext(), false));
                break;
            }
            case 1: {
                holder = new RowHolder<>(parent, new SSChatRowText(parent.getContext(), true));
                break;
            }
            case 2: {
                holder = new RowHolder<>(parent, new ImageRow(parent.getContext(), true));
                break;
            }
            case 5: {
                holder = new RowHolder<>(parent, new ImageRow(parent.getContext(), false));
                break;
            }
            case 8: {
                holder = new RowHolder<>(parent, new ChatVideoMessageView(parent.getContext(), true));
                break;
            }
            case 9: {
                holder = new RowHolder<>(parent, new ChatVideoMessageView(parent.getContext(), false));
                break;
            }
            case 12: {
                holder = new RowHolder<>(parent, new MagicExpressRow(parent.getContext(), true));
                break;
            }
            case 13:{
                holder = new RowHolder<>(parent, new MagicExpressRow(parent.getContext(), false));
                break;
            }
            case 14: {
                holder = new RowHolder<>(parent, new UserCardRow(parent.getContext(), true));
                break;
            }
            case 15: {
                holder = new RowHolder<>(parent, new UserCardRow(parent.getContext(), false));
                break;
            }
            case 16: {
                SSRowSystemAlert alertView = new SSRowSystemAlert(parent.getContext());
                holder = new SystemAlertHolder(parent, alertView);
                break;
            }
            default: {
                holder = new RowHolder<>(parent, new SSChatRowText(parent.getContext(), false));
                break;
            }
        }
        // Only RowHolder rows report taps back to this adapter; system alert rows get no listener.
        if (holder instanceof RowHolder) {
            ((RowHolder) holder).bindListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Text rows are matched with instanceof and the other rows by exact class, so a subclass
        // of ImageRow, for example, would receive no message.
        ChatMessage message = items.get(position).message;
        if (holder instanceof RowHolder) {
            if (holder.itemView instanceof SSChatRowText) {
                ((SSChatRowText) holder.itemView).setMessage(message);
            } else if (holder.itemView.getClass().equals(ImageRow.class)) {
                ((ImageRow) holder.itemView).setMessage(message);
            } else if (holder.itemView.getClass().equals(ChatVideoMessageView.class)) {
                ((ChatVideoMessageView) holder.itemView).setMessage(message);
            } else if (holder.itemView.getClass().equals(MagicExpressRow.class)) {
                ((MagicExpressRow) holder.itemView).setMessage(message);
            } else if (holder.itemView.getClass().equals(UserCardRow.class)) {
                ((UserCardRow) holder.itemView).setMessage(message);
            }
        } else if (holder instanceof SystemAlertHolder) {
            ((SystemAlertHolder) holder).alertView.setMessage(message);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Fixed when the message was wrapped, not recomputed from the message.
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Nullable
    public ChatMessage getMessage(int position) {
        // Returns null when position is at or past the end instead of throwing.
        return items.size() > position ? items.get(position).message : null;
    }

    /**
     * Each message's time label is judged against the message before it in the batch, and the
     * first one against lastTime; the list is not notified here, so the caller must refresh the
     * view.
     */
    public void appendMessages(String conversationId, List<ChatMessage> messages) {
        for (ChatMessage message : messages) {
            ChatItem chatItem = wrapMessage(message, lastTime);
            items.add(chatItem);
            lastTime = message.getCreateTime();
        }
        // Loads the conversation only when an id is given.
        if (UploadUtils.isNotEmpty(conversationId)) {
            ImManager.getInstance().loadConversation(conversationId);
        }
    }

    /**
     * The first message of the batch is compared with 0, so it is flagged when its create time
     * exceeds 300000; lastTime stays as it is because the tail does not change, and nothing is
     * notified.
     */
    public void prependMessages(@NonNull List<ChatMessage> messages) {
        List<ChatItem> tempItems = new ArrayList<>();
        long previousTime = 0;
        for (ChatMessage message : messages) {
            ChatItem item = wrapMessage(message, previousTime);
            previousTime = message.getCreateTime();
            tempItems.add(item);
        }

        // Inserting at 0 keeps the batch in its given order ahead of the existing items.
        items.addAll(0, tempItems);
    }

    @Override
    public void onContentClick(ChatMessage message) {
        switch (message.getType()) {
            case 1:
            case 7: {
                // do nothing here
                break;
            }
            case 2: {
                // first is every image in the list, and second is the tapped image's place among
                // them.
                Pair<ArrayList<SelectorMediaBase>, Integer> pair = collectImages(message);
                MediaPreviewActivity.launch(context, pair.first, null, pair.first.size(), pair.second, true, 0);
                break;
            }
            case 4: {
                // A local copy is preferred, so the video id is used only when there is no extra
                // with an existing local file.
                boolean startedFromLocal = false;
                if (message.getPayload() instanceof ChatVideoMessageExtra) {
                    ChatVideoMessageExtra extra = (ChatVideoMessageExtra) message.getPayload();
                    if (!TextUtils.isEmpty(extra.localPath) && new File(extra.localPath).exists()) {
                        VideoPreviewActivity.start(context, extra.localPath, 2);
                        startedFromLocal = true;
                    }
                }
                if (message.getAttachment() instanceof VideoMessage) {
                    if (!startedFromLocal) {
                        VideoMessage videoMessage = (VideoMessage) message.getAttachment();
                        VideoPreviewActivity.start(context, videoMessage.videoId, 1);
                    }
                }
                break;
            }
            case 5: {
                if (message.getAttachment() instanceof MagicExpressMessage) {
                    MagicExpressMessage magicExpressMessage = (MagicExpressMessage) message.getAttachment();
                    // An express name with no known emoji does nothing.
                    ExpressEmoji emoji = EmojiconData.findByCode(magicExpressMessage.name);
                    if (emoji != null) {
                        MagicExpressActivity.startMagicExpressSimple(this.context, emoji.code, String.valueOf(message.getDisplayTarget()), message.isFromMe());
                    }
                }
                break;
            }
            case 8: {
                if (message.getAttachment() instanceof UserCardMessage) {
                    UserCardMessage card = (UserCardMessage) message.getAttachment();

                    // Friend state is 1 when the card's uid is a known friend and 2 otherwise.
                    boolean isFriend = FriendManager.getInstance().getFriend(card.uid) != null;
                    long userId = 0;
                    try {
                        // A uid that does not parse as a number leaves userId at 0, and the card
                        // still opens.
                        userId = Long.valueOf(card.uid);
                    } catch (Throwable ignored) {

                    }
                    EyeuFriendsRecommend recommend = new EyeuFriendsRecommend();
                    recommend.user_id = userId;
                    recommend.image_url = card.avatar;
                    recommend.source = 3;
                    recommend.friend_state = isFriend ? 1 : 2;
                    recommend.name = card.nickname;
                    context.startActivity(ContactsDesActivity.createRecommendIntent(context, recommend));
                }
                break;
            }
            default: {
                Intent intent = new Intent(context, AboutActivity.class);
                context.startActivity(intent);
                break;
            }
        }

    }


    /**
     * Resetting lastTime means the next appended message is judged against 0 again; the view is
     * not notified.
     */
    public void clear() {
        this.items.clear();
        this.lastTime = 0;
    }

    /**
     * Matches by client id and refreshes only the first matching row, and does nothing when there
     * is no match; a null message refreshes every row.
     */
    void updateMessage(@Nullable ChatMessage message) {
        if (message != null) {
            int size = items.size();
            for (int index = 0; index < size; ++index) {
                if (this.items.get(index).message.getClientId() == message.getClientId()) {
                    this.notifyItemChanged(index);
                    return;
                }
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Walks every item, keeping type 2 messages that have a media URL, and counts only those kept,
     * so the preview index is the tapped image's place in the gallery. For example, with items
     * [text, image A, image with no URL, image B], tapping B gives [A, B] and index 1. If the
     * tapped message has no URL, the index stays 0.
     */
    private Pair<ArrayList<SelectorMediaBase>, Integer> collectImages(ChatMessage currentMessage) {
        ArrayList<SelectorMediaBase> images = new ArrayList<>();
        int previewIndex = 0;
        int index = 0;
        for (ChatItem chatItem : items) {
            ChatMessage item = chatItem.message;
            if (item.getType() != 2) {
                continue;
            }
            final String url = MessageFormatter.getMediaUrl(item);
            if (!TextUtils.isEmpty(url)) {
                if (item == currentMessage) {
                    previewIndex = index;
                }
                images.add(new SelectorImage(url));
                index++;
            }
        }
        return new Pair<>(images, previewIndex);
    }

    @Override
    public void onAvatarClick(ChatMessage message) {
        if (message.isFromMe()) {
            context.startActivity(new Intent(context, SettingProfileActivity.class));
        } else {
            EyeuFriends friend = FriendManager.getInstance().getFriend(String.valueOf(message.getFromId()));
            if (friend != null) {
                context.startActivity(ContactsDesActivity.createFriendIntent(context, friend));
            }
        }
    }

    @Override
    public void onResend(ChatMessage message) {
        final ChatMessage newMessage = MessageFactory.copyMessage(message);
        // Finds the original by identity, not by id.
        Iterator<ChatItem> iterator = this.items.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            if (iterator.next().message == message) {
                break;
            }
            index++;
        }
        this.items.remove(index);
        ImManager.getInstance().insertMsg(message);
        // Images and videos whose payload is not yet uploaded go back through MediaUploadManager;
        // uploaded media, and every other type, are sent directly.
        if (newMessage.getType() == 2) {
            if (newMessage.getPayload() instanceof ChatImageMessageExtra) {
                ChatImageMessageExtra extra = (ChatImageMessageExtra) newMessage.getPayload();
                if (extra.uploaded()) {
                    ImManager.getInstance().sendMsg(newMessage);
                } else {
                    MediaUploadManager.getInstance().resend(newMessage);
                }
            } else {
                ImManager.getInstance().sendMsg(newMessage);
            }
        } else if (newMessage.getType() == 4) {
            if (newMessage.getPayload() instanceof ChatVideoMessageExtra) {
                ChatVideoMessageExtra extra = (ChatVideoMessageExtra) newMessage.getPayload();
                if (extra.uploaded()) {
                    ImManager.getInstance().sendMsg(newMessage);
                } else {
                    MediaUploadManager.getInstance().resend(newMessage);
                }
            } else {
                ImManager.getInstance().sendMsg(newMessage);
            }
        } else {
            ImManager.getInstance().sendMsg(newMessage);
        }
        // The copy's time label is judged against the current tail and then becomes the new tail,
        // followed by a full refresh and a scroll to the bottom.
        ChatItem item = wrapMessage(newMessage, lastTime);
        this.items.add(item);
        this.lastTime = newMessage.getCreateTime();

        notifyDataSetChanged();
        listView.scrollToBottom();
    }

    /**
     * For example, with the previous message at 10:00:00, a message at 10:04:00 on the same day
     * gives a 240000 ms gap and no label, while one at 10:06:00 gives 360000 ms and a label; a
     * change of day always shows one.
     */
    private boolean shouldShowTime(ChatMessage message, long shownTime) {
        return !TimeFormatter.isSameDay(shownTime, message.getCreateTime()) || message.getCreateTime() - shownTime > 5 * 60 * 1000;        // 5分钟间隔显示一次
    }

    /**
     * Only ever sets flagged to true and never clears it. Types with no row, for example 3 or 6,
     * have their content overwritten with the chat_not_support text and show as plain text rows.
     * This mutates the message itself, and every wrapped message gets extra flags 1.
     */
    private ChatItem wrapMessage(ChatMessage message, long previousTime) {
        if (shouldShowTime(message, previousTime)) {
            message.flagged = true;
        }
        ChatItem chatItem;
        switch (message.getType()) {
            case 7: {
                chatItem = ChatItem.ofDefault(message);
                break;
            }
            case 2: {
                chatItem = ChatItem.ofImage(message);
                break;
            }
            case 4: {
                chatItem = ChatItem.ofVideo(message);
                break;
            }
            case 5: {
                chatItem = ChatItem.ofExpress(message);
                break;
            }
            case 8: {
                chatItem = ChatItem.ofUserCard(message);
                break;
            }
            case 1: {
                chatItem = ChatItem.ofSystem(message);
                break;
            }
            default: {
                message.setContent(context.getString(R.string.chat_not_support));
                chatItem = ChatItem.ofDefault(message);
                break;
            }
        }
        message.setExtraFlags(1);
        return chatItem;
    }

    public List<ChatItem> getItems() {
        return items;
    }

    /**
     * Appends one message and notifies the change: the first item in an empty list gets a full
     * refresh and later items get an insertion. lastTime is updated after wrapping so the label is
     * judged against the previous tail, and the message is then cached in ImManager.
     */
    public void addMessage(ChatMessage message) {
        ChatItem chatItem = wrapMessage(message, lastTime);
        items.add(chatItem);
        if (items.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(items.size() - 1);
        }
        lastTime = message.getCreateTime();
        ImManager.getInstance().cacheMsg(message);
    }

    private static class RowHolder<T extends ChatRow> extends RecyclerView.ViewHolder {

        /**
         * Field initializers run after super(row), so itemView is already the row here and the
         * cast gives the same object.
         */
        T row = (T) this.itemView;

        RowHolder(View container, T row) {
            super(row);
        }

        void bindListener(ChatRow.RowActionListener listener) {
            row.setOnRowActionListener(listener);
        }
    }

    private static class SystemAlertHolder extends RecyclerView.ViewHolder {

        SSRowSystemAlert alertView;

        public SystemAlertHolder(View container, SSRowSystemAlert alertView) {
            super(alertView);
            this.alertView = alertView;
        }
    }

    /**
     * Pairs a message with its view-type code. The constructor is private, so only the factories
     * below choose codes, each picking the sent code when isFromMe is true and the received code
     * otherwise.
     */
    public static class ChatItem {
        ChatMessage message;

        private final int viewType;

        private ChatItem(ChatMessage message, int viewType) {
            this.message = message;
            this.viewType = viewType;
        }

        private static ChatItem ofDefault(ChatMessage message) {
            ChatItem chatItem;
            if (message.isFromMe()) {
                chatItem = new ChatItem(message, 1);
            } else {
                chatItem = new ChatItem(message, 0);
            }
            return chatItem;
        }

        private static ChatItem ofImage(ChatMessage message) {
            ChatItem chatItem;
            if (message.isFromMe()) {
                chatItem = new ChatItem(message, 2);
            } else {
                chatItem = new ChatItem(message, 5);
            }
            return chatItem;
        }

        private static ChatItem ofVideo(ChatMessage message) {
            if (message.isFromMe()) {
                return new ChatItem(message, 8);
            } else {
                return new ChatItem(message, 9);
            }
        }

        private static ChatItem ofExpress(ChatMessage message) {
            ChatItem chatItem;
            if (message.isFromMe()) {
                chatItem = new ChatItem(message, 12);
            } else {
                chatItem = new ChatItem(message, 13);
            }
            return chatItem;
        }

        private static ChatItem ofUserCard(ChatMessage message) {
            ChatItem chatItem;
            if (message.isFromMe()) {
                chatItem = new ChatItem(message, 14);
            } else {
                chatItem = new ChatItem(message, 15);
            }
            return chatItem;
        }

        /**
         * System messages use one code whoever sent them.
         */
        private static ChatItem ofSystem(ChatMessage message) {
            return new ChatItem(message, 16);
        }
    }
}
