/*
 * Draws a horizontal row of page dots for the expression pager, one ImageView per page, each
 * centred in a fixed-size square cell. setCount builds the dots with the first one selected.
 * updateCount then hides, shows or appends dots to match a page total, and setSelected or
 * moveSelection change which dot shows the selected bitmap. The two dot bitmaps are shared by all
 * dots; they are recycled when the view leaves the window and decoded again on reattach, with each
 * dot's selected state restored by bitmap identity.
 */
package com.ss.android.chat.ui.widget.express;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ss.android.chat.R;
import com.bytedance.article.common.utility.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of dots marking the selected page
 */
@SuppressLint("NewApi") public class ChatEmojiconIndicatorView extends LinearLayout {


	/**
	 * Holds the ImageViews, not their cells, and each cell is reached through getParent. The list
	 * is null until setCount runs, so setSelected and moveSelection must not be called before it.
	 */
	private List<ImageView> dots;
	private Bitmap selectedBitmap;
	private Bitmap unselectedBitmap;
	private Context context;

	/**
	 * Starts as 12 dp and is converted to pixels in init. After construction it is a pixel size,
	 * used for both the width and the height of each cell.
	 */
	private int dotSize = 12;


	public ChatEmojiconIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ChatEmojiconIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		this(context,null);
	}

	public ChatEmojiconIndicatorView(Context context) {
		this(context,null);
	}

	private void init(Context context, AttributeSet attrs){
		this.context = context;
		dotSize = ScreenUtils.dp2px(context, dotSize);
		selectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ease_dot_emojicon_selected);
		unselectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ease_dot_emojicon_unselected);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}
	/**
	 * Appends count new cells to whatever is already in the layout, with index 0 selected; earlier
	 * dots are not removed.
	 */
	public void setCount(final int count){
		dots = new ArrayList<ImageView>();
		for(int i=0; i<count; i++){
			RelativeLayout relativeLayout = new RelativeLayout(context);
			LinearLayout.LayoutParams params = new LayoutParams(dotSize, dotSize);
			RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			childParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			ImageView imageView = new ImageView(context);
			if (i == 0) {
				imageView.setImageBitmap(selectedBitmap);
				relativeLayout.addView(imageView, childParams);
			} else {
				imageView.setImageBitmap(unselectedBitmap);
				relativeLayout.addView(imageView, childParams);
			}

			addView(relativeLayout, params);
			dots.add(imageView);
		}
	}
	public void updateCount(final int count){
		if(dots != null){
			// A single page, or none, needs no indicator, so the whole row is hidden. Example:
			// with 3 dots, count 5 shows all three and appends two unselected dots, while count 2
			// hides the third dot and its cell.
			if(count <=1){
				setVisibility(View.GONE);
			}else{
				setVisibility(View.VISIBLE);
			}
			// Dots beyond count are hidden together with their cell so they take no space. They
			// are kept for reuse rather than removed.
			for(int i=0;i<dots.size();i++) {
				if(i>=count) {
					dots.get(i).setVisibility(View.GONE);
					((View)dots.get(i).getParent()).setVisibility(View.GONE);
				}else {
					dots.get(i).setVisibility(View.VISIBLE);
					((View)dots.get(i).getParent()).setVisibility(View.VISIBLE);
				}
			}
			if(count > dots.size()) {
				int newCount = count - dots.size();
				for (int i = 0; i < newCount; i++) {
					RelativeLayout relativeLayout = new RelativeLayout(context);
					LinearLayout.LayoutParams params = new LayoutParams(dotSize, dotSize);
					RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					childParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					// disable default selection
					ImageView imageView = new ImageView(context);
					imageView.setImageBitmap(unselectedBitmap);
					relativeLayout.addView(imageView, childParams);
					relativeLayout.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.VISIBLE);
					addView(relativeLayout, params);
					dots.add(imageView);
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The bitmaps are recycled on detach, so a reattached view must decode them again before
		// any dot draws.
		if((selectedBitmap != null && selectedBitmap.isRecycled())
				|| (unselectedBitmap != null && unselectedBitmap.isRecycled())){
			// The old selected bitmap is kept only for the identity check below. A dot whose
			// drawable wraps it was the selected one and gets the new selected bitmap; every other
			// dot gets the new unselected one.
			Bitmap oldSelected = selectedBitmap;
			selectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ease_dot_emojicon_selected);
			unselectedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ease_dot_emojicon_unselected);
			if(dots != null){
				for(ImageView imageView : dots){
					Drawable drawable = imageView.getDrawable();
					boolean selected = drawable instanceof BitmapDrawable
							&& ((BitmapDrawable) drawable).getBitmap() == oldSelected;
					imageView.setImageBitmap(selected ? selectedBitmap : unselectedBitmap);
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees both shared bitmaps. The dots still point at them until onAttachedToWindow
		// replaces them.
		if(selectedBitmap != null){
			selectedBitmap.recycle();
		}
		if(unselectedBitmap != null){
			unselectedBitmap.recycle();
		}
	}

	/**
	 * Resets every dot, hidden ones included, then marks index. The index must lie within dots, or
	 * get throws IndexOutOfBoundsException.
	 */
	public void setSelected(int index){
		for(ImageView imageView : dots){
			imageView.setImageBitmap(unselectedBitmap);
		}

		dots.get(index).setImageBitmap(selectedBitmap);
	}

	/**
	 * Touches only two dots, so it relies on srcSelected being the dot currently selected. Both
	 * indices must lie within dots.
	 */
	public void moveSelection(int srcSelected, int dstSelected) {
		ImageView imageView0 = dots.get(srcSelected);
		ImageView imageView1 = dots.get(dstSelected);

		imageView0.setImageBitmap(unselectedBitmap);
		imageView1.setImageBitmap(selectedBitmap);
	}
}
