/*
 * Thread base that fixes the run order: runWork, then onError for any Exception it throws, then
 * runCleanup in every case. cancel only sets a volatile flag that runWork must poll, and wakes
 * threads waiting on this object.
 */
package com.lemon.faceu.common.media;

public abstract class CancelableThread extends Thread {

    private volatile boolean mCanceled = false;

    public CancelableThread(String name) {
        super(name);
    }

    public boolean isCanceled(){
        return mCanceled;
    }

    public void cancel(){
        mCanceled = true;
        synchronized (this){
            notifyAll();
        }
    }

    @Override
    public final void run() {
        try {
            runWork();
        } catch (Exception e) {
            onError(e);
        } finally {
            runCleanup();
        }
    }

    protected abstract void runWork() throws Exception ;
    protected abstract void runCleanup();
    protected abstract void onError(Exception e);
}
