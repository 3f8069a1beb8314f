/* Stand-in for the push SDK (not served): holds the host's hooks. */
package com.ss.android.pushmanager;

public class MessageConstants {

    private static IMessageDepend sMessageDepend;

    public static void setIMessageDepend(IMessageDepend depend) {
        sMessageDepend = depend;
    }

    public static IMessageDepend getIMessageDepend() {
        return sMessageDepend;
    }
}
