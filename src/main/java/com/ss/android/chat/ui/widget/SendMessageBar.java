/*
 * Horizontal input bar with an emoji-capable text field and buttons for expressions, gallery,
 * video and send. Only the video and send buttons get click handling here, and their clicks go to
 * one SendActionListener. A send passes the current text to the listener and then clears the
 * field. Pressing the keyboard's done action with non-blank text triggers a send through the send
 * button's click. The public textWatcher switches between the video and send buttons depending on
 * whether the trimmed text is empty. The class itself never adds the watcher to the input, so the
 * watcher only runs where outside code attaches it.
 */
package com.ss.android.chat.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.chat.R;
import com.ss.android.chat.emoji.EmojiconEditText;

public class SendMessageBar extends LinearLayout implements View.OnClickListener, TextView.OnEditorActionListener {
    public ImageView expressButton;
    public EmojiconEditText inputEditText;
    public View galleryButton;
    public View videoButton;
    public View sendButton;
    public View inputLayout;
    private SendActionListener actionListener;

    public SendMessageBar(Context context) {
        super(context);
        initView();
    }

    public SendMessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SendMessageBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        //点击回车按钮
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Whitespace-only text is treated as empty, e.g. "  " trims to "" and sends nothing.
            if (!TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                // performClick runs onClick, so the listener null check and the clearing of the
                // field also apply to the done key.
                sendButton.performClick();
            }
            // The done action counts as handled even when nothing is sent, so the keyboard does no
            // default handling for it.
            handled = true;
        }
        return handled;
    }

    public void setActionListener(SendActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * All three constructors call this, so the child views and listeners are set up whichever
     * constructor is used.
     */
    private void initView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.input_panel_bg);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The views are added directly to this LinearLayout; each ID looked up below must exist in
        // that layout, or the casts and listener calls fail.
        inflater.inflate(R.layout.merge_send_message_bar, this, true);
        expressButton = (ImageView) findViewById(R.id.express_btn);
        galleryButton = findViewById(R.id.gallery_btn);
        inputEditText = (EmojiconEditText) findViewById(R.id.input);
        videoButton = findViewById(R.id.video_btn);
        sendButton = findViewById(R.id.chat_send);
        inputLayout = findViewById(R.id.input_layout);

        inputEditText.setOnEditorActionListener(this);

        videoButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored and the input is not cleared.
        if (actionListener != null) {
            if (v == videoButton) {
                actionListener.onVideoClick();
            } else if (v == sendButton) {
                actionListener.onSendClick(inputEditText.getText().toString());
                // The field is cleared only after the listener has read the text; with the watcher
                // attached, this also switches back to the video button.
                inputEditText.setText("");
            }
        }
    }

    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // 6 is EditorInfo.IME_ACTION_DONE, the action that onEditorAction turns into a send.
            inputEditText.setImeOptions(6);
            // Checks the field's current text rather than the reported change range, so only the
            // whole trimmed content decides which button shows.
            if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                videoButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
            } else {
                videoButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Callbacks for the bar's two actions; onSendClick gets the untrimmed text exactly as typed.
     */
    public interface SendActionListener {
        public void onVideoClick();

        void onSendClick(String content);
    }
}
