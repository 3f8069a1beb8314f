/*
 * Abstract base for one chat list row. The constructor inflates a send-side or receive-side root
 * layout into the row, binds the shared views and then calls the subclass's inflateContent to fill
 * contentContainer. setMessage fills in the sender name, the avatar and an optional timestamp. On
 * the send side it also maps the message's send status onto the progress bar and status icon
 * through updateStatus. A click on the status icon opens a resend confirmation, and clicks on the
 * content or avatar go to the RowActionListener together with the current message.
 */
package com.ss.android.chat.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.chat.R;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.ui.ChatUserRegistry;
import com.ss.android.chat.ui.messageutil.TimeFormatter;
import com.ss.android.mediaselector.util.ImageLoader;
import com.ss.baselibrary.widget.AlertDialog2;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

public abstract class ChatRow extends LinearLayout implements View.OnClickListener {
    /**
     * Built once per row in the field initializer, before the constructor body runs. The OK button
     * reads actionListener and message at click time, so it resends whatever message the row shows
     * at that moment.
     */
    AlertDialog2 resendDialog = new AlertDialog2.Builder(getContext())
            .setTitleRes(R.string.resend_title)
            .setNegativeButtonRes(R.string.cancel, null)
            .setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (actionListener != null) {
                        actionListener.onResend(message);
                    }
                }
            }).build();

    protected AvatarView avatarView;
    protected TextView timestampView;
    protected TextView userIdView;
    protected ViewGroup contentContainer;
    protected Context context;
    protected LayoutInflater inflater;
    protected ProgressBar progressBar;
    protected ImageView statusIcon;
    protected TextView ackView;
    protected TextView deliveredView;
    protected ChatMessage message;
    /**
     * Fixed at construction: it picks the root and content layouts and decides whether setMessage
     * updates the send status.
     */
    protected final boolean sendSide;
    private RowActionListener actionListener;

    public ChatRow(Context context, boolean sendSide) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sendSide = sendSide;
        if (sendSide) {
            // Inflating with the row as parent attaches the layout's children directly to this
            // view, so bindViews can find them.
            inflater.inflate(R.layout.item_root_send_msg, this);
        } else {
            inflater.inflate(R.layout.item_root_recieve_msg, this);
        }
        // Must follow inflation, since findViewById only searches the views just added; bindViews
        // also triggers the subclass content inflation.
        bindViews();
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnRowActionListener(RowActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Must be called after construction and before updateStatus or any click, since both read
     * message.
     */
    public void setMessage(ChatMessage item) {
        this.message = item;

        // Own messages take their name and avatar from ChatUserRegistry; other messages look up
        // the sender among friends by the decimal string of getFromId.
        if (message.isFromMe()) {
            userIdView.setText(ChatUserRegistry.getNickname());
            avatarView.setImageURI(Uri.parse(ChatUserRegistry.getAvatarUrl()));
            ImageLoader.displayPlaceholder(ChatUserRegistry.getAvatarUrl(), avatarView, ChatUserRegistry.getUserId());
        } else {
            EyeuFriends friend = ChatUserRegistry.findFriend(String.valueOf(message.getFromId()));
            userIdView.setText(friend.name);
            ImageLoader.displayPlaceholder(friend.image_url, avatarView, ChatUserRegistry.getUserId());
        }

        // Only flagged messages show a formatted creation time. Others hide the timestamp, so a
        // reused row does not keep an old time.
        if (message.flagged) {
            timestampView.setText(TimeFormatter.formatTime(context, message.getCreateTime()));
            timestampView.setVisibility(VISIBLE);
        } else {
            timestampView.setVisibility(GONE);
        }

        if (sendSide) {
            updateStatus();
        }
    }

    /**
     * Public so callers can refresh the indicators when only the send status changes, without
     * rebinding the whole row. Statuses 0 and 1 show the spinner; any value outside 0 to 3 leaves
     * the views as they were and only logs.
     */
    public void updateStatus() {
        // 显示发送状态
        switch (message.getSendStatus()) {
            case 2:
                hideStatus();
                break;
            case 3:
                showFailure();
                break;
            case 0:
            case 1:
                showProgress();
                break;
            default:
                Log.d("SSChatRow", "Unexpected message state " + message.getSendStatus());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity. The status icon may be missing from the layout, in which
        // case it never gets this listener.
        if (view == statusIcon) {
            // The user confirms first; onResend fires only from the dialog's OK button.
            resendDialog.show();
        } else if (view == contentContainer) {
            if (actionListener != null) {
                actionListener.onContentClick(message);
            }
        } else if (view == avatarView && actionListener != null) {
            actionListener.onAvatarClick(message);
        }
    }

    public interface RowActionListener {
        void onContentClick(ChatMessage msg);
        void onAvatarClick(ChatMessage msg);
        void onResend(ChatMessage msg);
    }

    /**
     * Order matters: the shared views are looked up before inflateContent so subclasses can
     * inflate into contentContainer, and the content and avatar listeners are set after it.
     * contentContainer and avatarView must exist in both root layouts, while the status icon is
     * optional.
     */
    private void bindViews() {
        avatarView = (AvatarView) findViewById(R.id.iv_userhead);
        timestampView = (TextView) findViewById(R.id.timestamp);
        contentContainer = (ViewGroup) findViewById(R.id.sub_root);
        userIdView = (TextView)findViewById(R.id.tv_userid);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusIcon = (ImageView) findViewById(R.id.msg_status);
        ackView = (TextView) findViewById(R.id.tv_ack);
        deliveredView = (TextView) findViewById(R.id.tv_delivered);

        if (statusIcon != null) {
            statusIcon.setOnClickListener(this);
        }

        inflateContent();

        contentContainer.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    /**
     * Subclasses override these three to drive their own progress views as well; updateStatus only
     * calls these.
     */
    protected void showFailure() {
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
    }

    protected void hideStatus() {
        progressBar.setVisibility(View.GONE);
        statusIcon.setVisibility(View.GONE);
    }

    protected void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(GONE);
    }

    /**
     * Runs from the ChatRow constructor through bindViews, before any subclass field initializer,
     * so implementations should only inflate into contentContainer and assign views to fields
     * without initializers.
     */
    protected abstract void inflateContent();
}
