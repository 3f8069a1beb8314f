package com.lemon.faceu.datareport.manager;

/** The platforms an event is reported to: TOUTIAO (AppLog/Tea) and UM (Umeng). */
public enum StatsPltf {
    TOUTIAO,
    UM
}
