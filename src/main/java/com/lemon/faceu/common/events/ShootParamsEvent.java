/*
 * Event carrying a shoot path and an integer shoot type.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class ShootParamsEvent extends Event {

    /**
     * 拍摄时传递的路径地址
     */
    public String shootPath;

    /**
     * 拍摄的类型
     */
    public int shootType;
}
