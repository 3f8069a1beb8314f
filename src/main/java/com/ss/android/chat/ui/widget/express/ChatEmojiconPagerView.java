/*
 * Pages through expression grids, with every group's pages put in order into one adapter.
 * setGroups splits each group into fixed-size grid pages and reports the largest and the first
 * group's page counts to the listener. When a page is selected, its flat position is mapped back
 * to a group index and a page within that group, which drive the indicator callbacks. Long presses
 * show preview popups, and lifting or cancelling the touch dismisses them. setGroups must run
 * before layout and touches, because onLayout walks pageViews and the touch listeners use the
 * popups it creates.
 */
package com.ss.android.chat.ui.widget.express;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.chat.R;
import com.ss.android.chat.emoji.Emojicon;
import com.ss.android.chat.emoji.EmojiconTextView;
import com.ss.android.chat.ui.widget.ExpressionAdapter;
import com.ss.android.mediaselector.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatEmojiconPagerView extends ViewPager {
	private Context context;

	private PagerAdapter adapter;

	private int currentPosition;
	private int maxPageCount;
	private int firstPageCount;

	private List<EmojiconGroup> groups;

	private List<View> pageViews;

	private PagerListener pagerViewListener;

	/**
	 * Non-magic grids hold rows times columns minus one items per page, with the last cell kept
	 * for delete; by default that is 3 times 8 minus 1, giving 23. Magic grids hold rows times
	 * columns with no delete cell.
	 */
	private int emojiRows = 3;
	private int emojiColumns = 8;
	private int magicRows = 2;
	private int magicColumns = 4;
	/**
	 * Once set, onLayout stops recomputing the grid spacing.
	 */
	private boolean layoutLocked;

	private PopupWindow emojiPreviewPopup;
	private PopupWindow magicPreviewPopup;

	private EmojiconTextView emojiPreviewText;
	private SimpleDraweeView magicPreviewImage;

	private final int emojiPreviewWidth;
	private final int emojiPreviewHeight;
	private final int magicPreviewWidth;
	private final int magicPreviewHeight;

	public ChatEmojiconPagerView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		emojiPreviewWidth = getResources().getDimensionPixelOffset(R.dimen.emoji_preview_width);
		emojiPreviewHeight = getResources().getDimensionPixelOffset(R.dimen.emoji_preview_height);

		magicPreviewWidth = getResources().getDimensionPixelOffset(R.dimen.magic_preview_width);
		magicPreviewHeight = getResources().getDimensionPixelOffset(R.dimen.magic_preview_height);
	}

	public ChatEmojiconPagerView(Context context) {
		this(context, null);
	}

	public void lockLayout() {
		layoutLocked = true;
	}

	/**
	 * A null list throws. The column counts passed in replace the defaults before any page size is
	 * computed.
	 */
	public void setGroups(List<EmojiconGroup> groups, int emojiColumns, int magicColumns) {
		if (groups != null) {
			this.groups = groups;
		} else {
			throw new RuntimeException("emojiconGroupList is null");
		}
		this.emojiColumns = emojiColumns;
		this.magicColumns = magicColumns;
		pageViews = new ArrayList<View>();

		for (int i = 0; i < this.groups.size(); i++) {
			EmojiconGroup emojiconGroup = this.groups.get(i);
			emojiconGroup.getEmojicons();
			List<View> gridViews = createPages(emojiconGroup);

			if (i == 0) {
				firstPageCount = gridViews.size();
			}
			maxPageCount = Math.max(gridViews.size(), maxPageCount);
			pageViews.addAll(gridViews);
		}

		adapter = new EmojiconPagerAdapter(pageViews);
		setAdapter(adapter);
		setOnPageChangeListener(new PageChangeListener());

		// The listener must be set before this call to receive onPagesChanged.
		if (pagerViewListener != null) {
			pagerViewListener.onPagesChanged(maxPageCount, firstPageCount);
		}
		// The popups are built here, after the pages, so the preview and touch handlers work only
		// after setGroups.
		initPreviewPopups();
	}

	private void initPreviewPopups(){
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View emoji = layoutInflater.inflate(R.layout.view_emoji_preview,null);
		emojiPreviewText = (EmojiconTextView) emoji.findViewById(R.id.preview_emoji);
		emojiPreviewPopup = new PopupWindow(emoji);
		emojiPreviewPopup.setWidth(emojiPreviewWidth);
		emojiPreviewPopup.setHeight(emojiPreviewHeight);
		emojiPreviewPopup.setFocusable(true);
		emojiPreviewPopup.setOutsideTouchable(true);
		emojiPreviewPopup.setBackgroundDrawable(new BitmapDrawable());
		emojiPreviewPopup.update();

		LinearLayout magic = (LinearLayout) layoutInflater.inflate(R.layout.view_magic_express_preview,null);
		magic.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		magic.setOrientation(LinearLayout.VERTICAL);
		magicPreviewImage = (SimpleDraweeView) magic.findViewById(R.id.image);
		magicPreviewPopup = new PopupWindow(magic);
		magicPreviewPopup.setWidth(magicPreviewWidth);
		magicPreviewPopup.setHeight(magicPreviewHeight);
		magicPreviewPopup.setFocusable(true);
		magicPreviewPopup.setOutsideTouchable(true);
		magicPreviewPopup.setBackgroundDrawable(new BitmapDrawable());
		magicPreviewPopup.update();
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The view height is split into emojiRows plus one equal bands, and the cell size is
		// subtracted to get the gap used as top margin and row spacing. For example, height 300
		// gives 300 / 4 = 75, and with a 60 px cell the gap is 15. The following requestLayout
		// pass keeps the same bounds, so changed is false and the pass does not repeat.
		if (changed && !layoutLocked) {

			int height = b - t;
			int gap = height / (emojiRows + 1);
			gap -= getContext().getResources().getDimensionPixelOffset(R.dimen.emoji_cell_size);

			for (View view : pageViews) {
				GridView gridView = (GridView) view.findViewById(R.id.gridview);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
				params.topMargin = gap;
				gridView.setLayoutParams(params);
				gridView.setVerticalSpacing(gap);
			}
			requestLayout();
		}
	}

	public void setPagerViewListener(PagerListener pagerViewListener) {
		this.pagerViewListener = pagerViewListener;
	}

	/**
	 * Uses the same page-size rule as createPages, and must stay in step with it, because
	 * setGroupPostion and onPageSelected map flat positions with it. For example, 50 emojis at 23
	 * per page give 50 / 23 = 2 with a remainder, so 3 pages; an empty group gives 0.
	 */
	private int countPages(EmojiconGroup emojiconGroup) {
		List<? extends ExpressItem> emojicons = emojiconGroup.getEmojicons();

		int pageSize = emojiColumns * emojiRows - 1;
		int emojiconSize = emojicons.size();
		if (emojiconGroup.getColumns() == 2) {
			pageSize = magicColumns * magicRows;
		}
		return emojiconSize % pageSize == 0 ? emojiconSize / pageSize : emojiconSize / pageSize + 1;
	}

	public void setGroupPostion(int groupPostion) {
		// Ignored before an adapter is set or for an index outside the groups.
		if (getAdapter() == null || groupPostion < 0 || groupPostion >= groups.size()) {
			return;
		}
		int position = 0;
		// The target page is the first page of the group, found by adding up the page counts of
		// every earlier group.
		for (int i = 0; i < groupPostion; i++) {
			position += countPages(groups.get(i));
		}
		setCurrentItem(position, false);
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Walks the groups, skipping any group that ends at or before position, until count is
			// the first flat index of the group that holds position. The previous currentPosition
			// then tells how the group was reached: from before it, from after it, or from inside
			// it. For example, with groups of 3 and 2 pages, going from page 2 to page 3 skips
			// group 0, so count is 3 and pageNum is 1; since 2 - 3 < 0, onPageChanged(1, 2) and
			// indicator 0 fire.
			int count = 0;
			int pageNum = 0;
			for (EmojiconGroup group : groups) {
				int currentGroupCount = countPages(group);
				if (count + currentGroupCount <= position) {
					count += currentGroupCount;
					pageNum++;
					continue;
				}

				if (currentPosition - count < 0) {
					if (pagerViewListener != null) {
						pagerViewListener.onPageChanged(pageNum, currentGroupCount);
						pagerViewListener.onIndicatorSelected(0);
					}

				} else if (currentPosition - count >= currentGroupCount) {
					if (pagerViewListener != null) {
						pagerViewListener.onPageChanged(pageNum, currentGroupCount);
						pagerViewListener.onIndicatorSelected(position - count);
					}

				} else {
					if (pagerViewListener != null) {
						pagerViewListener.onIndicatorMoved(currentPosition - count, position - count);
					}
				}
				break;
			}
			// Updated only after the comparison, so the checks above see the previous page.
			currentPosition = position;
		}
	}

	public List<View> createPages(EmojiconGroup gridEmojicon) {
		List<? extends ExpressItem> emojicons = gridEmojicon.getEmojicons();
		int pageSize = emojiColumns * emojiRows - 1;
		final int emojiconSize = emojicons.size();

		int columns = gridEmojicon.getColumns();
		if (columns == 2) {
			pageSize = magicColumns * magicRows;
		}

		final int pageCount = emojiconSize % pageSize == 0 ? emojiconSize / pageSize : emojiconSize / pageSize + 1;
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < pageCount; i++) {
			View gridView = View.inflate(context, R.layout.express_expression_gridview, null);
			GridView gv = (GridView) gridView.findViewById(R.id.gridview);

			if (columns == 2) {
				gv.setNumColumns(magicColumns);
			} else {
				gv.setNumColumns(emojiColumns);
			}
			final List<ExpressItem> list = new ArrayList<ExpressItem>();

			// Every page except the last takes an exact pageSize slice, and the last page takes
			// the remainder.
			if (i != pageCount - 1) {
				list.addAll(emojicons.subList(i * pageSize, (i + 1) * pageSize));
			} else {
				list.addAll(emojicons.subList(i * pageSize, emojiconSize));

				if(columns == 1){ //普  通表情使用
					// For example, 50 items at 23 per page leave 4 on page 3, so 69 - 50 = 19
					// placeholders are added. That makes 23 items, and the delete cell brings the
					// page to 24, filling 3 by 8 cells so delete lands in the last cell.
					int restCounts = (i+1)*pageSize-emojiconSize; //使剩余的为空
					List<Emojicon> restEmojicons = new ArrayList<Emojicon>(restCounts);
					for(int j = 0;j<restCounts;j++){
						restEmojicons.add(new Emojicon("em_empty_placeholder"));
					}
					list.addAll(restEmojicons);
				}
			}
			// Every page whose group type is not magic gets the delete cell, including groups
			// whose column value is neither 1 nor 2, which get no padding.
			if (columns != 2) {
				Emojicon emojicon = new Emojicon("em_delete_delete_expression");
				list.add(emojicon);
			}
			final ExpressionAdapter expressionAdapter = new ExpressionAdapter(context, 1, list, columns);
			gv.setAdapter(expressionAdapter);

			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clicks are dropped when no listener is set. The delete sentinel calls
					// onDeleteClicked, placeholders are ignored, and other emojis and magic items
					// go to onExpressionClicked.
					if (pagerViewListener != null) {
						ExpressItem emojicon = (ExpressItem) expressionAdapter.getItem(position);

						if (emojicon.type == 1) {
							Emojicon emo = (Emojicon) emojicon;
							String text = emo.getEmoji();

							if(text != null && text.equals("em_delete_delete_expression")){
								pagerViewListener.onDeleteClicked();
							}else if(text == null || !text.equals("em_empty_placeholder")){
								pagerViewListener.onExpressionClicked(emo);
							}
						} else if (emojicon.type == 2) {
							ExpressEmoji magicEmo = (ExpressEmoji) emojicon;
							pagerViewListener.onExpressionClicked(magicEmo);
						}
					}

				}

			});

			// Only groups of type 1 or 2 get a long-press preview.
			if(columns == 1){ //普通表情内容为空不显示
				gv.setOnItemLongClickListener(emojiLongClickListener);
			}else if(columns == 2){
				gv.setOnItemLongClickListener(magicLongClickListener);
			}

			gv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns false so the grid still handles scrolling, clicks and long presses;
					// lifting or cancelling the touch closes whichever preview is showing.
					if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
						if(emojiPreviewPopup.isShowing())
							emojiPreviewPopup.dismiss(); //放大镜
						if(magicPreviewPopup.isShowing())
							magicPreviewPopup.dismiss(); //放大镜
					}
					return false;
				}
			});
			views.add(gridView);
		}
		return views;
	}

	AdapterView.OnItemLongClickListener emojiLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The popup is centred on the cell, and its bottom lines up with the cell's bottom.
			// For example, a 60 px cell and a 100 px popup give x = left - 20. Cells with empty
			// text show no preview. Returning true uses up the long click, so no item click
			// follows it.
			int[] xy = new int[2];
			view.getLocationInWindow(xy);
			int x = xy[0] - (emojiPreviewWidth - view.getWidth())/2;
			int y = xy[1] - (emojiPreviewHeight-view.getHeight());

			EmojiconTextView tv = (EmojiconTextView) view.findViewById(R.id.iv_expression);
			if(!TextUtils.isEmpty(tv.getText())){
				emojiPreviewText.setText(tv.getText());
				emojiPreviewPopup.showAtLocation(view, Gravity.NO_GRAVITY, x ,y);
			}

			return true;
		}
	};

	AdapterView.OnItemLongClickListener magicLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			int[] xy = new int[2];
			view.getLocationInWindow(xy);
			// The magic preview sits wholly above the cell, centred on it the same way.
			int x = xy[0] - (magicPreviewWidth - view.getWidth())/2;
			int y = xy[1] - magicPreviewHeight;

			// Relies on ExpressionAdapter tagging each magic cell with a BigExpressionHolder. A
			// null getItem shows no preview.
			ExpressionAdapter.BigExpressionHolder holder = (ExpressionAdapter.BigExpressionHolder) view.getTag();
			if(holder.getItem() != null) {
				ImageLoader.displayPlaceholder(holder.getItem().alias, magicPreviewImage, 0);
				magicPreviewPopup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
				// A long press on a magic cell also reports the item through onMagicItemClicked.
				if (pagerViewListener != null && holder.getItem() instanceof EmojiconGroupItem) {
					pagerViewListener.onMagicItemClicked((EmojiconGroupItem) holder.getItem());
				}
			}

			return true;
		}
	};

	public interface PagerListener {
		void onPagesChanged(int maxPageCount, int firstPageCount);
		void onPageChanged(int groupIndex, int groupPageCount);
		void onIndicatorMoved(int from ,int to);
		void onIndicatorSelected(int position);
		void onDeleteClicked();
		void onExpressionClicked(ExpressItem express);
		// a magic expression's preview (long press)
		void onMagicItemClicked(EmojiconGroupItem item);
	}
}
