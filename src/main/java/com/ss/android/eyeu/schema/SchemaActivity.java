/*
 * Works as an entry screen for incoming links: a router shared by every instance is filled once,
 * when the class loads, with handlers under the keys chat, friendlist, updateSetting and
 * addfriends. onCreate passes the intent's data Uri to that router together with this activity.
 * The registered handlers shown here use the activity only as a context, either to start another
 * screen or to send a friend request. The activity then finishes itself, so it never stays on
 * screen after dispatch.
 */
package com.ss.android.eyeu.schema;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.contacts.FriendsActivity;
import com.ss.android.eyeu.schema.chat.ChatSchemaHandler;
import com.ss.android.eyeu.setting.AboutActivity;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.ContactsApi;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;

public class SchemaActivity extends BaseActivity {
    /**
     * Static, so every SchemaActivity shares one router and the registrations below run only once
     * per process.
     */
    private static SchemaRouter router = new SchemaRouter();

    static {
        router.register("chat", new ChatSchemaHandler());
        router.register("friendlist", new SchemaHandler() {
            @Override
            public void handle(Activity activity, ArrayMap<String, String> paramas) {
                activity.startActivity(new Intent(activity, FriendsActivity.class));
            }
        });
        router.register("updateSetting", new SchemaHandler() {
            @Override
            public void handle(Activity activity, ArrayMap<String, String> paramas) {
                activity.startActivity(new Intent(activity, AboutActivity.class));
            }
        });
        router.register("addfriends", new SchemaHandler() {
            @Override
            public void handle(Activity activity, ArrayMap<String, String> paramas) {
                // Both values are read as strings. If either is missing or not a number,
                // Long.valueOf or Integer.valueOf throws, the empty catch absorbs it, and no
                // request is sent.
                String uid = paramas.get("uid");
                String source = paramas.get("source");
                ContactsApi api = ApiFactory.create(ContactsApi.class);
                try {
                    api.addFriend(Long.valueOf(uid), Integer.valueOf(source)).enqueue(
                            new ResponseCallback<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    super.onSuccess(aVoid);
                                    // Uses the application context instead of the activity,
                                    // because the activity has usually finished by the time the
                                    // callback runs.
                                    Toast.makeText(EyeUApplication.getInstance(), "添加好友成功", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onMessage(ResponseMessage responseMessage) {
                                    super.onMessage(responseMessage);
                                }
                            });
                } catch (Throwable e) {

                }
            }
        });
    }

    protected Uri uri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // An intent with no data Uri skips dispatch entirely but still finishes below.
        if (intent != null && intent.getData() != null) {
            uri = intent.getData();
            router.dispatch(this, uri);
        }

        // Finishes whether or not a handler ran. The check avoids a second finish() when a handler
        // has already finished this activity.
        if (!isFinishing()) {
            finish();
        }
    }
}
