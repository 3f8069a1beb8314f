/*
 * Expression menu that combines a scrolling tab bar, a pager of expression pages and a dot
 * indicator, and wires them so each follows the others. addGroups collects the groups, adds one
 * tab for each and hands the whole list to the pager. Tab taps move the pager to a group, while
 * the pager's callbacks, received through PagerListener, drive the indicator and the selected tab
 * and pass taps on. Expression and delete taps go to the inherited listener, but tab changes and
 * magic clicks reach only a listener that also implements ChatMenuListener.
 */
package com.ss.android.chat.ui.widget.express;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ss.android.chat.R;

import java.util.ArrayList;
import java.util.List;

public class ChatEmojiconMenu extends EmojiconMenu {

	public ChatEmojiconIndicatorView indicatorView;
	private ChatEmojiconScrollTabBar tabBar;
	private ChatEmojiconPagerView pagerView;
	/**
	 * Grid size comes from XML attributes, defaulting to 8 columns and 4 rows of big expressions,
	 * and is passed to the pager each time groups are set.
	 */
	private int columns;
	private int bigRows;
	/**
	 * Accumulates across calls and is never cleared.
	 */
	private List<EmojiconGroup> groups = new ArrayList<>();

	public ChatEmojiconMenu(Context context) {
		super(context);
		init(context, null);
	}

	public ChatEmojiconMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ChatEmojiconMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs){
		LayoutInflater.from(context).inflate(R.layout.express_widget_emojicon, this);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatEmojiconMenu);
		columns = typedArray.getInt(R.styleable.ChatEmojiconMenu_emojiconColumns, 8);
		bigRows = typedArray.getInt(R.styleable.ChatEmojiconMenu_bigEmojiconRows, 4);
		typedArray.recycle();

		pagerView = (ChatEmojiconPagerView) findViewById(R.id.pager_view);
		indicatorView = (ChatEmojiconIndicatorView) findViewById(R.id.indicator_view);
		tabBar = (ChatEmojiconScrollTabBar) findViewById(R.id.tab_bar);
	}

	/**
	 * Null or empty input is ignored. Otherwise the groups are appended, and the pager gets a new
	 * listener and the full accumulated list, so a second call rebuilds pages for the old and new
	 * groups together.
	 */
	public void addGroups(List<EmojiconGroup> tabItems){
		if(tabItems == null)
			return;
		if(tabItems.size() == 0)
			return;
		for (EmojiconGroup item : tabItems){
			groups.add(item);
			tabBar.addTab(item.getIconRes(), item.getTitleRes());
		}
		pagerView.setPagerViewListener(new PagerListener());
		pagerView.setGroups(groups, columns, bigRows);
		tabBar.setTabBarItemClickListener(new ChatEmojiconScrollTabBar.OnTabClickListener() {
			@Override
			public void onTabSelected(int position) {
				pagerView.setGroupPostion(position);
			}
		});
	}


	public void reset(){
		pagerView.setGroupPostion(0);
	}

	/**
	 * Delegates to addGroups, so it appends to the existing groups rather than replacing them.
	 */
	public void setGroups(List<EmojiconGroup> groups){
		addGroups(groups);
	}

	public void lockLayout(){
		pagerView.lockLayout();
	}

	/**
	 * The chat input panel's listener: besides the taps, it hears of tab changes and magic
	 * expression previews.
	 */
	public interface ChatMenuListener extends EmojiconMenuListener {
		void onMagicItemClicked(EmojiconGroupItem item);

		void onTabChanged(int index);
	}

	private ChatMenuListener emojiconMenuListener;

	@Override
	public void setEmojiconMenuListener(EmojiconMenuListener listener) {
		super.setEmojiconMenuListener(listener);
		// A typed copy is kept so the extra callbacks can be sent. A listener that is only an
		// EmojiconMenuListener leaves it null, and tab changes and magic clicks are then dropped.
		emojiconMenuListener = listener instanceof ChatMenuListener ? (ChatMenuListener) listener : null;
	}

	public void setTabBarVisibility(boolean isVisible){
		if(!isVisible){
			tabBar.setVisibility(View.GONE);
		}else{
			tabBar.setVisibility(View.VISIBLE);
		}
	}

	private class PagerListener implements ChatEmojiconPagerView.PagerListener{

		/**
		 * Builds i dots, then sizes the visible set to total, and puts the tab bar back on the
		 * first tab.
		 */
		@Override public void onPagesChanged(int i, int total) {
			indicatorView.setCount(i);
			indicatorView.updateCount(total);
			tabBar.selectTab(0);
		}


		/**
		 * The first argument is used as the tab index: it selects that tab and is forwarded as the
		 * tab change, which ChatInputPanel passes to its event listener.
		 */
		@Override public void onPageChanged(int count, int total) {
			indicatorView.updateCount(total);
			tabBar.selectTab(count);
			if(emojiconMenuListener!=null)
			emojiconMenuListener.onTabChanged(count);
		}


		@Override public void onIndicatorMoved(final int srcSelected, final int dstSelected) {
			indicatorView.moveSelection(srcSelected, dstSelected);
		}


		@Override public void onIndicatorSelected(int position) {
			// A new group starts on the dot of the page it opens on.
			indicatorView.setSelected(position);
		}

		/**
		 * Delete and expression taps use the inherited listener, so they reach any
		 * EmojiconMenuListener, not only a ChatMenuListener.
		 */
		@Override public void onDeleteClicked() {
			if(listener!=null)
			listener.onBackspaceClicked();
		}

		@Override public void onExpressionClicked(final ExpressItem item) {
			if(listener!=null)
			listener.onEmojiconClicked(item);
		}

		/**
		 * Only a ChatMenuListener receives magic clicks; they are dropped otherwise.
		 */
		@Override public void onMagicItemClicked(final EmojiconGroupItem item) {
			if(emojiconMenuListener!=null)
			emojiconMenuListener.onMagicItemClicked(item);
		}
	};

}
