/*
 * Plays magic expression videos full screen and lets the user reply to incoming chat messages
 * listed beneath them. parseIntent turns an intent into an ExpressInfo, and showCurrentExpress
 * plays that video, copying it to a local cache first if needed. The PlayStatusListener callback
 * then moves through expressQueue, and after the last entry it hides the video or closes the
 * screen. Incoming messages from the message listener are added to magicChatView. Tapping one
 * opens ChatInputDialog, whose text reply or emotion is sent through MessageManager, and the
 * tapped entry is then removed. finishOnEnd selects a one-shot mode that closes after the last
 * video, and the screen also closes once a send leaves no chat entries.
 */
package com.ss.android.eyeu.chat;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.JsonUtils;
import com.ss.android.chat.sdk.im.MessageListenerAdapter;
import com.ss.android.chat.sdk.im.MsgListener;
import com.ss.android.chat.sdk.im.message.MagicExpressMessage;
import com.ss.android.chat.sdk.im.message.TextMessage;
import com.ss.android.chat.transfer.BackgroundTask;
import com.ss.android.chat.ui.messageutil.MessageFormatter;
import com.bytedance.article.common.utility.DimenUtils;
import com.ss.android.chat.ui.widget.express.EmojiconGroupItem;
import com.ss.android.chat.ui.widget.express.EmojiconResources;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.chat.magic.MagicChatView;
import com.ss.android.eyeu.chat.magic.MagicInterpolator;
import com.ss.android.eyeu.common.ChatSettingsManager;
import com.ss.android.eyeu.common.main.AccountManager;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.stats.event.EventReporter;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.im.manager.MessageManager;
import com.ss.android.eyeu.videoimage.util.VideoFileUtils;
import com.ss.android.eyeu.widget.ChatInputDialog;
import com.ss.android.eyeu.widget.MagicExpressView;
import com.bytedance.article.common.utility.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MagicExpressActivity extends BaseActivity implements DialogInterface.OnDismissListener, View.OnClickListener, ChatHost, ChatInputDialog.ResultListener, MagicExpressView.PlayStatusListener {

    @Bind(R.id.close)
    View close;

    @Bind(R.id.my_express)
    TextView myExpress;

    @Bind(R.id.magic_express)
    MagicExpressView magicExpressView;

    @Bind(R.id.chat_view)
    MagicChatView magicChatView;

    /**
     * A new dialog is made on each tap in showInputDialog, and onDismiss saves its draft, so
     * onDismiss relies on that method having run first.
     */
    private ChatInputDialog inputDialog;

    /**
     * Cached videos are stored here under the last URL path segment with "eyeu" appended. The path
     * is resolved once, when the class loads.
     */
    private static final String expressDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/eyeu/mexpress/";

    /**
     * Holds expressions that arrive through onNewIntent, in arrival order. The one from onCreate
     * is never added, so indexOf gives -1 for it and playback moves on to element 0 when one is
     * queued.
     */
    List<ExpressInfo> expressQueue = new ArrayList<>();

    ExpressInfo currentExpress;

    /**
     * True from showCurrentExpress until the video is hidden. It decides whether onNewIntent plays
     * at once and whether back or close skips the video or closes the screen.
     */
    private boolean expressShowing = false;

    private boolean finishOnEnd;

    /**
     * Built in a post after the first layout, so it stays null until then; onPlaybackFinished
     * checks for that.
     */
    private ValueAnimator slideAnimator;

    /**
     * Set in onStop so that onResume restarts the current video from the beginning.
     */
    private boolean paused = false;

    /**
     * The chat view's y position after the first layout. It is the slide's start value and the top
     * margin that bindHeader restores.
     */
    private int chatViewTop;

    /**
     * Excludes the screen from recents. A non-activity context has no task to launch into, so
     * NEW_TASK is added for it.
     */
    public static void startMagicExpress(Context context, String emotionName, String chatName, boolean fromSelf, boolean finishOnEnd) {
        Intent intent = buildIntent(context, emotionName, chatName, fromSelf, finishOnEnd);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startMagicExpressSimple(Context context, String title, String chatName, boolean fromSelf) {
        startMagicExpress(context, title, chatName, fromSelf, false);
    }

    private static Intent buildIntent(Context context, String emotionName, String chatName, boolean fromSelf, boolean finishOnEnd) {
        Intent intent = new Intent(context, MagicExpressActivity.class);
        intent.putExtra("ext_title", emotionName);
        intent.putExtra("ext_chat_name", chatName);
        intent.putExtra("ext_self", fromSelf);
        intent.putExtra("ext_end_finish", finishOnEnd);
        return intent;
    }

    /**
     * Registered under an empty key in onCreate and removed in onDestroy. Messages that come
     * before currentExpress is set, or that were sent by this user, are skipped.
     */
    private MsgListener imListener = new MessageListenerAdapter() {
        @Override
        public void onMsgsLoadedWithUnread(String activeUid, List<ChatMessage> msgList, int total) {
            for (ChatMessage message : msgList) {
                // 5: magic express messages are not listed in the chat view
                if (currentExpress != null && !message.isFromMe() && message.getType() != 5) {
                    magicChatView.addMessage(message.getDisplayTarget(),
                            ChatSettingsManager.getInstance().getDisplayName(currentExpress.chatName),
                            MessageFormatter.getPreviewText(MagicExpressActivity.this, message));
                }
            }
        }
    };

    /**
     * INVISIBLE keeps the video's space in the layout, so the chat view's position does not jump.
     */
    private void setExpressVisible(boolean visible) {
        if (visible) {
            magicExpressView.setVisibility(View.VISIBLE);
        } else {
            magicExpressView.setVisibility(View.INVISIBLE);
        }
        expressShowing = visible;
    }

    /**
     * Advances to the next queued express, or closes, or hides the video. Example: the initial
     * express is playing and one more has been queued, so index is -1, size - 1 is 0, and -1 < 0
     * plays queue[0]. With an empty queue, -1 < -1 is false, so it falls to the close-or-hide
     * branches.
     */
    @Override
    public void onPlaybackFinished() {
        int index = expressQueue.indexOf(currentExpress);
        if (index < expressQueue.size() - 1) {
            currentExpress = expressQueue.get(index + 1);
            showCurrentExpress();
        } else if (finishOnEnd || magicChatView.getSize() == 0){
            exitOrPrevious(true);
        } else {
            setExpressVisible(false);
            // bindHeader hides the chat view (GONE) for the user's own expressions, so here it is
            // only shown. Otherwise it leaves single mode and slides up toward the close button.
            if (magicChatView.getVisibility() == View.GONE) {
                magicChatView.setVisibility(View.VISIBLE);
            } else {
                if (slideAnimator != null) {
                    magicChatView.setSingleMode(false);
                    slideAnimator.start();
                }
            }
        }
    }

    public boolean isEndFinish() {
        return finishOnEnd;
    }

    /**
     * Requires currentExpress to be set, which onCreate does before any chat interaction.
     */
    @Override
    public String getChatUid() {
        return currentExpress.chatName;
    }

    /**
     * Full screen is applied again when the reply dialog closes, and the unsent text is kept as a
     * draft.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        applyFullScreen();
        inputDialog.saveDraft();
    }

    /**
     * Hides the status bar and navigation. On KitKat and later, immersive sticky is OR-ed onto the
     * current flags so hidden navigation stays set and the bars hide again after a swipe.
     */
    private void applyFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super with zero resources so that no enter animation plays.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        } else {
            setContentView(R.layout.activity_magic_empress);
            ButterKnife.bind(this);
            finishOnEnd = getIntent().getBooleanExtra("ext_end_finish", false);

            // One-shot launches play even when magic expressions are disabled for the account;
            // other launches close at once.
            if (!((AccountManager) AccountManager.getInstance()).isMagicExpressEnabled() && !finishOnEnd) {
                finish();
            } else {
                currentExpress = parseIntent(getIntent());

                // Without a chat name or a known video URL, a toast prompts an app update and the
                // screen closes.
                if (currentExpress == null
                        || TextUtils.isEmpty(currentExpress.chatName)
                        || TextUtils.isEmpty(currentExpress.url)) {
                    ToastUtils.showToast(this, "当前版本太低，升级到最新版本查看该魔法表情");
                    finish();
                } else {
                    showCurrentExpress();
                }

                // video view height for a 9:16 frame at full screen width
                float screenWidth = ScreenUtils.getScreenSize(this).x;
                float scaleRadio = 0.5625f;
                // Example: a 1080-pixel-wide screen gives 1080 / 0.5625 = 1920 pixels of height.
                int videoHeight = (int) (screenWidth / scaleRadio);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)magicExpressView.getLayoutParams();
                layoutParams.height = videoHeight;
                magicExpressView.setLayoutParams(layoutParams);

                // The messageId handed to the dialog comes back in onReplySent and
                // onEmotionSelected, which act only when it is a String chat uid.
                magicChatView.setOnItemClickListener(new MagicChatView.OnItemClickListener() {
                    @Override
                    public void onItemClick(Object messageId, String chatName) {
                        if (!TextUtils.isEmpty(chatName)) {
                            hideExpressForSend();
                            showInputDialog(messageId, ChatSettingsManager.getInstance().getDisplayName(chatName));
                        }
                    }
                });

                // Posting waits for layout so getY returns the real position. The view is then
                // switched to top gravity with topMargin equal to that y, so that animating
                // topMargin moves it without a jump. The slide ends 50dp below the close button.
                magicChatView.post(new Runnable() {
                    @Override
                    public void run() {
                        chatViewTop = (int) magicChatView.getY();
                        slideAnimator = ValueAnimator.ofInt(
                                chatViewTop, DimenUtils.dip2px(MagicExpressActivity.this, 50f) + (int)close.getY());
                        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) magicChatView.getLayoutParams();
                        params.bottomMargin = 0;
                        params.topMargin = chatViewTop;
                        params.gravity = Gravity.TOP | Gravity.CENTER;
                        magicChatView.setLayoutParams(params);
                        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                params.topMargin = value;
                                magicChatView.setLayoutParams(params);
                            }
                        });
                        slideAnimator.setInterpolator(new MagicInterpolator());
                        slideAnimator.setDuration(300L);
                    }
                });

                // Added last, after the views and currentExpress it uses are in place.
                MessageManager.getInstance().registerListener("", imListener);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onResume runs again on return, and this flag makes it replay the video.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, because leaving the screen or a dialog can bring the system bars
        // back.
        applyFullScreen();
        if (paused) {
            showCurrentExpress();
            paused = false;
        }
    }

    /**
     * Stops the video before the reply dialog opens. In one-shot mode the screen closes instead.
     * Otherwise a showing video is hidden, and the chat list leaves single mode and slides up.
     */
    private void hideExpressForSend() {
        magicExpressView.stop();
        if (finishOnEnd) {
            expressShowing = false;
            exitOrPrevious(true);
        } else if (expressShowing) {
            setExpressVisible(false);
            magicChatView.setSingleMode(false);
            slideAnimator.start();
        }
    }

    /**
     * Compares the hash of the remote URI with the hash of the cached file and plays the cached
     * file when they match. Otherwise it copies the file on a BackgroundTask and plays it on the
     * main thread only if the copy succeeds. Example: a URL ending in "/abc.mp4" maps to
     * expressDir + "abc.mp4eyeu".
     */
    private void showCurrentExpress() {
        close.setOnClickListener(this);

        bindHeader();

        magicExpressView.setPlayStatusListener(this);

        final String localFileName = currentExpress.url.substring(currentExpress.url.lastIndexOf("/") + 1);
        final File file = new File(expressDir, localFileName + "eyeu");
        final String expressUrl = currentExpress.url;
        String remoteHash = VideoFileUtils.getUriHash(this, Uri.parse(expressUrl));
        String localHash = VideoFileUtils.getFileHash(file.getAbsolutePath());
        if (remoteHash.equals(localHash)) {
            magicExpressView.play(file.getPath());
        } else {
            new BackgroundTask() {
                @Override
                public void run() {
                    if (VideoFileUtils.copyToFile(EyeUApplication.getAppContext(),
                            Uri.parse(expressUrl), file.getPath())) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                magicExpressView.play(file.getPath());
                            }
                        });
                    }
                }
            }.execute2();
        }
        // The view is marked showing right away, even while the copy is still running.
        expressShowing = true;
        setExpressVisible(true);
    }

    /**
     * A valid express is always queued, but it plays at once only when nothing is showing;
     * otherwise it waits for onPlaybackFinished. An invalid one shows the update toast and leaves
     * the queue unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            ExpressInfo info = parseIntent(intent);
            if (info == null || TextUtils.isEmpty(info.chatName)
                    || TextUtils.isEmpty(info.url)) {
                ToastUtils.showToast(this, "当前版本太低，升级到最新版本查看该魔法表情");
            } else {
                expressQueue.add(info);
                if (!expressShowing) {
                    currentExpress = info;
                    showCurrentExpress();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While a video is showing, back ends that video instead of closing the screen.
        exitOrPrevious(false);
    }

    @Override
    public void onClick(View v) {
        if (v == close) {
            exitOrPrevious(false);
        }
    }

    /**
     * Without forceFinish and while a video is showing, this acts as if playback ended (advance or
     * hide); in every other case the screen closes.
     */
    private void exitOrPrevious(boolean forceFinish) {
        if (expressShowing && !forceFinish) {
            onPlaybackFinished();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so that every close path leaves without an exit animation.
        overridePendingTransition(0, 0);
    }

    /**
     * The message object is the chat uid. A text message is built, sent, and its entry removed,
     * and the screen closes when no entries remain.
     */
    @Override
    public void onReplySent(Object message, String text) {
        if (message instanceof String) {
            String uid = (String)message;
            TextMessage msg = new TextMessage();
            msg.text = text;
            ChatMessage chatMessage = JsonUtils.createMessage(uid, msg);
            MessageManager.getInstance().sendMessage(chatMessage);
            magicChatView.removeMessage(message);
            Toast.makeText(this, "回复成功", Toast.LENGTH_SHORT).show();
            if (magicChatView.getSize() == 0) {
                exitOrPrevious(true);
            }
        }
    }

    @Override
    public void onEmotionSelected(Object message, EmojiconGroupItem item) {
        // Non-String ids are ignored.
        if (message instanceof String) {
            String chatUid = (String)message;
            // MagicSendLimiter limits sends per chat. The send is recorded only after it succeeds,
            // and a refused send shows a toast and keeps the entry.
            if (MagicSendLimiter.getInstance().canSend(chatUid)) {
                MagicExpressMessage me = new MagicExpressMessage();
                me.name = item.name;
                ChatMessage chatMessage = JsonUtils.createMessage(chatUid, me);
                MessageManager.getInstance().sendMessage(chatMessage);
                MagicSendLimiter.getInstance().recordSend(chatUid);
                magicChatView.removeMessage(message);
                if (magicChatView.getSize() == 0) {
                    exitOrPrevious(true);
                }
                EventReporter.onEvent("send_magic_emotion");
            } else {
                ToastUtils.showToast(this, "发送太快啦，过一会再发吧～");
            }
        }
    }

    /**
     * The dialog reports results to this activity and calls onDismiss when it closes.
     */
    protected void showInputDialog(Object messageId, String text) {
        inputDialog = new ChatInputDialog(this, this);
        inputDialog.setOnDismissListener(this);
        inputDialog.showReply(messageId, text);
    }

    /**
     * Returns null when the title extra matches no known express. A blank item title
     * falls back to the default label.
     */
    private ExpressInfo parseIntent(@NonNull Intent intent) {
        ExpressInfo info = new ExpressInfo();
        // Returns null when the title is unknown. The chat name and fromSelf are copied unchecked,
        // so callers must test chatName and url.
        EmojiconGroupItem item = EmojiconResources.findItem(intent.getStringExtra("ext_title"));
        if (item == null) {
            return null;
        } else {
            info.title = item.title;
            info.url = item.url;
            info.chatName = intent.getStringExtra("ext_chat_name");
            info.fromSelf = intent.getBooleanExtra("ext_self", false);
            if (TextUtils.isEmpty(info.title)) {
                info.title = "魔法表情";
            }
            return info;
        }
    }

    /**
     * Display names over five characters are cut, for example "abcdefgh" becomes "abcde...".
     */
    private void bindHeader() {
        String chatShortName = ChatSettingsManager.getInstance().getDisplayName(currentExpress.chatName);
        if (chatShortName.length() > 5) {
            chatShortName = chatShortName.substring(0, 5) + "...";
        }

        // In one-shot mode, only the sender's header line is shown; for the user's own expression
        // the existing text is kept.
        if (finishOnEnd) {
            if (!currentExpress.fromSelf) {
                SpannableString msp = magicChatView.createSpannableText(chatShortName, currentExpress.title);
                myExpress.setText(msp);
            }
            myExpress.setVisibility(View.VISIBLE);
            magicChatView.setVisibility(View.GONE);
        } else {
            if (currentExpress.fromSelf) {
                myExpress.setVisibility(View.VISIBLE);
                magicChatView.setVisibility(View.GONE);
            } else {
                // Each incoming express is listed as a chat entry with a bracketed label, and
                // single mode shows it alone.
                magicChatView.addMessage(currentExpress.chatName, chatShortName, String.format("[魔法表情-%s]", currentExpress.title));
                magicChatView.setSingleMode(true);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) magicChatView.getLayoutParams();
                // Top gravity means the post in onCreate has already run. A chat view left slid up
                // by an earlier express is put back at its start position.
                if (params != null && params.gravity == (Gravity.TOP | Gravity.CENTER)) {
                    params.bottomMargin = 0;
                    params.topMargin = chatViewTop;
                    magicChatView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * title starts with a default label, which parseIntent keeps when the item has no title.
     */
    private static class ExpressInfo {
        private String chatName;
        private String url;
        private String title = "魔法表情";
        private boolean fromSelf;
    }

    @Override
    protected void onDestroy() {
        MessageManager.getInstance().unregisterListener("", imListener);
        // Chat colors are cleared only when the screen was not in one-shot mode.
        if (!finishOnEnd) {
            MagicChatView.clearColors();
        }
        super.onDestroy();
    }

}
