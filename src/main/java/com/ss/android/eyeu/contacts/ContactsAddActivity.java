/*
 * Shows a recommended user's name, account and avatar, and sends a friend request when the add
 * button is tapped. start packs the recommendation into the intent under "e_r_friend", and
 * onCreate reads it back. If the extra is missing the screen closes; otherwise it binds views,
 * creates the API and fills them. The add button is disabled after a successful request, which
 * blocks a second tap.
 */
package com.ss.android.eyeu.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.messagebus.EventBusHelper;
import com.ss.baselibrary.image.FrescoHelper;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriendsRecommend;

public class ContactsAddActivity extends BackActivity implements View.OnClickListener {
    @Bind(R.id.avatar_icon)
    SimpleDraweeView avatarIcon;
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.account)
    TextView account;
    @Bind(R.id.add_action)
    View addAction;
    EyeuFriendsRecommend recommend;
    private ContactsApi contactsApi;

    public static void start(Context context, EyeuFriendsRecommend recommend) {
        Intent intent = new Intent(context, ContactsAddActivity.class);
        intent.putExtra("e_r_friend", recommend);
        // A context that is not an activity has no task to join, so Android requires NEW_TASK for
        // startActivity to succeed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view == addAction) {
            // The request sends the recommendation's user_id and source. Success shows one toast
            // and disables the button. onMessage shows the other toast and leaves the button
            // enabled so the user can retry.
            contactsApi.addFriend(recommend.user_id, recommend.source).enqueue(new ResponseCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    super.onSuccess(aVoid);
                    ToastUtils.showToast(ContactsAddActivity.this, "\u6dfb\u52a0\u6210\u529f");
                    addAction.setEnabled(false);
                }

                @Override
                public void onMessage(ResponseMessage message) {
                    super.onMessage(message);
                    ToastUtils.showToast(ContactsAddActivity.this, "\u6dfb\u52a0\u5931\u8d25");
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the extra is missing, no layout is set and nothing is bound before the activity
        // closes.
        if (!parseIntent()) {
            this.finish();
        } else {
            setContentView(R.layout.activity_contacts_add);
            EventBusHelper.register(this);
            ButterKnife.bind(this);
            setToolbarTitle("\u8be6\u60c5");
            addAction.setOnClickListener(this);
            // Created before onCreate returns, so it exists before any click can reach onClick.
            contactsApi = ApiFactory.create(ContactsApi.class);
            showRecommend();
        }
    }

    private boolean parseIntent() {
        recommend = getIntent().getParcelableExtra("e_r_friend");
        if (recommend == null) {
            finish();
            return false;
        }
        return true;
    }

    private void showRecommend() {
        name.setText(recommend.name);
        account.setText(recommend.account);
        FrescoHelper.loadImage(avatarIcon, recommend.image_url);
        // Enabled on every fill, so a freshly opened screen always allows the request.
        addAction.setEnabled(true);
    }
}
