/*
 * User card body with the card user's uid, nickname, avatar and name.
 */
package com.ss.android.chat.sdk.im.message;

public class UserCardMessage extends BaseMessage {
    public String uid;
    public String nickname;
    public String avatar;
    public String name;
}
