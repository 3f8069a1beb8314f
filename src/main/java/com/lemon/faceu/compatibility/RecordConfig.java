/*
 * Recording switches that SvrDeviceInfo holds under the "record" key, each bound by its
 * ConfigHandler name. The constructor and every reload call reset first, so keys the server leaves
 * out read as false, or as 1 for ffmpegPreset.
 */
package com.lemon.faceu.compatibility;

import com.lemon.faceu.compatibility.SvrDeviceInfo.ConfigHandler;

public class RecordConfig extends ConfigInjector  {
    @ConfigHandler(key = "usemultipleof16")
    public boolean useMultipleOf16;

    @ConfigHandler(key = "usexiaomicompat")
    public boolean useXiaomiCompat;

    @ConfigHandler(key = "useFFmpeg")
    public boolean useFFmpeg;

    @ConfigHandler(key = "usepboreader")
    public boolean usePboReader;

    @ConfigHandler(key = "useFFmpegComposer")
    public boolean useFFmpegComposer;

    /**
     * Besides its key, this field declares the alias "convertPreset"; its default after reset is
     * 1, not 0.
     */
    @ConfigHandler(key = "ffmpegPreset", alias = "convertPreset")
    public int ffmpegPreset;

    @ConfigHandler(key = "composewithsamesize")
    public boolean composeWithSameSize;

    @ConfigHandler(key = "usesystemtime")
    public boolean useSystemTime;

    public RecordConfig() {
        reset();
    }

    public void reset() {
        useMultipleOf16 = false;
        useXiaomiCompat = false;
        useFFmpeg = false;
        usePboReader = false;
        useFFmpegComposer = false;
        ffmpegPreset = 1;
        composeWithSameSize = false;
        useSystemTime = false;
    }

    /**
     * True if either multiple-of-16 sizing or FFmpeg is on; the other flags have no effect on it.
     */
    public boolean needsSpecialEncode() {
        return useMultipleOf16 || useFFmpeg;
    }

}
