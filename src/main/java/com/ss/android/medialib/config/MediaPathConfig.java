package com.ss.android.medialib.config;

/**
 * The media library's folders and record-button sizes under the names the camera, video and
 * editor screens read; the folders are MediaConfig's.
 */
public class MediaPathConfig {

    public static final String ROOT_DIR = MediaConfig.rootDir;
    public static final String MEDIA_DIR = MediaConfig.mediaDir;
    /** Where the video screen records (recording.mp4) and the editor leaves its pictures. */
    public static String cacheDir = MediaConfig.mediaDir;
    public static String workDir = MediaConfig.tmpDir;
    /** How far the record button grows while pressed. */
    public static final float BUTTON_SCALE = MediaConfig.scale;
    /** How much wider the record button's ring is drawn while recording. */
    public static float recordingStrokeScale = 1.5f;

    public static String newVideoPath() {
        return MediaConfig.newVideoPath();
    }
}
