/*
 * Holds per-device camera settings that ConfigInjector fills from string key/value pairs. Each
 * annotated field takes the value whose key matches its annotation, and keys such as "front_fps"
 * reach the nested front or back PreviewConfig. Aliased keys go through a converter method named
 * in the annotation. Several defaults are computed from the device model, the SDK level and
 * CompatibilityManager flags when the object is built, and reset() recomputes them. Two helpers
 * turn packed "name@x@y#..." strings into maps of Point values.
 */
package com.lemon.faceu.compatibility;

import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import com.lemon.faceu.compatibility.util.Logger2;

import java.util.HashMap;
import java.util.Map;

public class CameraConfig2 extends ConfigInjector {
    /**
     * The text is not parsed by type. injectValue calls the method named convertNum on this class
     * with the brand and the raw value, and stores what it returns.
     */
    @SvrDeviceInfo.ConfigHandler(key = "num", alias = "convertNum")
    public int cameraNum;                   //相机个数

    /**
     * These three have no annotation, so injection never sets them; they change only by direct
     * assignment or through reset().
     */
    public boolean sysCameraEnabled;        //是否支持系统相机， 总开关
    public boolean supportPreview;          //是否支持预览
    public boolean supportZoom;             //是否支持缩放

    @SvrDeviceInfo.ConfigHandler(key = "forceportrait")
    public boolean forcePortrait;         //设置强制竖屏
    @SvrDeviceInfo.ConfigHandler(key = "directioncw")
    public boolean directionCw = true;            //方向是否旋转90度，顺时针
    @SvrDeviceInfo.ConfigHandler(key = "twelvedegree")
    public int twelveDegree = 0;                 //需要旋转多少角度
    @SvrDeviceInfo.ConfigHandler(key = "allowfrontcamerafocus")
    public boolean allowFrontCameraFocus = false;

    @SvrDeviceInfo.ConfigHandler(key = "unuseSysFaceDetector")
    public boolean skipSysFaceDetector = false;    //是否跳过系统人脸检测
    @SvrDeviceInfo.ConfigHandler(key = "shouldUpdateImageBeforeTakePicture")
    public boolean updateImageBeforeTakePicture = false;

    /**
     * Config for one camera facing. Because it extends ConfigInjector, injectValue descends into
     * it for keys prefixed with the owning field's key; for example "back_prewidth" sets
     * backConfig.preWidth.
     */
    public class PreviewConfig extends ConfigInjector {

        /**
         * Set by calling a method named convertEnable on PreviewConfig with the brand and the
         * value, not by the boolean parsing rule.
         */
        @SvrDeviceInfo.ConfigHandler(key = "enable", alias = "convertEnable")
        public boolean enableConvert = false;

        @SvrDeviceInfo.ConfigHandler(key = "fps")
        public int fps;      //fps

        @SvrDeviceInfo.ConfigHandler(key = "preheight")
        public int preHeight;    //预览高

        @SvrDeviceInfo.ConfigHandler(key = "prewidth")
        public int preWidth;     //预览宽

        @SvrDeviceInfo.ConfigHandler(key = "prerotate")
        public int preRotate;    //预览角度

        /**
         * Zeroes every field; the outer reset() calls it for both facings.
         */
        public void reset() {
            enableConvert = false;
            fps = 0;
            preHeight = 0;
            preWidth = 0;
            preRotate = 0;
        }
    }

    @SvrDeviceInfo.ConfigHandler(key = "front")
    public PreviewConfig frontConfig = new PreviewConfig();

    @SvrDeviceInfo.ConfigHandler(key = "back")
    public PreviewConfig backConfig = new PreviewConfig();

    @SvrDeviceInfo.ConfigHandler(key = "supportFrontFlash")
    public boolean supportFrontFlash = false;   //是否支持前置闪光灯

    @SvrDeviceInfo.ConfigHandler(key = "supportHDPicture")
    public boolean supportHdPicture = false;   //是否支持高清照片

    @SvrDeviceInfo.ConfigHandler(key = "refreshCamTex")
    public boolean refreshCamTex = true;   //是否刷新相机纹理

    @SvrDeviceInfo.ConfigHandler(key = "previewBufCnt")
    public int previewBufCount = 3;   //预览 buffer 数

    @SvrDeviceInfo.ConfigHandler(key = "forbidpboreader")
    public boolean forbidPboReader = false;   //是否禁用 PBO 读取

    @SvrDeviceInfo.ConfigHandler(key = "hdPicResize")
    public String hdPicResize;    //格式 name@x@y，多项以 # 分隔

    /**
     * Filled lazily by getResizeMap() and left null until hdPicResize is non-empty at a call.
     */
    private Map<String, Point> resizeMap;

    /**
     * Builds the map once, then returns the cached map without reading hdPicResize again. Returns
     * null while hdPicResize is empty and nothing has been built.
     */
    public Map<String, Point> getResizeMap() {
        if (resizeMap == null && !TextUtils.isEmpty(hdPicResize)) {
            resizeMap = new HashMap<>();
            String[] strings = hdPicResize.split("#");
            for (String s : strings) {
                // Entries that do not split into exactly three parts are skipped without a log, so
                // "a@800@600#b@1" yields only a mapped to (800, 600).
                String[] vals = s.split("@");
                if (vals.length == 3) {
                    try {
                        Point point = new Point();
                        String originVal = vals[0];
                        point.x = Integer.parseInt(vals[1]);
                        point.y = Integer.parseInt(vals[2]);
                        // Reached only after both coordinates parse, so an entry like "a@x@600" is
                        // logged and left out rather than stored half filled.
                        resizeMap.put(originVal, point);
                    } catch (Exception e) {
                        Logger2.w("SvrCameraInfo", "parse error, " + hdPicResize);
                    }
                }
            }
        }
        return resizeMap;
    }

    @SvrDeviceInfo.ConfigHandler(key = "defaultPicSize")
    public int defaultPicSize = 1920;

    @SvrDeviceInfo.ConfigHandler(key = "supportHDPicSwitcher")
    public int hdPicSwitcher = 1;

    @SvrDeviceInfo.ConfigHandler(key = "zsl")
    public int zsl = 0x3;  // single flag 0x1 for front, 0x2 for back, 0x3 for both

    /**
     * Tests this facing's bit in zsl. With zsl = 2 the front check gives 2 & 1 = 0 (false) and the
     * back check gives 2 & 2 = 2 (true); the default 3 makes both true.
     */
    public boolean supportsFlag(boolean isFront) {
        int flag = isFront ? 0x1 : 0x2;
        return (zsl & flag) == flag ? true : false;
    }

    @SvrDeviceInfo.ConfigHandler(key = "support2XMaxSide")
    public int support2xMaxSide = 2560;   //最大支持2x的长边

    @SvrDeviceInfo.ConfigHandler(key = "support3XMaxSide")
    public int support3xMaxSide = 3264;   //最大支持3x的长边

    /**
     * Field initializers run in declaration order during construction. These device checks,
     * including the CompatibilityManager flags, are therefore read at that moment and again only
     * in reset().
     */
    @SvrDeviceInfo.ConfigHandler(key = "freezePreview")
    public boolean freezePreview = isFreezeModel();   //是否冻结预览

    @SvrDeviceInfo.ConfigHandler(key = "useSurfaceTexturePreview")
    public boolean useSurfaceTexturePreview = isSurfaceTextureDevice();// 是否使用SurfaceTexture


    @SvrDeviceInfo.ConfigHandler(key = "supportCameraV2")
    public boolean supportCameraV2 = isSurfaceTextureDevice(); // 是否支持 v2 接口

    private boolean isFreezeModel() {
        return Build.MODEL.equalsIgnoreCase("MIX 2S") || Build.MODEL.equalsIgnoreCase("vivo NEX A");
    }

    /**
     * Requires updates enabled and a model outside the three excluded names. From there, API 28 or
     * higher returns true, while below 28 the result is API 26 or higher only when reporting is on
     * or the manufacturer contains the listed text. With updates on, reporting off and another
     * manufacturer on API 27, the result is false; turning reporting on makes it true.
     */
    private boolean isSurfaceTextureDevice() {
        boolean enableUpdate = CompatibilityManager.getInstance().isUpdateEnabled();
        boolean enableReport = CompatibilityManager.getInstance().isReportEnabled();
        // these models are always excluded
        if (enableUpdate && !Build.MODEL.matches("DUA-AL00|DRA-AL00|DUA-TL00")) {
            if (Build.VERSION.SDK_INT >= 28) {
                return true;
            } else if (enableReport || Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                return Build.VERSION.SDK_INT >= 26;
            }
        }
        return false;
    }

    /**
     * Restores declared defaults. supportCameraV2 is recomputed and useSurfaceTexturePreview is
     * copied from it, so both again hold the same isSurfaceTextureDevice() result.
     */
    public void reset() {
        cameraNum = 0;                  //相机个数
        sysCameraEnabled = false;        //是否支持系统相机， 总开关
        supportPreview = false;          //是否支持预览
        supportZoom = false;             //是否支持缩放
        forcePortrait = false;         //设置强制竖屏
        directionCw = true;            //方向是否旋转90度，顺时针
        twelveDegree = 0;
        allowFrontCameraFocus = false;
        skipSysFaceDetector = false;    //是否跳过系统人脸检测
        updateImageBeforeTakePicture = false;
        frontConfig.reset();
        backConfig.reset();
        supportFrontFlash = false;   //是否支持前置闪光灯
        supportHdPicture = false;   //是否支持高清照片
        refreshCamTex = true;   //是否刷新相机纹理
        previewBufCount = 3;  //预览buf数量设置
        forbidPboReader = false;   //是否禁用 PBO 读取
        hdPicResize = null;    //格式 origin_foryuv@800@600#
        defaultPicSize = 1920;
        hdPicSwitcher = 1;
        zsl = 0x3;
        support2xMaxSide = 2560;
        support3xMaxSide = 3264;
        supportCameraV2 = isSurfaceTextureDevice();
        useSurfaceTexturePreview = supportCameraV2;
        freezePreview = isFreezeModel();
        smoothModeSupported = false;   //是否支持平滑模式
        smoothModeValue = 0;
        hqCaptureLevel = 0;   //高清拍照等级，0 为不支持
        deviceLevel = 0;   //机型等级
        featureDisabled = false;
        zoomRatio = 1;
        normalTakePictureMode = 0;
        hqTakePictureMode = 0;
        hq3xTakePictureMode = 0;
        regionPadding = null;
    }

    @SvrDeviceInfo.ConfigHandler(key = "smoothMode")
    public boolean smoothModeSupported = false;   //是否支持平滑模式

    @SvrDeviceInfo.ConfigHandler(key = "smoothModeValue")
    public int smoothModeValue = 0;

    @SvrDeviceInfo.ConfigHandler(key = "hqCaptureLevel")
    public int hqCaptureLevel = 0;   //高清拍照等级，0 为不支持

    @SvrDeviceInfo.ConfigHandler(key = "deviceLevel")
    public int deviceLevel = 0;   //机型等级

    @SvrDeviceInfo.ConfigHandler(key = "featureDisabled")
    public boolean featureDisabled = false;

    @SvrDeviceInfo.ConfigHandler(key = "zoomRatio")
    public int zoomRatio = 1;

    @SvrDeviceInfo.ConfigHandler(key = "normalTakePictureMode")
    public int normalTakePictureMode = 0;

    @SvrDeviceInfo.ConfigHandler(key = "hqTakePictureMode")
    public int hqTakePictureMode = 0;

    @SvrDeviceInfo.ConfigHandler(key = "hq3xTakePictureMode")
    public int hq3xTakePictureMode = 0;

    @SvrDeviceInfo.ConfigHandler(key = "regionPadding")
    public String regionPadding;    //格式 宽x高@x@y，多项以 # 分隔

    /** The padding per region size ("720x1280@10@20"), parsed from regionPadding; null while empty. */
    public Map<String, Point> getRegionPaddingMap() {
        // Unlike getResizeMap(), nothing is cached. Each call parses regionPadding again into a
        // new map, so edits to the string show on the next call.
        if (TextUtils.isEmpty(regionPadding)) {
            return null;
        }
        Map<String, Point> map = new HashMap<>();
        for (String s : regionPadding.split("#")) {
            String[] vals = s.split("@");
            try {
                // Entries with other than three parts are dropped silently. For a repeated size
                // key, the later entry wins because put replaces the earlier one.
                if (vals.length == 3) {
                    map.put(vals[0], new Point(Integer.parseInt(vals[1]), Integer.parseInt(vals[2])));
                }
            } catch (NumberFormatException e) {
                Logger2.w("SvrCameraInfo", "parse error, " + regionPadding);
            }
        }
        return map;
    }
}
