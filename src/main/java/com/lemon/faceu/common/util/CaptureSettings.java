package com.lemon.faceu.common.util;

public class CaptureSettings {

    private static boolean flagC;
    private static long eventId = -1;
    private static long effectId = -413;
    private static long timeB = -413;
    private static long timeC = -413;
    private static int cameraRatio;
    private static int cameraSize;
    private static boolean useNewPipeline = true;
    private static int defaultId = 1001;

    // 以下两组值按 useNewPipeline 分别存取
    private static boolean useOldBeautyNewPipeline;
    private static boolean useOldBeautyOldPipeline;

    private static int faceStyleOldPipeline;
    private static int valueK;
    private static int faceStyleNewPipeline;

    private static boolean flagN = true;
    private static boolean flagM = false;

    public static void setFlagM(boolean flag){
        flagM = flag;
    }
    public static long getEventId() {
        return eventId;
    }

    public static void setEventId(long eid) {
        eventId = eid;
    }

    /** The applied effect's id, read by the after-capture pages through getTimeA (-413: none). */
    public static long getEffectId() {
        return effectId;
    }

    public static void setEffectId(long id) {
        effectId = id;
    }

    public static long getTimeA() {
        return effectId;
    }

    public static void setTimeB(long time) {
        timeB = time;
    }

    public static long getTimeB() {
        return timeB;
    }

    public static void setTimeC(long time){timeC = time;}

    public static long getTimeC() {
        return timeC;
    }

    public static void setFlagC(boolean flag) {
        flagC = flag;
    }

    public static boolean isFlagCActive() {
        // True only while the new pipeline is selected; flagC keeps its own value across pipeline
        // switches.
        return useNewPipeline && flagC;
    }

    public static void setCameraRatio(int ratio){
        cameraRatio = ratio;
    }

    public static int getCameraRatio(){
        return cameraRatio;
    }

    public static void setCameraSize(int sizeId){
        cameraSize = sizeId;
    }

    public static int getCameraSize(){
        return cameraSize;
    }

    public static boolean isDefaultRatio(){
        // A ratio of 0 counts as the default.
        return cameraRatio == 0;
    }


    /**
     * This flag selects which slot the useOldBeauty and faceStyleIndex accessors use, so set it
     * before writing those values. Values written under one setting are not seen under the other.
     */
    public static void setUseNewPipeline(boolean userNewPipeline){useNewPipeline = userNewPipeline;}
    public static boolean isUseNewPipeline(){return useNewPipeline;}

    public static void setUseOldBeauty(boolean flag){
        // Example: with useNewPipeline true, setUseOldBeauty(true) then setUseNewPipeline(false)
        // makes isUseOldBeauty read useOldBeautyOldPipeline, which stays false unless set
        // separately.
        if(useNewPipeline) { useOldBeautyNewPipeline = flag; } else { useOldBeautyOldPipeline = flag; }
    }

    public static boolean isUseOldBeauty(){
        return useNewPipeline ? useOldBeautyNewPipeline : useOldBeautyOldPipeline;
    }

    public static void setFaceStyleIndex(int value){
        if(useNewPipeline) { faceStyleNewPipeline = value; } else { faceStyleOldPipeline = value; }
    }

    public static int getFaceStyleIndex() {
        return useNewPipeline ? faceStyleNewPipeline : faceStyleOldPipeline;
    }

    public static int getValueK(){
        return valueK;
    }

    public static int getDefaultId() {
        return defaultId;
    }

    public static void setDefaultId(int defaultId) {
        CaptureSettings.defaultId = defaultId;
    }

    public static void setFlagN(boolean flag) {
        flagN = flag;
    }

    // Gallery decorate state: the page clears editing and edit mode on entry and records whether
    // it was opened from the camera; panels leave gesture interception alone while capturing.
    private static boolean capturing;
    private static boolean editing;
    private static int editMode;
    private static boolean fromCamera;

    public static boolean isCapturing() {
        return capturing;
    }

    public static void setEditing(boolean isEditing) {
        editing = isEditing;
    }

    public static void setEditMode(int mode) {
        editMode = mode;
    }

    public static void setFromCamera(boolean isFromCamera) {
        fromCamera = isFromCamera;
    }
}
