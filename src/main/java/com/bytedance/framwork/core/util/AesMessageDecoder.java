/*
 * Turns a Base64 payload into text by decoding it, decrypting it with AES under a fixed built-in
 * key, and cutting the plaintext at the first '$'. decodeMessage never throws for bad input:
 * invalid Base64 or a failed decryption both end in an empty string.
 */
package com.bytedance.framwork.core.util;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesMessageDecoder {

    /**
     * 解密
     */
    public static String decodeMessage(byte[] content) {
        byte[] base64Decode;
        String resultStr = "";
        try {
            base64Decode = Base64.decode(content, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            // Invalid Base64 returns the empty string before decryption is attempted.
            return resultStr;
        }

        Log.d("ReceivedMsgEvent", "base64 decode   " + new String(base64Decode));
        byte[] decryptContent = new byte[0];
        try {
            String keyWord = "AES_KEY_16_BYTES";
            SecretKeySpec key = new SecretKeySpec(keyWord.getBytes(), "AES");
            Cipher cipher;
            cipher = Cipher.getInstance("A" + "ES" + "/E" + "CB/N" + "o" + "Pa" + "ddi" + "n" + "g");

            cipher.init(Cipher.DECRYPT_MODE, key);
            decryptContent = cipher.doFinal(base64Decode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If decryption threw, decryptContent is still the empty array, so the result is an empty
        // string.
        resultStr = new String(decryptContent);
        // Everything from the first '$' onward is dropped; plaintext "hi$$$$" gives "hi".
        int index = resultStr.indexOf("$");
        if (index != -1) {
            resultStr = resultStr.substring(0, index);
        }
        return resultStr;
    }
}
