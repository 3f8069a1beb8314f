/*
 * Row for shared user cards. It inflates a send or receive card layout, and when the attachment is
 * a UserCardMessage it shows the card's nickname, account name and avatar.
 */
package com.ss.android.chat.ui.widget;

import android.content.Context;
import android.widget.TextView;

import com.ss.android.chat.R;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.message.UserCardMessage;
import com.ss.android.chat.ui.messageutil.MessageFormatter;
import com.ss.android.mediaselector.util.ImageLoader;

public class UserCardRow extends ChatRow {
    TextView nameView;
    TextView accountView;
    AvatarView cardAvatarView;

    public UserCardRow(Context context, boolean sendSide) {
        super(context, sendSide);
    }

    @Override
    protected void inflateContent() {
        if (sendSide) {
            inflater.inflate(R.layout.sub_send_usercard, contentContainer);
        } else {
            inflater.inflate(R.layout.sub_receive_usercard, contentContainer);
        }

        // Looked up only inside the newly inflated content, so these ids resolve to the card's own
        // views.
        nameView = (TextView) contentContainer.findViewById(R.id.name);
        accountView = (TextView) contentContainer.findViewById(R.id.account);
        cardAvatarView = (AvatarView) contentContainer.findViewById(R.id.image);
    }

    @Override
    public void setMessage(ChatMessage item) {
        super.setMessage(item);
        // Content is filled after the base binding and before the attachment is read.
        MessageFormatter.fillContent(item);
        if (item.getAttachment() instanceof UserCardMessage) {
            UserCardMessage msg = (UserCardMessage) item.getAttachment();
            nameView.setText(msg.nickname);
            accountView.setText(msg.name);
            // The avatar loads with the loader's maximum resize options rather than through the
            // placeholder call used for the sender avatar.
            ImageLoader.display(msg.avatar, cardAvatarView, ImageLoader.getMaxResizeOptions());
        }
    }
}
