/*
 * A vertical panel with a message bar on top and an emoji menu inside a panel container below,
 * switching between the soft keyboard and the emoji grid. The express button toggles the menu
 * against the keyboard. A keyboard visibility listener, attached in a post, hides the menu when
 * the keyboard appears. Both paths tell the KeyboardToggleListener whether the input area is
 * opening, along with a height value. That listener must be set before the user taps the button or
 * the keyboard changes, because those paths call it directly. panelOpened records a reported open,
 * so hidePanel reports a close only once.
 */
package com.ss.android.eyeu.stories.component.chatinput;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ss.android.chat.emoji.Emojicon;
import com.bytedance.article.common.utility.DensityUtils;
import com.ss.android.chat.ui.widget.SendMessageBar;
import com.ss.android.chat.ui.widget.express.ChatEmojiconMenu;
import com.ss.android.chat.ui.widget.express.EmojiconData;
import com.ss.android.chat.ui.widget.express.EmojiconGroup;
import com.ss.android.chat.ui.widget.express.EmojiconMenu;
import com.ss.android.chat.ui.widget.express.ExpressItem;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.account.KeyboardVisibilityListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatInputPanel2 extends LinearLayout implements EmojiconMenu.EmojiconMenuListener {

  private SendMessageBar sendMessageBar;
  private FrameLayout panelRoot;
  private ChatEmojiconMenu emojiconMenu;
  /**
   * Set whenever an open is reported and cleared by hidePanel, so repeated hide commands send at
   * most one close event.
   */
  private boolean panelOpened;
  private ChatInputPanel2.KeyboardToggleListener keyboardToggleListener;
  /**
   * Read in pixels during construction. getKeyboardHeightDp converts it to dp for the open event.
   */
  int minPanelHeight = getResources().getDimensionPixelOffset(R.dimen.keyboard_min_panel_height);

  public interface KeyboardToggleListener{
    void onKeyboardToggle(boolean isOpening,int height);
  }

  public ChatInputPanel2(Context context) {
    super(context);
    setupViews();
  }

  private void setupViews() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    inflater.inflate(R.layout.merge_story_input_panel, this,true);

    setOrientation(LinearLayout.VERTICAL);

    sendMessageBar = (SendMessageBar) findViewById(R.id.send_message_bar);
    panelRoot = (FrameLayout) findViewById(R.id.panel_root);
    if (emojiconMenu == null) {
      // Inflated without a parent, then added to panelRoot below. It holds a single group built
      // from the whole EmojiconData list.
      emojiconMenu=(ChatEmojiconMenu) inflater.inflate(R.layout.express_layout_emojicon_menu,null);
      List<EmojiconGroup> emojiconGroups = new ArrayList<>();
      emojiconGroups.add(new EmojiconGroup(R.drawable.emoji_selected,R.drawable.emoji,Arrays.asList(EmojiconData.emojicons)));
      emojiconMenu.setGroups(emojiconGroups);
      emojiconMenu.lockLayout();
    }
    panelRoot.addView(emojiconMenu);
    // Starts hidden, so the keyboard is the initial input method.
    emojiconMenu.setVisibility(View.GONE);
    emojiconMenu.setEmojiconMenuListener(this);

    sendMessageBar.expressButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // First tap: shows the menu, hides the keyboard and reports an open with the minimum panel
        // height in dp. Next tap: hides the menu and shows the keyboard again.
        if (emojiconMenu.getVisibility() == View.GONE) {
          emojiconMenu.setVisibility(View.VISIBLE);
          cn.dreamtobe.kpswitch.util.KeyboardUtil.hideKeyboard(sendMessageBar.inputEditText);
          keyboardToggleListener.onKeyboardToggle(true,getKeyboardHeightDp());
          panelOpened = true;
        } else {
          emojiconMenu.setVisibility(View.GONE);
          cn.dreamtobe.kpswitch.util.KeyboardUtil.showKeyboard(sendMessageBar.inputEditText);
          keyboardToggleListener.onKeyboardToggle(true, Gravity.BOTTOM);
          panelOpened = true;
        }
      }
    });

    applyDarkTheme();

    // Posted so the visibility listener is created when this view's queue runs the task, after the
    // constructor returns and the view is attached.
    this.post(new Runnable() {
      @Override
      public void run() {
        KeyboardVisibilityListener listener = new KeyboardVisibilityListener(ChatInputPanel2.this);
        listener.addListener(new KeyboardVisibilityListener.KeyboardListener() {
          @Override
          public void onKeyboardShown(int keyboardHeight) {
            // If the keyboard appears while the menu is showing, the menu is hidden so the two
            // never share the bottom area.
            boolean visible = emojiconMenu.getVisibility() == View.VISIBLE;


            if (visible){
              emojiconMenu.setVisibility(View.GONE);
              keyboardToggleListener.onKeyboardToggle(true, Gravity.BOTTOM);
            } else {
              keyboardToggleListener.onKeyboardToggle(true, Gravity.BOTTOM);
              panelOpened = true;
            }
          }

          @Override
          public void onKeyboardHidden() {
            // A keyboard hide caused by opening the emoji menu is not reported as a close, because
            // the menu keeps the area open.
            if (emojiconMenu.getVisibility() == View.GONE){
              keyboardToggleListener.onKeyboardToggle(false, Gravity.BOTTOM);
            }
          }
        });
      }
    });
  }

  // 在下一次消息循环中按当前尺寸强制重新测量和布局
  @Override
  public void requestLayout() {
    super.requestLayout();
    ChatInputPanel2.this.post(new Runnable() {
      @Override
      public void run() {

        // The posted pass reuses the current width, height and position. It refreshes the children
        // without resizing the panel itself.
        ChatInputPanel2.this.measure(MeasureSpec.makeMeasureSpec(ChatInputPanel2.this.getWidth(), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(ChatInputPanel2.this.getHeight(), MeasureSpec.EXACTLY));
        ChatInputPanel2.this.layout(ChatInputPanel2.this.getLeft(), ChatInputPanel2.this.getTop(),
          ChatInputPanel2.this.getRight(), ChatInputPanel2.this.getBottom());
      }
    });
  }

  private void applyDarkTheme() {
    sendMessageBar.setBackgroundResource(R.color.input_panel_dark_bg);
    sendMessageBar.expressButton.setImageDrawable(
      getResources().getDrawable(R.drawable.eyeuwe_expression));

    sendMessageBar.galleryButton.setVisibility(View.GONE);
    sendMessageBar.inputEditText.setTextColor(0xFFFFFFFF);
    sendMessageBar.videoButton.setVisibility(View.GONE);
    sendMessageBar.sendButton.setVisibility(View.VISIBLE);

    emojiconMenu.setBackgroundResource(R.color.input_express_dark_bg);
  }


  private int getKeyboardHeightDp() {
    // Converts minPanelHeight from pixels to dp and truncates the result to an int.
    return (int) DensityUtils.pxToDp(getContext(), minPanelHeight);
  }


  public void hidePanel() {
    // The library call hides both the panel container and the keyboard. The close event is sent
    // only if an open was recorded and a listener is set.
    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
    if (panelOpened && keyboardToggleListener != null) {
      keyboardToggleListener.onKeyboardToggle(false, Gravity.BOTTOM);
      panelOpened = false;
    }
  }

  @Override
  public void onEmojiconClicked(ExpressItem emojicon) {
    // type 1 为 emoji
    if (emojicon.type == 1) {
      // Other item types are ignored. append adds the emoji at the end of the text, not at the
      // cursor.
      sendMessageBar.inputEditText.append(((Emojicon) emojicon).getEmoji());
    }
  }

  @Override
  public void onBackspaceClicked() {
    // A synthetic soft-keyboard DEL key-down deletes like the keyboard's backspace key while
    // keeping touch mode. Only the down action is dispatched.
    KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
      KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
    sendMessageBar.inputEditText.dispatchKeyEvent(event);
  }

  public void setInputHint(@Nullable String hint) {
    sendMessageBar.inputEditText.setHint(hint);
  }

  public void setActionListener(SendMessageBar.SendActionListener listener) {
    sendMessageBar.setActionListener(listener);
  }

  public void setInputTextWatcher(TextWatcher inputTextWatcher) {
    // Only the bar's own watcher is removed. After two calls, both supplied watchers stay
    // attached.
    sendMessageBar.inputEditText.removeTextChangedListener(sendMessageBar.textWatcher);
    sendMessageBar.inputEditText.addTextChangedListener(inputTextWatcher);
  }

  public void setKeyboardToggleListener(KeyboardToggleListener keyboardToggleListener) {
    this.keyboardToggleListener = keyboardToggleListener;
  }

}
