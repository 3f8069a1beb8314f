/* Stand-in for the frontier WebSocket channel SDK (not served): one channel message, its headers,
 * service, method and payload. */
package com.bytedance.common.newmedia.wschannel.model;

import java.util.ArrayList;
import java.util.List;

public class WsChannelMsg {
    private List<MsgHeader> msgHeaders = new ArrayList<>();
    private int service;
    private int method;
    private String payloadEncoding;
    private String payloadType;
    private byte[] payload;

    public List<MsgHeader> getMsgHeaders() {
        return msgHeaders;
    }

    public void setMsgHeaders(List<MsgHeader> msgHeaders) {
        this.msgHeaders = msgHeaders;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setPayloadEncoding(String payloadEncoding) {
        this.payloadEncoding = payloadEncoding;
    }

    public void setPayloadType(String payloadType) {
        this.payloadType = payloadType;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public static class MsgHeader {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
