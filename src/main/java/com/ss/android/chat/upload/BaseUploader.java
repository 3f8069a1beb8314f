/*
 * Ties an upload's lifecycle to one or more chat messages through a shared AbsUploadEvent:
 * progress, success and failure update the event's extra and post the event on EventBus. On
 * success each message gets the uploaded content and attachment and is sent. On any state change
 * of the extra, stateListener writes the extra back into every message's payload and saves it.
 * Subclasses supply the event type and the post-upload step.
 */
package com.ss.android.chat.upload;

import android.support.annotation.NonNull;

import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.ImManager;
import com.ss.android.chat.sdk.im.MessageFactory;
import com.ss.android.chat.sdk.im.message.BaseMessage;
import com.ss.android.chat.ui.bean.BaseChatMessageExtra;
import com.ss.android.chat.upload.events.AbsUploadEvent;
import com.ss.android.messagebus.EventBus;

public abstract class BaseUploader<MType extends BaseMessage, EType extends BaseChatMessageExtra> implements UploadCallback<MType> {
    private BaseChatMessageExtra.OnStateChangeListener stateListener = new BaseChatMessageExtra.OnStateChangeListener() {
        @Override
        public void onUpdateStateChange(int state) {
            // Serialises the whole extra once and stores the same JSON in each message; the send
            // status becomes 3 when uploadFail() is true and 0 otherwise.
            String content = MessageFactory.gson.toJson(uploadEvent.extra);
            for(ChatMessage chatMessage : uploadEvent.chatMessages) {
                chatMessage.setPayloadJson(content);
                if (uploadEvent.extra.uploadFail()) {
                    chatMessage.setSendStatus(3);
                } else {
                    chatMessage.setSendStatus(0);
                }
                ImManager.getInstance().saveMsgOnly(chatMessage);
            }

        }
    };
    /**
     * Runs during field initialisation, before any subclass constructor body or field initialiser,
     * so overrides must not read subclass fields.
     */
    AbsUploadEvent<MType,EType> uploadEvent = createUploadEvent();
    final boolean autoNotify;

    BaseUploader(@NonNull ChatMessage[] chatMessages, Class<EType> extraClass, boolean autoNotify){
        uploadEvent.chatMessages = chatMessages;
        // A payload is adopted and watched only if it has the expected extra type; an empty
        // message array fails here with ArrayIndexOutOfBoundsException.
        if(extraClass.isInstance(getFirstMessage().getPayload())) {
            uploadEvent.extra = (EType) getFirstMessage().getPayload();
            uploadEvent.extra.setStateChangeListener(stateListener);
        }
        this.autoNotify = autoNotify;
        EventBus.post(this.uploadEvent);
    }

    @Override
    public void onSuccess(MType message) {
        uploadEvent.extra.setUploaded();
        // Stored before the loop, because the loop reads the content back from
        // uploadEvent.message.
        uploadEvent.message = message;
        for(ChatMessage chatMessage : uploadEvent.chatMessages) {
            chatMessage.setContent(uploadEvent.message.toContent());
            chatMessage.setAttachment(message);
            ImManager.getInstance().sendMsg(chatMessage);
        }
        if(autoNotify){
            onPostUpload(message);
        }
        EventBus.post(uploadEvent);
    }

    @Override
    public void onError(Throwable e, String errorMessage) {
        uploadEvent.extra.setUploadFail();
        EventBus.post(uploadEvent);
    }

    @Override
    public void onStart() {
        // Marks the state without posting; after construction, the next post comes from
        // onProgress, onSuccess or onError.
        uploadEvent.extra.setUploading();
    }

    @Override
    public void onProgress(int progress) {
        uploadEvent.extra.progress = progress;
        uploadEvent.extra.setUploading();
        EventBus.post(uploadEvent);
    }

    private ChatMessage getFirstMessage(){
        return uploadEvent.chatMessages[0];
    }

    @NonNull
    abstract AbsUploadEvent<MType, EType> createUploadEvent();

    abstract void onPostUpload(MType message);
}
