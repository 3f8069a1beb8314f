/*
 * Joins the Renderer and Recorder roles and lets the underlying recorder be swapped.
 */
package com.lemon.faceu.effect.gameeffect.base;

public interface RecorderHost extends Renderer, Recorder {
    void setRecorder(Recorder recorder);
    Recorder getRecorder();
}
