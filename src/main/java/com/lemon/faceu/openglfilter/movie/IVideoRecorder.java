package com.lemon.faceu.openglfilter.movie;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Semaphore;

public interface IVideoRecorder {

    /** Called before startRecord; recorders that set up nothing ahead keep this. */
    default void prepareRecord() {
    }

    /** Called once the recording has ended. */
    default void onRecordEnd() {
    }

    /** Called when the recorder is set back for a new recording; recorders that keep no state keep this. */
    default void onReset() {
    }

    /** Called after stopRecord by the recorder's listener; recorders that hold nothing after stop keep this. */
    default void release() {
    }

    public void startRecord();

    public void stopRecord();

    public void setFilter (BaseFilter filter);

    public Semaphore onFrameAvailable(int texture, long timeStamp, boolean isFocus);

    public void onOutputSizeChanged(int width, int height);

    public File getOutputFile();

    /**
     * SOURCE retention means the annotation is dropped at compile time, so reflection cannot see
     * it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecorderType {
    }
}
