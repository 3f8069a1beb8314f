/* Stand-in for the maker's common library's AbsApiThread (com.ss.android.common, not served): a
 * named background thread that a caller subclasses with its run and starts. */
package com.ss.android.common;

public abstract class AbsApiThread extends Thread {

    public AbsApiThread(String name) {
        super(name);
    }
}
