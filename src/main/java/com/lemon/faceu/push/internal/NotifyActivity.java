package com.lemon.faceu.push.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lemon.faceu.push.manager.TtPushManager;

/**
 * The screen a shown push message opens (MessageShowHandler): hands the click, with the message's
 * id, post-back and source, to TtPushManager, and closes.
 */
public class NotifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        TtPushManager.getInstance().handlePushClick(this, intent.getIntExtra("msg_id", 0),
                intent.getStringExtra("extra_str"), intent.getIntExtra("message_from", 0));
        finish();
    }
}
