package com.ss.baselibrary.callback;

/**
 * 回调无参无返回值接口
 */
public interface Callback2 {
    /**
     * 执行函数
     */
    void invoke();
}
