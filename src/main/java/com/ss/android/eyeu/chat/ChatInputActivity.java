/*
 * Activity that only shows the input-panel layout, whose ChatInputPanel field is marked for
 * ButterKnife binding.
 */
package com.ss.android.eyeu.chat;

import android.os.Bundle;

import butterknife.Bind;

import com.ss.android.chat.ui.widget.ChatInputPanel;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;

public class ChatInputActivity extends BaseActivity {
    @Bind(R.id.chat_input_panel)
    ChatInputPanel chatInputPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view behind the @Bind field lives in this layout, so binding can only succeed after
        // this call.
        setContentView(R.layout.activity_input_panel);
    }
}
