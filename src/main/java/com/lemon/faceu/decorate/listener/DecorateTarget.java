/*
 * Empty marker type that DecorateListener.onFrame receives as its frame target.
 */
package com.lemon.faceu.decorate.listener;

public interface DecorateTarget {
}
