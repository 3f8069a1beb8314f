/*
 * Shared command number and sequence id for requests and responses; cmd is fixed at construction,
 * while seqId can be changed later.
 */
package com.ss.android.chat.sdk.idl.protocol;

public abstract class MessageBase {
    protected int cmd;
    protected long seqId;

    public MessageBase(int cmd)
    {
        this.cmd = cmd;
    }

    public int getCmd() {
        return cmd;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId)
    {
        this.seqId = seqId;
    }
}
