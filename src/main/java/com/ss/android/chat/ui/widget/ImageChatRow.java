/*
 * Base class for chat rows that show an image or cover for a media message and track its upload.
 * setMessage formats the message. For own messages whose payload is the expected extra type, it
 * loads the local cover file and, while the upload is running, swaps in the live extra held by
 * MediaUploadManager. All other messages go to the subclass's bindMessageContent. A weakly held
 * UploadEventListener copies upload state and progress from event bus events into the bound
 * message while the row is attached. The overridden status methods replace the spinner with the
 * arc progress view.
 */
package com.ss.android.chat.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.utility.DisplayUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.chat.R;
import com.ss.android.chat.config.MediaUploadManager;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.ImManager;
import com.ss.android.chat.ui.bean.BaseChatMessageExtra;
import com.ss.android.chat.ui.messageutil.MessageFormatter;
import com.ss.android.chat.upload.events.AbsUploadEvent;
import com.ss.android.messagebus.EventBus;
import com.ss.android.messagebus.Subscriber;

import java.lang.ref.WeakReference;

public abstract class ImageChatRow<TEvent extends AbsUploadEvent, TExt extends BaseChatMessageExtra> extends ChatRow {
    /**
     * Set by the window attach and detach callbacks; upload events are ignored while it is false.
     */
    boolean attached;

    /**
     * Holds the row only weakly, so the event bus registration does not keep a discarded row
     * alive. It unregisters itself on the first event after the row has been collected.
     */
    protected static class UploadEventListener<TEvent extends AbsUploadEvent, TExt extends BaseChatMessageExtra> {

        WeakReference<ImageChatRow> rowRef;

        UploadEventListener(ImageChatRow row) {
            this.rowRef = new WeakReference<>(row);
            EventBus.register(this);
        }

        @Subscriber
        private void onVideoUploadEvent(TEvent event) {
            ImageChatRow row = rowRef.get();
            if (row == null) {
                EventBus.unregister(this);
                return;
            }

            // A null result from queryParallelMessage drops the event, as does a detached row.
            ChatMessage msg = event.queryParallelMessage(row.message);
            if (!row.attached || msg == null) {
                return;
            }

            // Updates the row's own payload object in place, then copies content and attachment
            // from the event's message.
            TExt extra = (TExt) row.message.getPayload();
            extra.uploadState = event.extra.uploadState;
            extra.progress = event.extra.progress;
            row.message.setContent(msg.getContent());
            row.message.setAttachment(msg.getAttachment());

            // While the upload is still running, only the arc progress moves; any other state goes
            // through updateFromExtra to settle the indicators.
            if (extra.uploading()) {
                row.setUploadProgress(extra.progress);
            } else {
                row.updateFromExtra(extra);
            }
        }
    }

    /**
     * Created in the field initializer, so each row registers with the event bus as soon as it is
     * constructed.
     */
    UploadEventListener<TEvent, TExt> uploadListener = new UploadEventListener<>(this);
    protected SimpleDraweeView imageView;
    protected ArcProgress progressView;
    /**
     * Also passed as the square decode resize target when the cover loads.
     */
    protected final int maxWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.chat_image_max_width);
    protected final int minWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.chat_image_min_width);
    /**
     * Runtime class of the extra, used with isInstance because TExt is erased.
     */
    Class<TExt> extraClass;

    public ImageChatRow(Context context, Class<TExt> extraClass, boolean sendSide) {
        super(context, sendSide);
        this.extraClass = extraClass;
        imageView = findImageView();
        progressView = createProgressView();
    }

    /**
     * Showing as sent needs both an uploaded extra and send status 2. A failed upload or status 3
     * shows failure. Anything else, such as a finished upload whose message is not yet sent, shows
     * progress.
     */
    void updateFromExtra(TExt uploadState) {
        // send status 2 means sent, 3 means failed
        if (uploadState.uploaded() && message.getSendStatus() == 2) {
            hideStatus();
        } else if (uploadState.uploadFail() || message.getSendStatus() == 3) {
            showFailure();
        } else {
            showProgress();
        }
    }

    BaseControllerListener<ImageInfo> localImageLoadListener;
    protected void setLocalImageLoadListener(BaseControllerListener<ImageInfo> localImageLoadListener) {
        this.localImageLoadListener = localImageLoadListener;
    }

    /**
     * Converts the dp size to pixels and clamps the longer side between minWidth and maxWidth; the
     * aspect ratio then sizes the other side. Example: 100x50 dp at density 2 gives 200x100 px, so
     * byWidth is true. With minWidth 120 and maxWidth 400 px, the width is set to 200, the height
     * wraps, and the ratio is 2.0. Square images take the height branch, and a zero dimension
     * leaves the layout unchanged.
     */
    void setImageSize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        width = (int) DisplayUtils.dipToPx(getContext(), width);
        height = (int) DisplayUtils.dipToPx(getContext(), height);

        boolean byWidth = width > height;
        int byLength = byWidth ? width : height;

        int maxLength = minWidth;
        if (byLength > minWidth) {
            if (byLength > maxWidth) {
                maxLength = maxWidth;
            } else {
                maxLength = byWidth ? width : height;
            }
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = byWidth ? maxLength : ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = byWidth ? ViewGroup.LayoutParams.WRAP_CONTENT : maxLength;
        imageView.setLayoutParams(layoutParams);
        imageView.setAspectRatio((float) width / height);
    }

    @Override
    public void setMessage(ChatMessage item) {
        // Content and extra are filled before super.setMessage runs and before the payload is read
        // below.
        MessageFormatter.fillContent(item);
        MessageFormatter.fillExtra(item);
        super.setMessage(item);
        if (item.isFromMe()) {
            Object payload = item.getPayload();
            // An own message whose payload is not the expected extra type falls back to the same
            // binding as a received message.
            if (extraClass.isInstance(payload)) {
                BaseChatMessageExtra extra = (BaseChatMessageExtra) payload;
                loadCoverImage((TExt) extra);

                if (extra.uploading()) {
                    // While uploading, the upload manager's extra for the same key replaces the
                    // stored one so progress stays live. If the manager has no matching extra, the
                    // message is marked failed with status 3, its payload JSON is rewritten and it
                    // is saved locally.
                    Object payload1 = MediaUploadManager.getInstance().getExtra(extra.getKey());
                    if (extraClass.isInstance(payload1)) {
                        item.setPayload(payload1);
                    } else {
                        extra.setUploadFail();
                        item.setSendStatus(3);
                        item.setPayloadJson(extra.toContent());
                        ImManager.getInstance().saveMsgOnly(item);
                    }
                }
                // Reads the payload again, since it may have just been replaced by the manager's
                // extra.
                updateFromExtra((TExt) item.getPayload());
            } else {
                bindMessageContent(item);
            }
        } else {
            bindMessageContent(item);
        }
    }

    /**
     * Loads the local cover file with fading off, decoded against a maxWidth square and rotated
     * from its metadata. The subclass's localImageLoadListener, if one is set, receives the load
     * callbacks.
     */
    protected void loadCoverImage(TExt extra) {
        setImageSize(extra.width, extra.height);

        // The cover path is taken as a local file path and turned into a file URI.
        Uri localUri = Uri.parse("file://" + extra.getCoverPath());
        GenericDraweeHierarchy hierarchy;
        if (imageView.getHierarchy() == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setFadeDuration(0)
                    .build();
            imageView.setHierarchy(hierarchy);
        } else {
            imageView.getHierarchy().setFadeDuration(0);
        }

        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(localUri);
        ResizeOptions thumbSize = new ResizeOptions(maxWidth, maxWidth);
        imageRequestBuilder.setResizeOptions(new ResizeOptions(thumbSize.width, thumbSize.height));
        imageRequestBuilder.setAutoRotateEnabled(true);

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequestBuilder.build());

        AbstractDraweeController loadController = builder.setControllerListener(localImageLoadListener).build();
        imageView.setController(loadController);
    }

    /**
     * Both views are null-checked because the subclass lookups may find nothing.
     */
    void setUploadProgress(int progress) {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(progress);
        }

        if (statusIcon != null) {
            statusIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showProgress() {
        super.showProgress();
        progressBar.setVisibility(View.GONE);
        if (statusIcon != null) {
            statusIcon.setVisibility(View.GONE);
        }

        BaseChatMessageExtra extra = (BaseChatMessageExtra) message.getPayload();
        if (extraClass.isInstance(extra)) {
            setUploadProgress(extra.progress);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideStatus() {
        super.hideStatus();
        // Also hides the arc progress once the status is final.
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected void showFailure() {
        super.showFailure();
        progressView.setVisibility(View.GONE);
    }

    abstract void bindMessageContent(ChatMessage item);

    @Nullable
    abstract SimpleDraweeView findImageView();

    @Nullable
    abstract ArcProgress createProgressView();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }
}
