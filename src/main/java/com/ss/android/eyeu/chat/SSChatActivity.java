/*
 * Hosts one chat, named by the "e_uid" extra, in a ChatFragment and gives that uid to it through
 * ChatHost. The static start methods build intents with different extras (media, friend data, send
 * type) and add NEW_TASK when the caller is not an activity. onCreate checks the uid, reuses or
 * creates the fragment, cancels the MessageDispatcher entry keyed by the uid's hash code, and
 * registers for bus events, which onDestroy unregisters. Back presses go to the fragment first. A
 * friends update showing the chat partner is no longer a friend closes the screen.
 */
package com.ss.android.eyeu.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.chat.magic.MagicChatView;
import com.ss.android.eyeu.common.ChatSettingsManager;
import com.ss.android.eyeu.common.stats.event.EventReporter;
import com.ss.android.eyeu.contacts.ContactsDesActivity;
import com.ss.android.eyeu.contact.EyeuFriendsEvent;
import com.ss.android.eyeu.dispatch.MessageDispatcher;
import com.ss.android.messagebus.EventBusHelper;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

public class SSChatActivity extends BaseActivity implements ChatHost {

    private String chatUid;
    private ChatFragment chatFragment;

    /**
     * a_type is passed under "e_a_type" next to the uid.
     */
    public static void startChat(Context context, String uid, int a_type) {
        Intent intent = new Intent(context, SSChatActivity.class);
        intent.putExtra("e_uid", uid);
        intent.putExtra("e_a_type", a_type);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Turns off the calling activity's transition first. Any exception from that is printed and
     * ignored, so the chat still opens.
     */
    public static void startChatByUid(Context context, String uid) {
        try {
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                activity.overridePendingTransition(0,0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, SSChatActivity.class);
        intent.putExtra("e_uid", uid);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Marks the launch with send_type 1 and passes the edited file and optional cover URIs,
     * existing text, and story flag.
     */
    public static void startChatWithMedia(Context context, String uid, int media_type,
            Uri edited_file_uri, @Nullable Uri edited_cover_file_uri, @Nullable String exist_msg,
            boolean contain_story) {
        Intent intent = new Intent(context, SSChatActivity.class);
        intent.putExtra("contain_story", contain_story);
        intent.putExtra("meida_type_key", media_type);
        intent.putExtra("edited_file_uri_key", edited_file_uri);
        intent.putExtra("edited_cover_uri_key", edited_cover_file_uri);
        intent.putExtra("e_uid", uid);
        intent.putExtra("e_exist_msg", exist_msg);
        intent.putExtra("send_type", 1);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Marks the launch with send_type 2 and passes the friend record along.
     */
    public static void startChatWithFriend(Context context, String uid, EyeuFriends friends) {
        Intent intent = new Intent(context, SSChatActivity.class);
        intent.putExtra("friend_data", friends);
        intent.putExtra("e_uid", uid);
        intent.putExtra("send_type", 2);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Compares this chat's uid with each friend's user_id as a string. It closes at the first
     * match that is no longer a friend, and stops looking there.
     */
    @Subscriber
    public void onEyeuFriendsUpdateEvent(EyeuFriendsEvent friendsEvent) {
        for (EyeuFriends friends : friendsEvent.friends) {
            if (chatUid.equals(String.valueOf(friends.user_id))) {
                if (!friends.isFriend()) {
                    finish();
                    break;
                }
            }
        }
    }

    /**
     * Returns true when the fragment consumed the back press; it needs chatFragment to be set.
     */
    public boolean handleBackPressed() {
        return chatFragment.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // chatFragment is null when onCreate finished early because of a bad uid.
        if (chatFragment == null || !handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public String getChatUid() {
        return chatUid;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A null uid counts as empty. A different uid finishes this screen and starts a fresh one
        // with the new intent; for example, an open chat "42" and an incoming "" restart it.
        String newUid = intent.getStringExtra("e_uid");
        if (newUid == null) {
            newUid = "";
        }
        if (!newUid.equals(chatUid)) {
            finish();
            startActivity(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // disable default transition animation
        overridePendingTransition(0,0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Intent intent = getIntent();
        chatUid = intent.getStringExtra("e_uid");
        if (TextUtils.isEmpty(chatUid)) {
            Toast.makeText(this, "错误的用户ID", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A recreated screen keeps its restored chat, which has already handled the intent.
            chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            if (chatFragment == null) {
                chatFragment = new ChatFragment();
                Bundle bundle = new Bundle();
                bundle.putString("e_uid", chatUid);
                chatFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, chatFragment)
                        .commit();
            }
            try {
                // The dispatcher entry is keyed by the uid's hash code, and a
                // NumberFormatException there is ignored.
                MessageDispatcher.getInstance().cancel(chatUid.hashCode());
            } catch (NumberFormatException exception) {

            }
            // Registered only when a valid uid was found; onDestroy unregisters.
            EventBusHelper.register(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat, menu);
        // Posted so the lookup happens after the menu item's view exists; it runs only if the view
        // is found.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // no long-click action on the user center item
                View userCenter = findViewById(R.id.user_center);
                if (userCenter != null) {
                    userCenter.setOnLongClickListener(null);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than user_center do nothing, but the method still reports the selection as
        // handled.
        switch (item.getItemId()) {
            case R.id.user_center:
                EyeuFriends friend = ChatSettingsManager.getInstance().getFriend(chatUid);
                if (friend != null) {
                    startActivity(ContactsDesActivity.createFriendIntent(this, friend));
                }
                // The profile event is reported even when no friend record exists.
                EventReporter.onEvent("enter_friends_profile");
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the settings manager the chat is in front; it pairs with onChatPause in onPause.
        ChatSettingsManager.getInstance().onChatResume();
        // Keeps the status bar visible while the chat is showing.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        // Clears the chat colors when the chat screen closes.
        MagicChatView.clearColors();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatSettingsManager.getInstance().onChatPause();
        // disable default transition animation
        overridePendingTransition(0,0);
    }
}
