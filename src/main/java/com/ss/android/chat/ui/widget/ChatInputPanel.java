/*
 * Chat input area that stacks a send-message bar over a switchable panel holding an expression
 * menu, and routes the menu's taps into the text field or out to listeners. The constructor
 * inflates the layout, reads the onlyEmoji attribute and fills the menu. bindKeyboard must then be
 * called with an Activity window so that the keyboard and panel swap in place and the express
 * button's icon follows which one is shown. Emoji taps are appended to the edit text and backspace
 * taps become key events on it, while magic selections go to the ActionListener and tab changes
 * and magic item clicks go to the OnEventListener.
 */
package com.ss.android.chat.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout;

import com.ss.android.chat.R;
import com.ss.android.chat.emoji.Emojicon;
import com.ss.android.chat.ui.widget.express.ChatEmojiconMenu;
import com.ss.android.chat.ui.widget.express.EmojiconGroup;
import com.ss.android.chat.ui.widget.express.EmojiconGroupItem;
import com.ss.android.chat.ui.widget.express.EmojiconMenu;
import com.ss.android.chat.ui.widget.express.ExpressItem;
import com.ss.android.chat.ui.widget.express.EmojiconResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatInputPanel extends LinearLayout implements ChatEmojiconMenu.ChatMenuListener{
	/**
	 * Set only by the keyboard-showing callback installed in bindKeyboard, so it stays false until
	 * that method has been called.
	 */
	private boolean keyboardShowing = false;

	private KPSwitchPanelFrameLayout panelRoot;
	private SendMessageBar sendMessageBar;
	private ChatEmojiconMenu emojiconMenu;

	public boolean isKeyboardShowing() {
		return keyboardShowing;
	}

	/**
	 * Read from the onlyEmoji XML attribute, default false; when true the magic group is left out
	 * and the emoji group is the only tab.
	 */
	private boolean onlyEmoji;

	public ChatInputPanel(Context context) {
		super(context);
		init(null);
	}

	public ChatInputPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ChatInputPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.merge_chat_input_panel, this, true);

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ChatInputPanel);
		onlyEmoji = typedArray.getBoolean(R.styleable.ChatInputPanel_onlyEmoji, false);
		typedArray.recycle();

		setOrientation(VERTICAL);
		sendMessageBar = (SendMessageBar) findViewById(R.id.send_message_bar);
		panelRoot = (KPSwitchPanelFrameLayout) findViewById(R.id.panel_root);
		if (emojiconMenu == null) {
			emojiconMenu = (ChatEmojiconMenu) inflater.inflate(R.layout.express_layout_emojicon_menu, null);

			// Insertion order fixes the tab indices: with magic included it is tab 0 and emoji is
			// tab 1, otherwise emoji is tab 0.
			List<EmojiconGroup> groups = new ArrayList<>();
			if (!onlyEmoji) {
				groups.add(new EmojiconGroup(R.drawable.im_magic_selected, R.drawable.im_magic, Arrays.asList(EmojiconResources.MAGIC_ITEMS), 2));
			}
			groups.add(new EmojiconGroup(R.drawable.emoji_selected, R.drawable.emoji, Arrays.asList(EmojiconResources.EMOJIS)));
			emojiconMenu.addGroups(groups);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			emojiconMenu.setLayoutParams(params);
		}

		// Attaches the bar's own text watcher to its edit text, so typing in the field reaches it.
		sendMessageBar.inputEditText.addTextChangedListener(sendMessageBar.textWatcher);
		// The menu becomes the content of the switch panel, so showing the panel shows the menu.
		panelRoot.addView(emojiconMenu);
		// Passing this panel, a ChatMenuListener, lets the menu deliver tab changes and magic
		// clicks as well as emoji and backspace taps.
		emojiconMenu.setEmojiconMenuListener(this);
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	public SendMessageBar getSendMessageBar(){
		return sendMessageBar;
	}
	public ChatEmojiconMenu getEmojiconMenu(){
		return emojiconMenu;
	}
	/**
	 * Precondition: the window's context must be an Activity, or the cast throws
	 * ClassCastException. It installs two hooks: one tracks keyboard visibility, and the other
	 * turns the express button into a toggle between the panel and the keyboard.
	 */
	public void bindKeyboard(Window window){
		cn.dreamtobe.kpswitch.util.KeyboardUtil.attach((android.app.Activity) window.getContext(), panelRoot, new cn.dreamtobe.kpswitch.util.KeyboardUtil.OnKeyboardShowingListener() {
			@Override
			public void onKeyboardShowing(final boolean showing) {
				keyboardShowing = showing;
				// When the keyboard appears the panel is not shown, so the button goes back to the
				// expression icon.
				if(keyboardShowing){
					sendMessageBar.expressButton.setImageResource(R.drawable.express);
				}
			}
		});

		cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.attach(panelRoot, sendMessageBar.expressButton, sendMessageBar.inputEditText,
				new cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.SwitchClickListener() {
					@Override
					public void onClickSwitch(android.view.View v, final boolean switchToPanel) {
						// Opening the panel reports tab 0 to the event listener and swaps the
						// button to a keyboard icon. Closing it refocuses the text field so the
						// keyboard returns there.
						if (switchToPanel) {
							if (eventListener != null)
								eventListener.onTabChanged(0);
							sendMessageBar.expressButton.setImageResource(R.drawable.im_keyboard);
						} else {
							sendMessageBar.inputEditText.requestFocus();
							sendMessageBar.expressButton.setImageResource(R.drawable.express);
						}
					}
				});

	}
	/**
	 * Hides both the panel and the keyboard and resets the icon, leaving the same state as
	 * switching away from the panel.
	 */
	public void hidePanel(){
		cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
		sendMessageBar.expressButton.setImageResource(R.drawable.express);
	}

	private OnEventListener eventListener;
	private ActionListener actionListener;

	public void setOnEventListener(OnEventListener eventListener) {
		this.eventListener = eventListener;
	}

	@Override
	public void onEmojiconClicked(final ExpressItem emojicon) {
		// Type 1 items carry emoji text, which is appended at the end of the field. Type 2 items
		// go to the ActionListener, and any other type is ignored. The casts assume each type is
		// backed by the matching class.
		if (emojicon.type == 1) { // emoji
			sendMessageBar.inputEditText.append(((Emojicon) emojicon).getEmoji());
		} else if (emojicon.type == 2) { // magic
		if (actionListener != null) {
			actionListener.onMagicItemSelected((EmojiconGroupItem) emojicon);
		}
	}
	}

	@Override
	public void onBackspaceClicked() {
		// A synthetic delete key-down makes the deletion go through the edit text's own key
		// handling instead of editing its text directly.
		KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
		sendMessageBar.inputEditText.dispatchKeyEvent(event);
	}

	@Override
	public void onMagicItemClicked(EmojiconGroupItem menuItem) {
		// Magic clicks from the pager go to the OnEventListener, unlike magic selections through
		// onEmojiconClicked, which go to the ActionListener.
		if (eventListener != null)
			eventListener.onItemSelected(menuItem);
	}

	@Override
	public void onTabChanged(int index) {
		// The index comes from the menu's page changes and is dropped when no listener is set.
		if (eventListener != null)
			eventListener.onTabChanged(index);
	}

	public interface ActionListener {
		void onMagicItemSelected(EmojiconGroupItem emojicon);
	}

	public interface OnEventListener {
		public void onTabChanged(int tab);
		public void onItemSelected(EmojiconGroupItem menuItem);
	}

}
