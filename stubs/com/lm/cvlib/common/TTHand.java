/*
 * Stand-in for the face-detection library's (cvlib, native, not served) result type TTHand: a plain
 * holder of the fields the app reads.
 */
package com.lm.cvlib.common;

public class TTHand {
    public TTRect rect;
    public int action;

    public int getSensetimeDefAction() {
        return action;
    }
}
