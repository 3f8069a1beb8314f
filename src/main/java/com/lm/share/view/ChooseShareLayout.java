/*
 * Bottom sheet view that lets the user pick a share target. It inflates a fixed layout with a
 * title, a SharePlatformLayout grid, a cancel button and a split line, and slides itself in and
 * out with two 300 ms animations. A platform click passes through a wrapper that rate-limits it,
 * records the type and checks the network before it reaches the caller's listener. Background and
 * cancel clicks both call hide(), and show()/hide() report each change to an optional
 * ShowStateListener.
 */
package com.lm.share.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lm.components.utils.ConnectionUtils;
import com.lm.components.utils.RateLimiter;
import com.lm.components.utils.ToastUtils;
import com.lm.share.R;
import com.lm.share.pojo.ShareAppType;

public class ChooseShareLayout extends FrameLayout
{


	/**
	 * Caller's listener, kept so setShareAppTypes can wrap it again after the entries are rebuilt;
	 * if it is null, clicks only record the chosen type.
	 */
	private SharePlatformLayout.ShareItemClickListener shareItemClickListener;

	private TextView titleView;

	TextView cancelView;

	private TextView cancelSplitLine;

	Context mContext;

	/**
	 * 隐藏/展示切换 动画
	 */
	private Animation hideAnimation;
	private Animation showAnimation;

	public ChooseShareLayout(Context context) {
		this(context, null);
	}

	public ChooseShareLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Uptime of the last accepted background or cancel click; both listeners share it, so a tap on
	 * either blocks the other for 500 ms.
	 */
	private long lastClickTime = 0;

	private ShareAppType shareType = ShareAppType.SYSTEM_DEFAULT;


	public ChooseShareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		 // With this view as root the layout is attached as its children, so contentView is this
		 // view and the lookups below search those children.
		 contentView = LayoutInflater.from(context).inflate(R.layout.layout_choose_share, this);

		hideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_anim_bottom_out);
		hideAnimation.setDuration(300);
		showAnimation = AnimationUtils.loadAnimation(mContext, R.anim.activity_anim_bottom_in);
		showAnimation.setDuration(300);

		contentView.findViewById(R.id.share_root_container).setOnClickListener(backgroundClickListener);
		sharePlatformLayout = (SharePlatformLayout)contentView.findViewById(R.id.fl_share_platform_layout);
		titleView = (TextView)contentView.findViewById(R.id.tv_share_title);
		cancelView= (TextView)contentView.findViewById(R.id.tv_cancel);
		cancelView.setOnClickListener(cancelClickListener);
		cancelSplitLine = (TextView) contentView.findViewById(R.id.cancel_split_line);
	}

	View contentView;

	View.OnClickListener backgroundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Taps closer than 500 ms apart are ignored: a tap at 1000 ms after one accepted at
			// 700 ms is dropped, so a double tap cannot run hide twice.
			if (SystemClock.uptimeMillis() - lastClickTime > 500) {
				lastClickTime = SystemClock.uptimeMillis();
				hide();
			}
		}
	};

	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (SystemClock.uptimeMillis() - lastClickTime > 500) {
				lastClickTime = SystemClock.uptimeMillis();
				hide();
			}
		}
	};

	/**
	 * 分享渠道布局
	 */
	private SharePlatformLayout sharePlatformLayout;



	public void setShareAppTypes(ShareAppType[] shareAppTypes) {

		sharePlatformLayout.setUpInfo(shareAppTypes);
		// This hands the stored listener to the platform layout again, wrapped with the rate and
		// network checks from setOnShareItemClickLsn.
		setOnShareItemClickLsn(shareItemClickListener);
	}


	public void setOnShareItemClickLsn(SharePlatformLayout.ShareItemClickListener itemClickLsn) {
		shareItemClickListener = itemClickLsn;

		sharePlatformLayout.setOnShareItemClickLsn(new SharePlatformLayout.ShareItemClickListener() {
			@Override
			public void onShareTypeClick(ShareAppType shareType) {

				// Clicks inside the limiter's 1000 ms window are dropped, after the platform
				// layout's onResume is run.
				if (RateLimiter.isRateLimited(1000)) {
					sharePlatformLayout.onResume();
					return;
				}

				ChooseShareLayout.this.shareType = shareType;
				if (shareItemClickListener != null) {

					// With no network the caller is not told; a toast is shown and onResume()
					// resets the platform layout on a later message.
					if (!ConnectionUtils.isNetworkAvailable(getContext())) {
						ToastUtils.makeText(getContext(), R.string.str_network_failed, 0).show();
						onResume();
					}
					else {
						shareItemClickListener.onShareTypeClick(shareType);
					}
				}
			}
		});
	}


	public void hide() {

		// The early return keeps a second hide from replaying the slide-out and reporting false
		// again.
		if (getVisibility() == View.GONE) {
			return;
		}

		clearAnimation();
		startAnimation(hideAnimation);
		setVisibility(View.GONE);
		if (showStateListener != null) {
			showStateListener.onShowStateChanged(false);
		}
	}

	public void show() {
		// There is no guard here, so calling show() while visible restarts the slide-in and
		// notifies the listener again.
		setVisibility(View.VISIBLE);
		clearAnimation();
		startAnimation(showAnimation);
		if (showStateListener != null) {
			showStateListener.onShowStateChanged(true);
		}
	}

	public interface ShowStateListener {
		void onShowStateChanged(boolean showState);
	}

	private ShowStateListener showStateListener;


	public void setShowStateChangeLsn(ShowStateListener l) {
		showStateListener = l;
	}


	public ShareAppType getShareType() {
		return shareType;
	}

	public void onResume() {

		if (sharePlatformLayout != null) {
			// new Handler() binds to the calling thread's looper, so the reset runs after the
			// current event is handled; callers must be on a looper thread.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					sharePlatformLayout.onResume();
				}
			});
		}
	}

	public void setShareTitle(String text)
	{
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	public void setCancelVisible(boolean bVisible)
	{
		// Only hiding is handled; passing true leaves both views as they are.
		if (cancelSplitLine != null && !bVisible) {
			cancelSplitLine.setVisibility(GONE);
		}

		if (cancelView != null && !bVisible) {
			cancelView.setVisibility(GONE);
		}
	}

	/**
	 * 返回分享控件的高度
	 */
	public int getShareLayoutHeight() {

		// Before the first layout pass getHeight() returns 0, so the sum is 0 then. Example: grid
		// 300, cancel 48 and title 40 give 388.
		int shareLayoutHeight = 0;

		if (sharePlatformLayout != null && sharePlatformLayout.getVisibility() == VISIBLE) {
			shareLayoutHeight += sharePlatformLayout.getHeight();
		}

		if (cancelView != null && cancelView.getVisibility() == VISIBLE) {
			shareLayoutHeight += cancelView.getHeight();
		}

		if (titleView!= null && titleView.getVisibility() == VISIBLE) {
			shareLayoutHeight += titleView.getHeight();
		}

		return shareLayoutHeight;
	}

}
