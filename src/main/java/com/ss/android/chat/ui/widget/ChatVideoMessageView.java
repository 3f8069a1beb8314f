/*
 * Shows a video chat message as a cover image with a play button and a progress ring that replace
 * each other. The cover comes from the local cover path through the parent's loader when one is
 * set, otherwise from the attachment's cover URI. When the local image finishes loading, its
 * decoded size resizes the view and is written back into the payload and saved. A subscriber,
 * created with the view and holding it weakly, takes download events from the event bus and
 * matches them to this message's video by id.
 */
package com.ss.android.chat.ui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ss.android.chat.R;
import com.ss.android.chat.download.task.DownloadTask;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.ImManager;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.chat.ui.bean.BaseChatMessageExtra;
import com.ss.android.chat.ui.bean.ChatVideoMessageExtra;
import com.ss.android.chat.ui.messageutil.MessageFormatter;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;

import java.lang.ref.WeakReference;

public class ChatVideoMessageView extends ImageChatRow {

	ImManager chatManager = ImManager.getInstance();
	/**
	 * After the final image is set, the view is sized to the decoded image and the width and
	 * height are stored in the payload JSON, which is saved through saveMsgOnly; payloads that are
	 * not ChatVideoMessageExtra are only resized.
	 */
	private BaseControllerListener<ImageInfo> imageLoadListener = new BaseControllerListener<ImageInfo>() {
		@Override
		public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
			onImageReady(id, imageInfo, animatable);
		}

		public void onImageReady(String id, ImageInfo imageInfo, Animatable animatable) {
			ChatVideoMessageView.this.setImageSize(imageInfo.getWidth(), imageInfo.getHeight());

			if (message.getPayload() instanceof ChatVideoMessageExtra) {
				ChatVideoMessageExtra extra = (ChatVideoMessageExtra) message.getPayload();
				extra.width = imageInfo.getWidth();
				extra.height = imageInfo.getHeight();
				message.setPayloadJson(extra.toContent());
				chatManager.saveMsgOnly(message);
			}
		}
	};
	View videoButton;
	/**
	 * Creating the subscriber registers it on the event bus, so each view registers itself during
	 * field initialisation. The weak reference keeps the bus from holding the view alive, and the
	 * subscriber unregisters on the first event after the view is collected.
	 */
	DownloadEventSubscriber downloadSubscriber = new DownloadEventSubscriber(this);

	public ChatVideoMessageView(Context context, boolean sendSide) {
		super(context, ChatVideoMessageExtra.class, sendSide);

		setLocalImageLoadListener(imageLoadListener);
	}

	@Override
	protected void loadCoverImage(BaseChatMessageExtra extra) {
		bindVideoContent((ChatVideoMessageExtra) extra);
	}

	protected void bindVideoContent(ChatVideoMessageExtra extra) {
		// A null or empty cover path falls back to the cover URI carried by the attachment.
		if (!TextUtils.isEmpty(extra.getCoverPath())) {
			super.loadCoverImage(extra);
		} else {
			//没有封面时,先用消息内容绑定
			bindMessageContent(message);
		}
	}

	@Override
	protected void inflateContent() {
		if (sendSide) {
			inflater.inflate(R.layout.sub_send_video, contentContainer);
		} else {
			inflater.inflate(R.layout.sub_recieve_video, contentContainer);
		}
		// The status methods below dereference videoButton, so they need inflateContent to have
		// run first.
		videoButton = findViewById(R.id.video_btn);
	}

	@Override
	protected void hideStatus() {
		super.hideStatus();
		videoButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void showFailure() {
		super.showFailure();
		videoButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void showProgress() {
		super.showProgress();
		videoButton.setVisibility(View.GONE);
	}

	protected void updateProgress(int progress) {
		// Does nothing when there is no progress view, unlike showDownloadButton, which uses
		// progressView without a check.
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
			progressView.setProgress(progress);
			videoButton.setVisibility(View.GONE);
		}
	}

	protected void showDownloadButton() {
		progressView.setVisibility(View.GONE);
		videoButton.setVisibility(View.VISIBLE);
		// Calls the parent's hideStatus directly; this class's override would only make the button
		// visible again.
		super.hideStatus();
	}

	@Override
	void bindMessageContent(ChatMessage message) {
		// fillContent runs before the attachment is read, and the cast below assumes the
		// attachment is a VideoMessage.
		MessageFormatter.fillContent(message);
		VideoMessage videoMessage = (VideoMessage) message.getAttachment();
		setImageSize(videoMessage.width, videoMessage.height);
		imageView.setImageURI(videoMessage.cover);
	}

	@Override
	@Nullable
	SimpleDraweeView findImageView() {
		return (SimpleDraweeView) contentContainer.findViewById(R.id.iv_content);
	}

	@Nullable
	@Override
	ArcProgress createProgressView() {
		return (ArcProgress) contentContainer.findViewById(R.id.progress);
	}

	protected static class DownloadEventSubscriber {
		WeakReference<ChatVideoMessageView> viewRef;

		DownloadEventSubscriber(ChatVideoMessageView view) {
			viewRef = new WeakReference<ChatVideoMessageView>(view);
			EventBus.register(this);
		}

		@Subscriber
		private void onVideoDownloadEvent(DownloadTask task) {
			ChatVideoMessageView view = viewRef.get();
			if (view == null) {
				EventBus.unregister(this);
			} else if (view.message.getAttachment() != null && view.attached) {
				VideoMessage originMessage = (VideoMessage) view.message.getAttachment();

				// A task matches when its URL equals the attachment's videoId; a downloading task
				// updates the ring, and any other state brings back the play button.
				if (task.getUrl().equals(originMessage.videoId)) {
					//匹配上啦
					if (task.extra.downloading()) {
						view.updateProgress(task.extra.progress);
					} else {
						view.showDownloadButton();
					}
				}
			}
		}
	}

}
