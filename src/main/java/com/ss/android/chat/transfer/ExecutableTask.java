/*
 * A Runnable that can also schedule itself, as BackgroundTask does through execute2.
 */
package com.ss.android.chat.transfer;

public interface ExecutableTask extends Runnable {

    void execute2();

}
