/*
 * Sends every AB message to the info log under the AbLib tag.
 */
package com.lemon.faceu.core.ablib;

import com.lemon.faceu.sdk.utils.Logger2;

class AbLibLogger {

    static void log(String content) {
        Logger2.i("AbLib", content);
    }
}
