/*
 * Turns stored ChatMessage records into display data and builds outgoing media messages. Parsing
 * is lazy. fillContent decodes the JSON content into a typed attachment, and fillExtra decodes
 * payloadJson into the local upload extra. Each runs only while its target is still null, so
 * repeat calls reuse the first result. The preview and media-URL methods read those cached
 * objects. The build methods parse a JSON body, wrap it in a ChatMessage through MessageFactory,
 * and add an extra marked as uploaded at progress 100.
 */
package com.ss.android.chat.ui.messageutil;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.MessageFactory;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.sdk.im.message.MagicExpressMessage;
import com.ss.android.chat.sdk.im.message.TextMessage;
import com.ss.android.chat.sdk.im.message.UserCardMessage;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.chat.ui.bean.ChatImageMessageExtra;
import com.ss.android.chat.ui.bean.ChatVideoMessageExtra;
import com.ss.android.chat.upload.util.UploadUtils;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

public class MessageFormatter {

    /**
     * Returns a fixed bracketed label for each known type code, and the parsed text for type 7.
     * Unknown types get the unsupported label. For text, content {"text":"hi"} returns "hi". Raw
     * content hi is not a JSON object, so the parse fails and hi itself is returned. Parsing
     * stores the attachment on the message as a side effect.
     */
    public static String getPreviewText(Context context, @NonNull ChatMessage message) {
        switch (message.getType()) {
            case 1: // system
                return "[系统消息]";

            case 3: // audio
                return "[语音]";

            case 7: // text
                message.setType(7);
                fillContent(message);
                if (message.getAttachment() instanceof TextMessage) {
                    return ((TextMessage) message.getAttachment()).text;
                }
                // Reached when no TextMessage attachment exists, for example with empty content,
                // so the method falls through to the unsupported label.
                break;

            case 5: // magic expression
                return "[表情]";

            case 2: // image
                return "[图片]";

            case 4: // video
                return "[视频]";

            case 6: // file
                return "[文件]";

            case 8: // user card
                return "[个人名片]";
        }

        return "[暂时不支持此消息]";
    }

    /**
     * Returns an empty string when the attachment is not an ImageMessage, which includes empty
     * content and any type other than 2. The url may still be null if the JSON had no url key.
     */
    private static String getImageUrl(ChatMessage message) {
        fillContent(message);
        if (message.getAttachment() instanceof ImageMessage) {
            return ((ImageMessage) message.getAttachment()).url;
        } else {
            return "";
        }
    }

    public static String getMediaUrl(@NonNull ChatMessage message) {
        if (message.isFromMe()) {
            fillExtra(message);
            if (message.getPayload() instanceof ChatImageMessageExtra) {
                return "file://" + ((ChatImageMessageExtra) message.getPayload()).localPath;
            } else {
                return getImageUrl(message);
            }
        } else {
            return getImageUrl(message);
        }
    }

    /**
     * Decodes only types 2 and 4, and only when payloadJson is non-empty and no payload is set
     * yet. Other types are left untouched. No exception is caught here, so malformed payloadJson
     * throws to the caller.
     */
    public static void fillExtra(@NonNull ChatMessage message) {
        if (!UploadUtils.isEmpty(message.getPayloadJson()) && message.getPayload() == null) {
            Gson gson = MessageFactory.gson;
            switch (message.getType()) {
                case 2:
                    message.setPayload(gson.fromJson(message.getPayloadJson(), ChatImageMessageExtra.class));
                    break;

                case 4:
                    message.setPayload(gson.fromJson(message.getPayloadJson(), ChatVideoMessageExtra.class));
                    break;
            }
        }
    }

    /**
     * Decodes content into a typed attachment for types 2, 4, 5, 7 and 8, when content is
     * non-empty and no attachment exists. If parsing throws, an empty object of the right type is
     * stored instead, so later instanceof checks still match and the parse is not retried. Types
     * 1, 3, 6 and any others keep their attachment unchanged.
     */
    public static void fillContent(@NonNull ChatMessage message) {
        if (!UploadUtils.isEmpty(message.getContent()) && message.getAttachment() == null) {
            Gson gson = MessageFactory.gson;
            switch (message.getType()) {
                case 2:
                    ImageMessage image;
                    try {
                        image = gson.fromJson(message.getContent(), ImageMessage.class);
                    } catch (Throwable e) {
                        image = new ImageMessage();
                    }
                    message.setAttachment(image);
                    break;

                case 5:
                    MagicExpressMessage magic;
                    try {
                        magic = gson.fromJson(message.getContent(), MagicExpressMessage.class);
                    } catch (Throwable e) {
                        magic = new MagicExpressMessage();
                    }
                    message.setAttachment(magic);
                    break;

                case 4:
                    VideoMessage video;
                    try {
                        video = gson.fromJson(message.getContent(), VideoMessage.class);
                    } catch (Throwable e) {
                        video = new VideoMessage();
                    }
                    message.setAttachment(video);
                    break;

                case 8:
                    UserCardMessage card;
                    try {
                        card = gson.fromJson(message.getContent(), UserCardMessage.class);
                    } catch (Throwable e) {
                        card = new UserCardMessage();
                    }
                    message.setAttachment(card);
                    break;

                case 7:
                    TextMessage text;
                    try {
                        text = gson.fromJson(message.getContent(), TextMessage.class);
                    } catch (Throwable e) {
                        // not JSON: treat the raw content as the text
                        text = new TextMessage();
                        text.text = message.getContent();
                    }
                    message.setAttachment(text);
                    break;
            }
        }
    }

    /**
     * Parses json as the video body. It then records the local path of jpeg, the body's width and
     * height, and the preview path in an extra marked uploaded at progress 100. The extra is set
     * both as an object and as JSON, so fillExtra never needs to decode it. Any failure, such as
     * malformed JSON, a JSON null body or a null jpeg, returns null rather than a half-built
     * message.
     */
    @Nullable
    public static ChatMessage buildVideoMessage(String uid, String json, Uri jpeg, @Nullable Uri preview) {
        ChatMessage message;
        try {
            VideoMessage video = MessageFactory.gson.fromJson(json, VideoMessage.class);
            ChatVideoMessageExtra extra = new ChatVideoMessageExtra();
            extra.setUploaded();
            extra.localPath = jpeg.getPath();
            extra.width = video.width;
            extra.height = video.height;
            extra.progress = 100;
            extra.timestamp = System.currentTimeMillis();
            // A null preview leaves localCover null instead of throwing.
            extra.localCover = preview == null ? null : preview.getPath();
            message = MessageFactory.createVideoMessage(uid, video);
            message.setPayload(extra);
            message.setPayloadJson(MessageFactory.gson.toJson(extra));
        } catch (Throwable e) {
            message = null;
        }
        return message;
    }

    /**
     * Follows the same steps as buildVideoMessage but with no preview path, and also returns null
     * on any failure.
     */
    @Nullable
    public static ChatMessage buildImageMessage(String uid, String json, Uri jpeg) {
        ChatMessage message;
        try {
            ImageMessage image = MessageFactory.gson.fromJson(json, ImageMessage.class);
            ChatImageMessageExtra extra = new ChatImageMessageExtra();
            extra.setUploaded();
            extra.localPath = jpeg.getPath();
            extra.width = image.width;
            extra.height = image.height;
            extra.progress = 100;
            extra.timestamp = System.currentTimeMillis();
            message = MessageFactory.createImageMessage(uid, image);
            message.setPayload(extra);
            message.setPayloadJson(MessageFactory.gson.toJson(extra));
        } catch (Throwable e) {
            message = null;
        }
        return message;
    }

    /**
     * Copies friend fields onto the card: image_url to avatar, account to name, name to nickname,
     * and user_id as text to uid. A null friend throws before any message is built.
     */
    @Nullable
    public static ChatMessage buildUserCardMessage(String uid, @NonNull EyeuFriends friend) {
        UserCardMessage card = new UserCardMessage();
        card.avatar = friend.image_url;
        card.name = friend.account;
        card.nickname = friend.name;
        card.uid = String.valueOf(friend.user_id);
        return MessageFactory.createUserCardMessage(uid, card);
    }
}
