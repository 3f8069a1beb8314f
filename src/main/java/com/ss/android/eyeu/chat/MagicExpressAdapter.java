/*
 * Holds the three most recent chat messages for a RecyclerView. Each is shown as a single line
 * combining the sender's name with a message preview, built by the activity's magicChatView.
 * Tapping a line reads the sender id from the view's tag. The activity then opens an input dialog
 * for that user, using the display name from ChatSettingsManager. addMessage only edits the list
 * and does not notify the RecyclerView itself.
 */
package com.ss.android.eyeu.chat;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.ui.messageutil.MessageFormatter;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.ChatSettingsManager;
import com.ss.android.eyeu.common.FriendManager;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.util.ArrayList;
import java.util.List;

public class MagicExpressAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final MagicExpressActivity activity;

    public static class MagicTextHolder extends RecyclerView.ViewHolder {
        TextView title;

        public MagicTextHolder(View v) {
            // The passed view is used only for its context: the row is inflated without a parent,
            // then given match-parent width and wrap-content height explicitly.
            super(LayoutInflater.from(v.getContext()).inflate(R.layout.view_magic_text, null));
            title = (TextView) itemView.findViewById(R.id.title);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public MagicExpressAdapter(MagicExpressActivity activity) {
        this.activity = activity;
    }

    List<ChatMessage> messages = new ArrayList<>();

    public void addMessage(ChatMessage msg) {
        // Keeps a window of three, so adding a fourth drops the oldest; for example, [a, b, c]
        // plus d becomes [b, c, d].
        if (messages.size() == 3) {
            messages.remove(0);
        }
        messages.add(msg);
    }

    public MagicTextHolder createHolder(ViewGroup parent, int viewType) {
        return new MagicTextHolder(parent);
    }

    public void bindHolder(MagicTextHolder holder, int position) {
        ChatMessage message = messages.get(position);
        String name;
        // 匹配消息来源
        UserAccountStore accountStore = (UserAccountStore) UserAccountStore.getInstance();
        // The sender name comes from the account store for own messages, or otherwise from the
        // friend list, with a fixed placeholder when the friend is not found.
        if (message.isFromMe()) {
            name = accountStore.getUserName();
        } else {
            EyeuFriends friend = FriendManager.getInstance().getFriend(message.getDisplayTarget());
            name = friend != null ? friend.name : "未知用户";
        }

        SpannableString title = activity.magicChatView.createSpannableText(name,
                MessageFormatter.getPreviewText(EyeUApplication.getAppContext(), message));
        holder.title.setText(title);
        // The tag carries the display target so the one shared click listener can tell which user
        // was tapped.
        holder.title.setTag(message.getDisplayTarget());
        holder.title.setOnClickListener(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MagicTextHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onClick(View v) {
        // The tag set in bindHolder is cast back to String for the display-name lookup.
        activity.showInputDialog(v.getTag(), ChatSettingsManager.getInstance().getDisplayName((String) v.getTag()));
    }
}
