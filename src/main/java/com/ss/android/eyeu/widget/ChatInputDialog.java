/*
 * Shows a transparent, full-screen dialog around a chat input panel for replying to some target
 * object. The typed text or a chosen emotion is passed with that target to the ResultListener, and
 * then the dialog closes. showReply stores the target, sets the hint and shows the dialog.
 * onCreate runs on the first show: it inflates and binds the layout, cuts the send bar down to
 * text plus send, and restores any draft. The draft is static, so text saved by one dialog is
 * restored into any dialog created later in the process.
 */
package com.ss.android.eyeu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.chat.ui.widget.ChatInputPanel;
import com.ss.android.chat.ui.widget.SendMessageBar;
import com.ss.android.chat.ui.widget.express.EmojiconGroupItem;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.stats.event.EventLogger;

public class ChatInputDialog extends Dialog implements View.OnClickListener, ChatInputPanel.ActionListener, SendMessageBar.SendActionListener {
    @Bind(R.id.chat_input_panel)
    ChatInputPanel chatInputPanel;
    @Bind(R.id.keyboard_layout)
    View paddingLayout;

    /**
     * Null until saveDraft first runs; while non-null it is written into the input field by every
     * later onCreate.
     */
    private static String draft;

    /**
     * Handed back unchanged to the listener with each reply or emotion; it stays null unless
     * showReply set it.
     */
    private Object replyTarget;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ResultListener listener;

    /**
     * The context must be an Activity, or the cast fails; onCreate uses the owner activity's
     * inflater and window.
     */
    public ChatInputDialog(Context context, ResultListener listener) {
        super(context, R.style.comment_dialog);
        setOwnerActivity((Activity) context);

        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only a tap on the padding area around the panel closes the dialog; clicks on the panel
        // itself also arrive here but match nothing.
        if (v == paddingLayout) {
            dismiss();
        }
    }

    @Override
    public void onVideoClick() {

    }

    @Override
    public void onSendClick(String message) {
        if (listener != null) {
            listener.onReplySent(replyTarget, message);
        }

        // The dialog closes even when there is no listener, so the message is simply dropped in
        // that case.
        dismiss();
    }

    @Override
    public void onMagicItemSelected(EmojiconGroupItem emotion) {
        if (listener != null) {
            listener.onEmotionSelected(replyTarget, emotion);
        }

        dismiss();
    }

    /**
     * The target is stored before show, so later send or emotion callbacks report it; calling
     * again replaces both the target and the hint.
     */
    public void showReply(Object target, String userName) {
        // On the first show, super.show() below runs onCreate, which binds chatInputPanel; posting
        // the hint change puts it after that binding.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                chatInputPanel.getSendMessageBar().inputEditText.setHint("回复 " + userName + "：");
            }
        });
        this.replyTarget = target;

        super.show();
    }

    /**
     * Needs onCreate to have run, because chatInputPanel is null until the layout is bound.
     */
    public void saveDraft() {
        draft = chatInputPanel.getSendMessageBar().inputEditText.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set. The transparent decor and zero
        // dim let the activity show through around the panel.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        getWindow().setDimAmount(0.0f);

        super.onCreate(savedInstanceState);
        // The layout is inflated with a null parent, so its root layout attributes are ignored;
        // the window attributes below set the size instead.
        setContentView(getOwnerActivity().getLayoutInflater().inflate(R.layout.activity_input_panel, null));
        ButterKnife.bind(this);

        chatInputPanel.getSendMessageBar().inputEditText.requestFocus();
        chatInputPanel.bindKeyboard(getOwnerActivity().getWindow());
        chatInputPanel.setActionListener(this);
        chatInputPanel.setOnEventListener(new ChatInputPanel.OnEventListener() {
            @Override
            public void onItemSelected(EmojiconGroupItem emotion) {
                EventLogger.onEvent("preview_magic_emotion");
            }

            @Override
            public void onTabChanged(int pageIndex) {
                if (pageIndex == 0) {
                    EventLogger.onEvent("magic_emotion_list");
                }
            }
        });

        InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard right away for the input field that was just focused; flag 0 is a
        // plain show request.
        im.showSoftInput(chatInputPanel.getSendMessageBar().inputEditText, 0);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams mParam = dialogWindow.getAttributes();
        // A window animation resource of 0 means the dialog appears and disappears without
        // animation.
        getWindow().setWindowAnimations(0);
        mParam.x = 0;
        mParam.y = dialogWindow.getWindowManager().getDefaultDisplay().getHeight(); //屏幕最底部
        mParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
        onWindowAttributesChanged(mParam);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        paddingLayout.setOnClickListener(this);
        chatInputPanel.setOnClickListener(this);

        SendMessageBar sendMessageBar = chatInputPanel.getSendMessageBar();
        sendMessageBar.expressButton.setVisibility(View.GONE);
        // Detaching the bar's own text watcher stops it reacting to typing, and the send button is
        // made visible here whatever the text holds.
        sendMessageBar.inputEditText.removeTextChangedListener(sendMessageBar.textWatcher);
        sendMessageBar.videoButton.setVisibility(View.GONE);
        sendMessageBar.galleryButton.setVisibility(View.GONE);
        sendMessageBar.sendButton.setVisibility(View.VISIBLE);
        sendMessageBar.setActionListener(this);

        // The caret is placed after the restored text; a draft "abc" gives selection 3.
        if (draft != null) {
            ChatInputDialog.this.chatInputPanel.getSendMessageBar().inputEditText.setText(draft);
            ChatInputDialog.this.chatInputPanel.getSendMessageBar().inputEditText.setSelection(draft.length());
        }
    }

    /**
     * Both callbacks get the target passed to showReply, which is null if the dialog was shown
     * another way.
     */
    public interface ResultListener {
        void onReplySent(Object target, String message);

        void onEmotionSelected(Object target, EmojiconGroupItem emoji);
    }
}
