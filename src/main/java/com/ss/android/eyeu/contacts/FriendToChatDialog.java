/*
 * Translucent dialog that shows a friend's name, account and avatar, with shortcuts to text chat,
 * video chat, sharing and the friend's detail screen. The owning activity is kept so the chat
 * shortcuts can also finish it. Every handled click dismisses the dialog, except taps on the
 * avatar or the content area.
 */
package com.ss.android.eyeu.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.chat.SSChatActivity;
import com.ss.android.eyeu.contacts.sendTo.SendActivity;
import com.ss.baselibrary.image.FrescoHelper;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

public class FriendToChatDialog extends Dialog {
    Activity activity;
    @Bind(R.id.avatar_icon)
    SimpleDraweeView avatarIcon;
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.name_des)
    TextView nameDes;
    private EyeuFriends friend;

    public FriendToChatDialog(Activity activity, EyeuFriends friend) {
        // The dialog_translucent style is applied here, in the constructor, before the dialog is
        // created.
        super(activity, R.style.dialog_translucent);
        this.activity = activity;
        this.friend = friend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_friend_to_chat);
        ButterKnife.bind(this);
        name.setText(friend.name);
        nameDes.setText(friend.account);
        FrescoHelper.loadImage(avatarIcon, friend.image_url);
    }

    @OnClick({R.id.send_text, R.id.send_video, R.id.send_share, R.id.contact_setting, R.id.avatar_icon, R.id.dialog_root, R.id.dialog_content})
    public void onClick(View view) {
        // With a null friend every click returns early, so none of these views can dismiss the
        // dialog.
        if (friend == null) {
            return;
        }
        Context context = getContext();
        switch (view.getId()) {
            // Taps inside the card return before the dismiss call, while a tap on dialog_root,
            // outside the card, falls through and dismisses.
            case R.id.avatar_icon:
            case R.id.dialog_content:
                return;
            case R.id.send_text:
                SSChatActivity.startChat(context, "" + friend.user_id, 1);
                // Starting a chat also finishes the host activity, while share and settings leave
                // it open.
                activity.finish();
                break;
            case R.id.send_video:
                SSChatActivity.startChat(context, "" + friend.user_id, 2);
                activity.finish();
                break;
            case R.id.send_share:
                context.startActivity(SendActivity.friendShareIntent(context, friend));
                break;
            case R.id.contact_setting:
                context.startActivity(ContactsDesActivity.createFriendIntent(context, friend));
                break;
        }
        dismiss();
    }
}
