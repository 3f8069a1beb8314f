/* Stand-in for the maker's TTNet retrofit (not served; obfuscated name kept as the code calls it): a request body (TypedOutput): mime type and bytes. */
package com.bytedance.retrofit2.c;

public class h {

    private final String mimeType;
    private final byte[] bytes;

    public h(String mimeType, byte[] bytes) {
        this.mimeType = mimeType;
        this.bytes = bytes;
    }

    public String mimeType() {
        return mimeType;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
