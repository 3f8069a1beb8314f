/*
 * Binds the conversation list: each SessionItem is either a chat session (type 0) or the new
 * friend requests entry (type 1), and a SessionViewHolder fills its avatar, title, brief,
 * timestamp, unread badge and pinned marker. bind calls bindBrief and bindAvatarAndTitle, then
 * sets the badge and the avatar's circular border from the unread count. Contacts are looked up
 * from ChatSettingsManager on first bind and cached in the item. Clicks and long clicks are
 * forwarded with getAdapterPosition, which is a position in the RecyclerView's adapter rather than
 * an index into the session list.
 */
package com.ss.android.eyeu.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.manager.DraftManager;
import com.ss.android.chat.ui.messageutil.TimeFormatter;
import com.ss.android.chat.ui.util.ChatUiHelper;
import com.ss.android.chat.ui.util.ChatUiUtils;
import com.ss.android.chat.ui.widget.AvatarView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.ChatSettingsManager;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.mediaselector.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SessionAdapter extends RecyclerView.Adapter {

    /**
     * Both callbacks receive the row view and its adapter position; callers map that position back
     * to a session themselves.
     */
    interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private ItemClickListener itemClickListener;

    /**
     * Replaced wholesale by setSessions; addSession appends without notifying, so the caller must
     * report the insert.
     */
    private List<SessionItem> sessions = new ArrayList<>();
    ChatSettingsManager contactManager = ChatSettingsManager.getInstance();
    /**
     * Pixel size of the square left icon in the brief line, read once from resources.
     */
    private final int avatarSize = EyeUApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.chat_brief_icon_size);

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSessions(List<SessionItem> sessions) {
        // The given list is kept by reference, so later changes to it show up on the next bind.
        this.sessions = sessions;
        notifyDataSetChanged();
    }

    public void addSession(SessionItem session) {
        sessions.add(session);
    }

    public SessionItem getSession(int position) {
        return sessions.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SessionViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SessionViewHolder viewHolder = (SessionViewHolder) holder;
        viewHolder.bind(sessions.get(position));
    }

    @Override
    public int getItemCount() {
        return sessions.size();
    }

    class SessionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @Bind(R.id.avatar) AvatarView avatarView;
        @Bind(R.id.user_title) TextView userTitle;
        @Bind(R.id.unread) TextView unread;
        @Bind(R.id.unread_layout) View unreadLayout;
        @Bind(R.id.unread_ellipsis) ImageView unreadEllipsis;
        @Bind(R.id.brief) TextView brief;
        @Bind(R.id.timestamp) TextView timeStamp;
        @Bind(R.id.im_top_sign) View imTopSign;

        SessionViewHolder(View parent){
            // Inflated with no parent, so the layout's root parameters are dropped; the next lines
            // give the row full width and a fixed 82 dp height.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session_list,null));
            ButterKnife.bind(this,itemView);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ChatUiUtils.dipToPx(itemView.getContext(), 82.0F));
            itemView.setLayoutParams(params);
            // The long click listener is attached in bind instead.
            itemView.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // -1 (NO_POSITION) means the row is being removed or is not laid out yet, so the event
            // is dropped; the long click is consumed either way.
            if (getAdapterPosition() > -1 && itemClickListener != null) {
                itemClickListener.onItemLongClick(v, getAdapterPosition());
            }
            return true;
        }

        void bind(SessionItem item) {
            ChatMessage message = item.message;
            bindBrief(item);
            bindAvatarAndTitle(item);
            // The timestamp is the create time of the item's message, formatted by TimeFormatter.
            timeStamp.setText(TimeFormatter.formatChatTime(userTitle.getContext(), message.getCreateTime(), true));

            GenericDraweeHierarchy hierarchy = avatarView.getHierarchy();
            RoundingParams params = RoundingParams.asCircle();
            Resources resources = avatarView.getContext().getResources();

            itemView.setOnLongClickListener(this);

            // No badge for read sessions or when the last message is one's own, and the avatar
            // border drops to zero width.
            if(item.unreadCount == 0 || message.isFromMe()) {
                unreadLayout.setVisibility(View.GONE);
                // set border
                params.setBorder(0, 0.0F);
            }else{
                unreadLayout.setVisibility(View.VISIBLE);
                // Counts up to 99 are shown as digits, e.g. 42 shows "42"; 100 or more hides the
                // number and shows the ellipsis image instead.
                if (item.unreadCount < 100) {
                    unread.setVisibility(View.VISIBLE);
                    unread.setText(String.valueOf(item.unreadCount));
                    unreadEllipsis.setVisibility(View.GONE);
                } else {
                    unread.setVisibility(View.GONE);
                    unreadEllipsis.setVisibility(View.VISIBLE);
                }
                // set border
                params.setBorder(resources.getColor(R.color.mian12), ChatUiUtils.dipToPx(avatarView.getContext(), 1.0F));
            }
            // The rounding params are rebuilt on each bind, so a recycled row never keeps the
            // previous row's border.
            hierarchy.setRoundingParams(params);

            // The pinned marker needs a contact with a non-zero top flag; a row with no contact
            // never shows it.
            if (item.contact != null && item.contact.top != 0) {
                imTopSign.setVisibility(View.VISIBLE);
            } else {
                imTopSign.setVisibility(View.GONE);
            }
        }

        private void bindAvatarAndTitle(SessionItem sessionItem) {
            // type 0: chat session, type 1: new friend requests
            switch (sessionItem.type) {
                case 0:
                    // The contact is looked up by the message's display target and stored on the
                    // item, so later binds reuse it; a null result is looked up again on the next
                    // bind.
                    if (sessionItem.contact == null) {
                        sessionItem.contact = contactManager.getContact(sessionItem
                                .message.getDisplayTarget());
                    }

                    String avatar = null;
                    if (sessionItem.contact != null) {
                        userTitle.setText(sessionItem.contact.name);
                        avatar = sessionItem.contact.image_url;
                    } else {
                        userTitle.setText(R.string.unkown_user);
                        avatar = new Uri.Builder().scheme("res")
                                .path(String.valueOf(R.drawable.icon)).build().toString();
                    }
                    // The tag holds the last URI loaded into this avatar view, so rebinding a
                    // recycled row with the same avatar skips the reload.
                    if (!avatar.equals(avatarView.getTag())) {
                        ImageLoader.displayPlaceholder(avatar, avatarView, R.drawable.contact_icon);
                        avatarView.setTag(avatar);
                    }
                    break;
                case 1:
                    userTitle.setText(R.string.new_friends_request);
                    String request = new Uri.Builder().scheme("res")
                            .path(String.valueOf(R.drawable.im_new)).build().toString();
                    if (!request.equals(avatarView.getTag())) {
                        ImageLoader.displayPlaceholder(request, avatarView, R.drawable.contact_icon);
                        avatarView.setTag(request);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * For chat sessions the brief is chosen in this order: an unsent draft with the draft
         * icon, then an empty text for a hidden message (local flag 2), then the message brief. Own
         * messages also show a sending or failed icon.
         */
        private void bindBrief(SessionItem session) {
            ChatMessage message = session.message;
            if (session.type == 1) {
                // Friend request rows show the message content as is and never an icon.
                brief.setText(message.getContent());
                brief.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable leftIcon = null;
                String msgBrief = DraftManager.getInstance().getDraft(message.getDisplayTarget());
                if (!TextUtils.isEmpty(msgBrief)) {
                    // A draft takes priority over a sending or failed status, and its text
                    // replaces the brief.
                    leftIcon = brief.getResources().getDrawable(R.drawable.im_list_draft);
                } else if (message.getLocalFlags() == 2) {
                    msgBrief = "";
                } else {
                    msgBrief = ChatUiHelper.getBrief(brief.getContext(), message);
                    if (message.isFromMe()) {
                        // 0 and 1: still sending, 3: sending failed
                        int status = message.getSendStatus();
                        if (status == 0 || status == 1) {
                            leftIcon = brief.getResources().getDrawable(R.drawable.im_list_sending);
                        } else if (status == 3) {
                            leftIcon = brief.getResources().getDrawable(R.drawable.im_list_sendfailed);
                        }
                    }
                }
                if (leftIcon != null) {
                    // setCompoundDrawables uses each drawable's bounds as they are, so the icon is
                    // sized to an avatarSize square first.
                    leftIcon.setBounds(0, 0, avatarSize, avatarSize);
                }
                brief.setText(msgBrief);
                // Passing a null icon clears any icon left over from a recycled row.
                brief.setCompoundDrawables(leftIcon, null, null, null);
            }
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() > -1 && itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

}
