package com.ss.android.chat.sdk.message;

/**
 * One row of the group list: the group's name, counters, version and its last message.
 */
public class GroupInfo {
    private String groupName;
    private int readCount;
    private int version;
    private long createTime;
    private long lastMsgId;
    private String lastMsgContent;
    private long lastMsgTime;
    private int unreadCount;
    private String extra;

    public GroupInfo(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public int getReadCount() { return readCount; }
    public void setReadCount(int readCount) { this.readCount = readCount; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getLastMsgId() { return lastMsgId; }
    public void setLastMsgId(long lastMsgId) { this.lastMsgId = lastMsgId; }
    public String getLastMsgContent() { return lastMsgContent; }
    public void setLastMsgContent(String lastMsgContent) { this.lastMsgContent = lastMsgContent; }
    public long getLastMsgTime() { return lastMsgTime; }
    public void setLastMsgTime(long lastMsgTime) { this.lastMsgTime = lastMsgTime; }
    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
