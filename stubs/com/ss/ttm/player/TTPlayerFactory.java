/* Stand-in for the TT player SDK's TTPlayerFactory (com.ss.ttm.player; see TTPlayerConnection):
 * makes each client over one connection to the (stand-in) player service. */
package com.ss.ttm.player;

import android.content.Context;

public class TTPlayerFactory {

    private static Context sContext;
    private static TTPlayerConnection sConnection;

    public static synchronized TTPlayerIPClient create(Context context) {
        sContext = context.getApplicationContext();
        if (sConnection == null) {
            sConnection = new TTPlayerConnection();
        }
        return new TTPlayerIPClient(sConnection, sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    public static void release(TTPlayerIPClient client, long playerId) {
    }
}
