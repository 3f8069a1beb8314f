package com.lemon.faceu.effect.gameeffect.base;

/**
 * Recording controls shared by recorders and the hosts that forward to them.
 */
public interface Recorder extends EffectNode{
    // 开始拍摄
    void start();
    // 结束拍摄
    void stop();
    // 取消拍摄
    void cancel();
    // 拍摄中
    boolean isRecording();
    // 拍摄进入的状态
    int getState();
    // 重置
    void reset();
}
