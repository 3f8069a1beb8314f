/*
 * Builds outgoing ChatMessage objects for each kind of content and offers small helpers over
 * messages. Each create method takes the device id and account id from the ImManager singleton. It
 * serialises the typed body to JSON with the shared gson, stores that as the content string, and
 * sets the numeric type code and the current time. The image and video builders also keep the
 * typed object as the attachment, so it need not be parsed back. The text, magic expression and
 * card builders leave the attachment unset. The same gson writes bodies through
 * BaseMessage.toContent and reads them back in MessageFormatter.
 */
package com.ss.android.chat.sdk.im;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.sdk.im.message.MagicExpressMessage;
import com.ss.android.chat.sdk.im.message.TextMessage;
import com.ss.android.chat.sdk.im.message.UserCardMessage;
import com.ss.android.chat.sdk.im.message.VideoMessage;

import java.util.List;

public class MessageFactory {
    // 2 == Modifier.PRIVATE: private fields are left out of the JSON
    public static Gson gson = new GsonBuilder().excludeFieldsWithModifiers(2).create();

    /**
     * Returns the other side of a conversation as a string. If the logged-in account id equals
     * toId, the sender's fromId is returned; otherwise toId is returned. With no logged-in account
     * (id 0 or less) or a null message, the result is an empty string. Example: with account 42, a
     * message from 7 to "42" gives "7", and a message from 42 to "7" also gives "7".
     */
    public static String getPeerLabel(ChatMessage message) {
        if (ImManager.getInstance().getAccountId() > 0L) {
            String accountId = String.valueOf(ImManager.getInstance().getAccountId());
            return message == null ? "" : (accountId.equals(message.toId) ? String.valueOf(message.fromId) : message.toId);
        } else {
            return "";
        }
    }

    /**
     * A null body becomes an empty TextMessage, whose JSON carries no text key. No attachment is
     * set, so readers parse the content back through MessageFormatter.fillContent.
     */
    public static ChatMessage createTextMessage(String toId, @Nullable TextMessage text) {
        ChatMessage message = new ChatMessage();
        message.setDeviceId(ImManager.getInstance().getDeviceId());
        message.setFromId(ImManager.getInstance().getAccountId());
        message.setToId(toId);

        if (text == null) {
            text = new TextMessage();
        }
        message.setContent(text.toContent());
        // 7: text
        message.setType(7);
        message.setCreateTime(System.currentTimeMillis());
        return message;
    }

    /**
     * The attachment keeps the caller's object, which is null when image is null. Content still
     * gets the JSON of an empty ImageMessage in that case, with width and height written as 0 and
     * no url.
     */
    public static ChatMessage createImageMessage(String toId, @Nullable ImageMessage image) {
        ChatMessage message = new ChatMessage();
        message.setDeviceId(ImManager.getInstance().getDeviceId());
        message.setFromId(ImManager.getInstance().getAccountId());
        message.setToId(toId);

        message.setContent(image == null ? new ImageMessage().toContent() : image.toContent());
        // 2: image
        message.setType(2);
        message.setCreateTime(System.currentTimeMillis());
        message.setAttachment(image);
        return message;
    }

    /**
     * Follows the same pattern as createImageMessage: a null video gives empty-body JSON with zero
     * sizes and a null attachment.
     */
    public static ChatMessage createVideoMessage(String toId, @Nullable VideoMessage video) {
        ChatMessage message = new ChatMessage();
        message.setDeviceId(ImManager.getInstance().getDeviceId());
        message.setFromId(ImManager.getInstance().getAccountId());
        message.setToId(toId);

        message.setContent(video == null ? new VideoMessage().toContent() : video.toContent());
        // 4: video
        message.setType(4);
        message.setCreateTime(System.currentTimeMillis());
        message.setAttachment(video);
        return message;
    }

    public static ChatMessage createMagicExpressMessage(String toId, @Nullable MagicExpressMessage magic) {
        ChatMessage message = new ChatMessage();
        message.setDeviceId(ImManager.getInstance().getDeviceId());
        message.setFromId(ImManager.getInstance().getAccountId());
        message.setToId(toId);

        message.setContent(magic == null ? new MagicExpressMessage().toContent() : magic.toContent());
        // 5: magic expression
        message.setType(5);
        message.setCreateTime(System.currentTimeMillis());
        return message;
    }

    /**
     * A null card becomes an empty UserCardMessage; as with text, no attachment is kept.
     */
    public static ChatMessage createUserCardMessage(String toId, @Nullable UserCardMessage card) {
        ChatMessage message = new ChatMessage();
        message.setDeviceId(ImManager.getInstance().getDeviceId());
        message.setFromId(ImManager.getInstance().getAccountId());
        message.setToId(toId);

        if (card == null) {
            card = new UserCardMessage();
        }
        message.setContent(card.toContent());
        // 8: user card
        message.setType(8);
        message.setCreateTime(System.currentTimeMillis());
        return message;
    }

    /**
     * Builds a message addressed to the current account from fromId. The content is stored exactly
     * as given, not wrapped in JSON as the other builders do. With no logged-in account, toId
     * becomes "0".
     */
    public static ChatMessage createSystemMessage(long fromId, String content) {
        ChatMessage message = new ChatMessage();
        long me = ImManager.getInstance().getAccountId();
        message.setDeviceId(ImManager.getInstance().getDeviceId());
        message.setFromId(fromId);
        message.setToId(String.valueOf(me));

        message.setContent(content);
        // 1: system
        message.setType(1);
        message.setCreateTime(System.currentTimeMillis());

        return message;
    }

    /**
     * Copies device, sender, recipient, content, type, payload and attachment, but gives the copy
     * a fresh create time. Message id and client id are not copied, so the copy holds whatever a
     * new ChatMessage starts with.
     */
    public static ChatMessage copyMessage(@NonNull ChatMessage source) {
        ChatMessage target = new ChatMessage();
        target.setDeviceId(source.getDeviceId());
        target.setFromId(source.getFromId());
        target.setToId(source.getToId());
        target.setContent(source.getContent());
        target.setType(source.getType());
        target.setCreateTime(System.currentTimeMillis());
        target.setPayloadJson(source.getPayloadJson());
        target.setPayload(source.getPayload());
        target.setAttachment(source.getAttachment());
        return target;
    }

    /**
     * Any key not starting with "g" counts as a user key, so "g12" is not one and "12" is. A null
     * key throws NullPointerException.
     */
    public static boolean isUserKey(String uuid) {
        return !uuid.startsWith("g");
    }

    /**
     * Scans the list once and keeps the element with the largest message id (byId true) or the
     * largest client id (byId false). A later element replaces the current pick only if its value
     * is strictly larger, so on a tie the earlier one wins. Example: ids 5, 9, 9, 3 return the
     * first message with 9. A null or empty list returns null.
     */
    public static ChatMessage pickLatestMessage(List<ChatMessage> newMessages, boolean byId) {
        ChatMessage lastSample = null;
        if (newMessages != null && newMessages.size() != 0) {
            lastSample = newMessages.get(0);
            for (int i = 1; i < newMessages.size(); ++i) {
                ChatMessage other = newMessages.get(i);
                if (byId) {
                    if (lastSample.getMessageId() < other.getMessageId()) {
                        lastSample = other;
                    }
                } else {
                    if (lastSample.getClientId() < other.getClientId()) {
                        lastSample = other;
                    }
                }
            }
        }

        return lastSample;
    }
}
