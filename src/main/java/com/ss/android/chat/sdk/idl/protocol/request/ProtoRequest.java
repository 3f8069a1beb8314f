/*
 * Base for outgoing requests. The constructor takes the app key from AppConfig and a fresh id from
 * IdGenerator, and getPayload returns whatever bytes the subclass's serialize override builds.
 */
package com.ss.android.chat.sdk.idl.protocol.request;

import com.ss.android.chat.sdk.idl.CoderException;
import com.ss.android.chat.sdk.idl.protocol.MessageBase;
import com.ss.android.chat.sdk.im.IdGenerator;
import com.ss.android.chat.sdk.queue.AppConfig;

public abstract class ProtoRequest extends MessageBase {
    protected String appKey = "";

    public ProtoRequest(int cmd)
    {
        super(cmd);
        setAppKey(AppConfig.getInstance().getAppKey());
        // Each request gets its own sequence id, by which the queue matches the server's reply.
        setSeqId(IdGenerator.nextId());
    }

    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }

    public byte[] getPayload() throws CoderException
    {
        return serialize();
    }

    /**
     * Subclasses override this; the base version returns null, which gives a null payload.
     */
    public byte[] serialize() throws CoderException {
        return null;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
