/* Stand-in for the push SDK's byte helper (not served): an int as four big-endian bytes. */
package com.ss.android.message;

public class ByteUtils {

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
