package com.bytedance.crash.handler;

/**
 * Implementations receive the crash time, the crashing thread and its throwable.
 */
public interface CrashHandler {

    /**
     * 处理Java层Crash
     *
     * @param curTime   crash触发的时间
     * @param t         crash现场线程
     * @param e         Throwable
     */
    void handleCrash(long curTime, Thread t, Throwable e);

    /**
     * 是否处理该异常
     *
     * @param throwable 异常
     * @return      true 可以上报；false 拒绝上报
     */
    boolean shouldHandle(Throwable throwable);
}
