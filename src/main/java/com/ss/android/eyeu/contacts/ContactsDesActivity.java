/*
 * Detail screen for an existing friend. It shows profile data and two switches that send the
 * top/untop and block24h/unblock24h settings, plus actions to chat, share, clear messages, block
 * or unblock, and delete. parseIntent looks up the cached friend by user id, or redirects: to
 * profile settings for the current user's own id, or to the add screen for an unknown user with a
 * recommendation. Settings and actions go through ChatSettingsManager. The screen then follows
 * friend-update events from the message bus, closing when the friend is blocked or reaches state
 * 2.
 */
package com.ss.android.eyeu.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.contact.EyeuFriendsEvent;
import com.ss.android.eyeu.base.BackActivity;
import com.ss.android.eyeu.chat.SSChatActivity;
import com.ss.android.eyeu.common.ChatSettingsManager;
import com.ss.android.eyeu.common.main.AccountManager;
import com.ss.android.eyeu.contacts.sendTo.SendActivity;
import com.ss.android.eyeu.im.manager.MessageManager;
import com.ss.android.eyeu.setting.SettingProfileActivity;
import com.ss.android.eyeu.widget.SwitchItemLayout;
import com.ss.android.messagebus.EventBusHelper;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.dialog.alert.AlertDialogBuilder;
import com.ss.baselibrary.image.FrescoHelper;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriendsRecommend;

public class ContactsDesActivity extends BackActivity implements CompoundButton.OnCheckedChangeListener {
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.name_des)
    TextView nameDes;
    @Bind(R.id.avatar_icon)
    SimpleDraweeView avatarIcon;
    @Bind(R.id.contact_setting_to_top)
    SwitchItemLayout settingToTop;
    @Bind(R.id.contact_setting_24H)
    SwitchItemLayout settingTo24H;
    @Bind(R.id.contact_setting_to_black_list)
    TextView blackListText;
    @Bind(R.id.contact_setting_delete)
    TextView deleteText;
    /**
     * Current friend snapshot. Every handler reads it, and each matching update event replaces it.
     */
    private EyeuFriends friend;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A request is sent only when the switch differs from the stored value. For example, with
        // top=0 a user check gives true against false and sends "top". The switch stays disabled
        // until the manager calls back, whatever the result.
        if (buttonView == settingToTop.switchView) {
            boolean isTop = friend.top == 1;
            if (isChecked != isTop) {
                final String type = isChecked ?
                        "top" : "untop";
                settingToTop.setEnabled(false);
                ChatSettingsManager.getInstance().updateSetting(friend, type, new ChatSettingsManager.ConnectionListener() {
                    @Override
                    public void onResult(boolean b) {
                        settingToTop.setEnabled(true);
                    }
                });
            }
        } else  if (buttonView == settingTo24H.switchView) {
            // Same pattern for the 24-hour setting, where only the stored value 1 counts as on.
            boolean isShow24 = friend.block24h == 1;
            if (isChecked != isShow24) {
                final String type = isChecked ?
                        "block24h" : "unblock24h";
                settingTo24H.setEnabled(false);
                ChatSettingsManager.getInstance().updateSetting(friend, type, new ChatSettingsManager.ConnectionListener() {
                    @Override
                    public void onResult(boolean b) {
                        settingTo24H.setEnabled(true);
                    }
                });
            }
        }
    }

    @Subscriber
    public void onEyeuFriendsUpdateEvent(EyeuFriendsEvent event) {
        // Only the first entry with this user's id is applied. A blocked friend or state 2 closes
        // the screen; any other state redraws it.
        for (EyeuFriends friend : event.friends) {
            if (this.friend.user_id == friend.user_id) {
                this.friend = friend;
                if (friend.isBlack() || friend.friend_state == 2) {
                    finish();
                } else {
                    showFriend();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parseIntent()) {
            this.finish();
        } else {
            setContentView(R.layout.activity_contact_des);
            EventBusHelper.register(this);
            ButterKnife.bind(this);
            setToolbarTitle("\u8be6\u60c5");
            showFriend();
        }
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // -1 marks a missing id. The screen needs at least the id or a recommendation to
            // continue.
            long uid = intent.getLongExtra("e_uid", -1);
            EyeuFriendsRecommend recommend = intent.getParcelableExtra("e_r_friend");
            if (uid == -1 && recommend == null) {
                return false;
            }
            // Opening one's own id shows the profile settings screen instead and closes this one.
            if (uid == ((AccountManager) AccountManager.getInstance()).getUserId()) {
                startActivity(new Intent(this, SettingProfileActivity.class));
                return false;
            }
            // The lookup uses the id as a string. A miss means the user is not a cached friend, so
            // a recommendation, if present, opens the add screen instead.
            friend = ChatSettingsManager.getInstance().getFriend(String.valueOf(uid));
            if (friend == null) {
                if (recommend != null) {
                    ContactsAddActivity.start(this, recommend);
                }
                return false;
            }
        }
        return true;
    }

    private void showFriend() {
        name.setText(friend.name);
        nameDes.setText(friend.account);
        FrescoHelper.loadImage(avatarIcon, friend.image_url);
        // On the first call the switch listeners are not attached yet. On later calls from update
        // events, the switches are set to the stored values, so onCheckedChanged finds no
        // difference and sends nothing.
        boolean top = friend.top != 0;
        if (settingToTop.isChecked() != top) {
            settingToTop.setChecked(top);
        }
        settingTo24H.setChecked(friend.block24h == 1);
        // System users are offered neither blocking nor deletion.
        if (friend.isSystemUser()) {
            blackListText.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
        } else {
            blackListText.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
            // The label toggles between blocking and unblocking, and the click handler sends the
            // matching request.
            if (friend.isBlack()) {
                blackListText.setText("\u79fb\u9664\u9ed1\u540d\u5355");
            } else {
                blackListText.setText("\u52a0\u5165\u9ed1\u540d\u5355");
            }
        }

        // Attached after the first fill, so populating the switches sends no request. Later calls
        // re-attach the same listener.
        settingToTop.setOnCheckedChangeListener(this);
        settingTo24H.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.send_text, R.id.send_video, R.id.send_share, R.id.contact_setting_clean, R.id.contact_setting_to_black_list, R.id.contact_setting_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_text:
                // The last argument is 1 from the text button and 2 from the video button.
                SSChatActivity.startChat(ContactsDesActivity.this, "" + friend.user_id, 1);
                break;
            case R.id.send_video:
                SSChatActivity.startChat(ContactsDesActivity.this, "" + friend.user_id, 2);
                break;
            case R.id.send_share:
                startActivity(SendActivity.friendShareIntent(this, friend));
                break;
            //clean all corresponding messages
            case R.id.contact_setting_clean:
                new AlertDialogBuilder(this)
                        .setMessage(getString(R.string.clean_contact_message_prompt, friend.name))
                        .setPositiveButton(R.string.clear_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms in the dialog, and clears
                                // messages keyed by this user's id as a string.
                                MessageManager.getInstance().clearMessages(String.valueOf(friend.user_id), false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case R.id.contact_setting_to_black_list:
                new AlertDialogBuilder(this)
                        .setMessage(getString(R.string.put_contact_black_list_prompt, friend.name))
                        .setPositiveButton(R.string.black_friend_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The direction is chosen at confirmation time from the current
                                // friend, which matches the label set in showFriend.
                                ChatSettingsManager.getInstance().updateSetting(friend, friend.isBlack() ? "unblock" : "block", null);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
            case R.id.contact_setting_delete:
                new AlertDialogBuilder(this)
                        .setMessage(getString(R.string.delete_contact_prompt, friend.name))
                        .setPositiveButton(R.string.delete_friend_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No listener is passed, so this screen closes only on a later
                                // update event that marks the friend blocked or in state 2.
                                ChatSettingsManager.getInstance().deleteFriend(friend, null);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                break;
        }
    }

    /**
     * Carries both the id and the recommendation, so parseIntent can fall back to the add screen
     * when the user is not a friend yet.
     */
    public static Intent createRecommendIntent(Context context, EyeuFriendsRecommend recommend) {
        Intent intent = new Intent(context, ContactsDesActivity.class);
        intent.putExtra("e_r_friend", recommend);
        intent.putExtra("e_uid", recommend.user_id);
        return intent;
    }

    /**
     * Carries only the id, so a friend missing from the cache makes the screen close without a
     * redirect.
     */
    public static Intent createFriendIntent(Context context, EyeuFriends friend) {
        Intent intent = new Intent(context, ContactsDesActivity.class);
        intent.putExtra("e_uid", friend.user_id);
        return intent;
    }
}
