package com.lm.components.log;

/**
 * A log backend: takes leveled lines (0 verbose .. 4 error) and can be flushed.
 */
public interface Logger2 {

    void setLevel(boolean enable, int level);

    void uninit();

    void flush(boolean sync);

    void log(int level, String tag, String text);
}
