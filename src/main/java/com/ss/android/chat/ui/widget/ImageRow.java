/*
 * Row for image messages. It inflates a send or receive image layout into the content container
 * and hands its image and arc progress views to ImageChatRow. Received images, and own messages
 * without a local image extra, load from the attachment URL through Fresco. A drawable that never
 * draws serves as the progress image, and its level passes download progress to the arc view. Own
 * images go through loadImageExtra, which refreshes the extra's size before the shared cover load.
 */
package com.ss.android.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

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
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.ui.bean.BaseChatMessageExtra;
import com.ss.android.chat.ui.bean.ChatImageMessageExtra;

/**
 * Extends the raw supertype; the ChatImageMessageExtra class passed to the constructor is what the
 * type checks use.
 */
public class ImageRow extends ImageChatRow {

    public ImageRow(Context context, boolean sendSide) {
        super(context, ChatImageMessageExtra.class, sendSide);
    }

    @Override
    protected void inflateContent() {
        if (sendSide) {
            inflater.inflate(R.layout.sub_send_image, contentContainer);
        } else {
            inflater.inflate(R.layout.sub_receive_image, contentContainer);
        }
    }

    /**
     * Draws nothing; Fresco sets its level as the progress bar image. Drawable levels run from 0
     * to 10000, so dividing by 100 gives 0 to 100; for example, level 4500 becomes 45. Only
     * messages not from me forward it, so own-message progress comes from upload events.
     */
    private Drawable progressDrawable = new Drawable() {
        @Override
        protected boolean onLevelChange(int level) {
            if (!message.isFromMe()) {
                setUploadProgress(level / 100);
            }
            return super.onLevelChange(level);
        }

        @Override
        public void draw(Canvas canvas) {
            // do nothing
        }

        @Override
        public void setAlpha(int i) {
            // do nothing
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // do nothing
        }

        @Override
        public int getOpacity() {
            return 0;
        }
    };

    @Override
    void bindMessageContent(ChatMessage item) {
        if (item.getAttachment() instanceof ImageMessage) {
            ImageMessage msg = (ImageMessage) item.getAttachment();
            // An image attachment with an empty URL leaves the view untouched.
            if (TextUtils.isEmpty(msg.url)) {
                return;
            }

            setImageSize(msg.width, msg.height);

            Uri uri = Uri.parse(msg.url);

            GenericDraweeHierarchy hierarchy;
            // Reuses an existing hierarchy when there is one, only swapping in the progress
            // drawable.
            if (imageView.getHierarchy() == null) {
                hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                        .setProgressBarImage(progressDrawable)
                        .build();
                imageView.setHierarchy(hierarchy);
            } else {
                imageView.getHierarchy().setProgressBarImage(progressDrawable);
            }

            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
            ResizeOptions thumbSize = new ResizeOptions(maxWidth, maxWidth);
            imageRequestBuilder.setResizeOptions(new ResizeOptions(thumbSize.width, thumbSize.height));
            imageRequestBuilder.setAutoRotateEnabled(true);

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequestBuilder.build());

            AbstractDraweeController loadController = builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    if (anim != null) {
                        anim.start();
                    }

                    // Once the final image is set, animated images start and the arc progress is
                    // hidden whatever its last level was.
                    progressView.setVisibility(GONE);
                }
            }).build();
            imageView.setController(loadController);
        }
    }

    protected void loadImageExtra(ChatImageMessageExtra extra) {
        // Refreshes the extra's width and height before loadCoverImage sizes the view from them.
        extra.updateImageSize();
        super.loadCoverImage(extra);
    }

    @Override
    @Nullable
    SimpleDraweeView findImageView() {
        return (SimpleDraweeView) contentContainer.findViewById(R.id.iv_content);
    }

    @Override
    @Nullable
    ArcProgress createProgressView() {
        return (ArcProgress) contentContainer.findViewById(R.id.arc_progress);
    }

    @Override
    protected void loadCoverImage(BaseChatMessageExtra extra) {
        // Every cover load from ImageChatRow.setMessage arrives here. The cast holds because
        // setMessage only calls this after an isInstance check against ChatImageMessageExtra.
        loadImageExtra((ChatImageMessageExtra) extra);
    }
}
