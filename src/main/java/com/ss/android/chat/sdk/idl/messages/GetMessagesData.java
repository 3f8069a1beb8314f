/*
 * Body of a fetch-messages request: a map from group id to sequence id, converted into a protobuf
 * GetMessages with one entry per map key.
 */
package com.ss.android.chat.sdk.idl.messages;

import com.bytedance.im_proto.InstantMessageProtos;

import java.util.Map;
import java.util.Set;

public class GetMessagesData {
    protected int limit = 0;
    protected Map<String, Long> seqIds = null;

    public GetMessagesData()
    {

    }

    public InstantMessageProtos.GetMessages toProto() {
        InstantMessageProtos.GetMessages.Builder builder = InstantMessageProtos.GetMessages.newBuilder();
        // setSeqIds must have been called first. Entries follow the map's key iteration order and
        // each value is unboxed, e.g. {"g1": 7} gives one entry with groupId g1 and sequenceId 7.
        Set<String> set = seqIds.keySet();
        for( String key : set) {
            InstantMessageProtos.GetMessages.MessageEntry.Builder entryBuilder = InstantMessageProtos.GetMessages.MessageEntry.newBuilder();
            entryBuilder.setGroupId(key);
            entryBuilder.setSequenceId(seqIds.get(key).longValue());
            builder.addMessageEntry(entryBuilder.build());
        }
        return builder.build();
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public void setSeqIds(Map<String, Long> seqIds)
    {
        this.seqIds = seqIds;
    }

    public Map<String, Long> getSeqIds() { return seqIds;}
}
