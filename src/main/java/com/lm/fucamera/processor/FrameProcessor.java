/*
 * One stage in a linked chain of frame processors: process turns a frame into an int result, and
 * setNext and getNext link the stages.
 */
package com.lm.fucamera.processor;

import com.lm.fucamera.display.IImageProvider;

public interface FrameProcessor {
    int process(IImageProvider.FrameInfo frameInfo);

    void onSizeChanged(int width, int height);
    void destroy();

    void setNext(FrameProcessor processor);
    FrameProcessor getNext();
}
