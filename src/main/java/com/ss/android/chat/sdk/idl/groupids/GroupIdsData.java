/*
 * Holds the group id list taken from a reply's group ids field; the list stays null until
 * parseResponse is given a non-null reply.
 */
package com.ss.android.chat.sdk.idl.groupids;

import com.bytedance.im_proto.InstantMessageProtos;

import java.util.List;

public class GroupIdsData {
    protected String name = "";
    protected List<String> groupIds = null;

    public GroupIdsData()
    {

    }

    public List<String> getGroupIds()
    {
        return groupIds;
    }

    public void parseResponse(InstantMessageProtos.Response response) {
        if( response != null) {
            groupIds = response.getGroupIds().getGroupIdList();
        }
    }
}
