/*
 * Answers a web page's request for diagnostic info by returning device and/or camera settings as
 * JSON through the js bridge. parseParams turns the "type" array string into two flags in a
 * RequestDataInfo. execute builds the matching sub-objects with getDeviceInfo and getCameraInfo
 * and sends them with callJs, under the name "LMGetInfo", to the stored BridgeCallbackContext.
 * parseParams must run before execute, because a parse failure leaves reqInfo null and execute
 * treats that as a failed task. Each builder catches its own errors and returns null, and the
 * result's "message" field reflects that.
 */
package com.lemon.faceu.business.web.webjs.task;

import android.app.Activity;
import android.os.Build;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.settings.LoginUserUtils;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.utlis.ChannelUtils;
import com.lemon.faceu.compatibility.SvrDeviceInfo;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.facedecorate.DataMode;
import com.lemon.faceu.filter.facedecorate.AdjustRecordConfig;
import com.lemon.faceu.filter.facedecorate.DecorateStorages;
import com.lemon.faceu.filter.facedecorate.FaceDecorateInfo;
import com.lemon.faceu.filter.FilterConfig;
import com.lemon.faceu.business.web.webjs.bridge.BridgeCallbackContext;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.networks.utils.SignUtil;
import com.lm.components.report.applog.AppLogInfoService;
import com.lm.components.utils.AppInstallUtils;
import com.lm.components.utils.ConnectionUtils;
import com.lm.components.utils.DeviceInfo;
import com.lm.components.utils.GpuInfoHelper;
import com.lm.components.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackInfoTask extends WebJsTask {
    /**
     * Bridge context passed back with callJs so the page's own callback receives the result.
     */
    private BridgeCallbackContext jsCallback;
    private RequestDataInfo reqInfo;
    private Activity activity;

    public FeedBackInfoTask(Activity activity, TaskCallback taskCallback, BridgeCallbackContext callback){
        super(activity, taskCallback);
        jsCallback = callback;
        this.activity = activity;
    }

    @Override
    public int getTaskType() {
        return 0;
    }

    @Override
    public void cancelTask() {

    }

    @Override
    public boolean isSameTask(WebJsTask other) {
        return false;
    }

    @Override
    public void parseParams(String parameter){
        // A fresh RequestDataInfo is created before parsing so both flags start false; it is
        // replaced by null if anything below throws, for example when the "type" key is missing.
        reqInfo = new RequestDataInfo();
        try {
            JSONObject obj = new JSONObject(parameter);

            String types = obj.getString("type");
            // parseArray only strips the first and last character and splits on commas, so
            // '["camera", "device"]' yields '"camera"' and ' "device"' with quotes and spaces
            // kept; the contains checks below still match those.
            String[] tmpTypes = parseArray(types);
            if(tmpTypes != null){
                for(String s : tmpTypes){
                    // An element containing "camera" is checked first, so an element containing
                    // both words sets only the camera flag.
                    if(s.contains("camera")){
                        reqInfo.cameraInfoRequested = true;
                    } else if(s.contains("device")){
                        reqInfo.deviceInfoRequested = true;
                    }
                }
            }
        } catch (Exception ex){
            Logger2.e("FeedBackTask", "parse ReqDataInfo exception", ex);
            reqInfo = null;
        }
    }

    @Override
    public void execute(){
        try {
            JSONObject retJson = new JSONObject();
            JSONObject deviceJson = null;
            JSONObject cameraJson = null;
            if(reqInfo != null){
                if(reqInfo.deviceInfoRequested) {
                    deviceJson = getDeviceInfo();
                    if(deviceJson != null){
                        retJson.put("deviceInfo", deviceJson);
                    }
                }
                if(reqInfo.cameraInfoRequested){
                    cameraJson = getCameraInfo();
                    if(cameraJson != null){
                        retJson.put("cameraInfo", cameraJson);
                    }
                }
            } else {
                // With no parsed request the callback is told the task failed, yet execution
                // continues and the page still receives a reply whose message is "fail".
                if(callback != null) {
                    callback.onTaskFinished(false,this);
                }
            }

            // The message is "success" when at least one requested section was built, even if the
            // other section was requested and failed.
            retJson.put("message", deviceJson == null && cameraJson == null ? "fail" : "success");
            Logger2.i("FeedBackTask", "FeedBackTask.execute retJson = " + retJson);
            if(this.callback != null) {
                callback.callJs("LMGetInfo", retJson, jsCallback);
            }
        } catch (JSONException ex) {
            Logger2.e("FeedBackTask", "FeedBackTask.execute exception", ex);
        }
    }

    private JSONObject getCameraInfo(){
        // The category id map supplies the skin, filter and beautify ids; without it no camera
        // section is produced.
        HashMap<String, Long> filterMap = FilterDataManager.getInstance().getCategoryIds(true);
        if(filterMap == null){
            return null;
        }

        JSONObject cameraInfoJson = null;
        try {
            cameraInfoJson = new JSONObject();
            cameraInfoJson.put("beautyLevel", filterMap.get("skin"));
            cameraInfoJson.put("filterType", filterMap.get("filter"));
            // If the map has no "beautify" entry, longValue throws, the catch below logs it and
            // the whole camera section becomes null.
            cameraInfoJson.put("deformation", filterMap.get("beautify").longValue());

            FilterConfig cfg = FilterDataManager.getInstance().getCurrentFilterParams();
            FaceDecorateInfo faceDecorateInfo = FilterDataManager.getInstance().getFaceDecorateParams();
            // Each face part is written as a value and trackValue pair; the integer passed to
            // getTrackValue selects the decoration type for AdjustRecordConfig and must stay
            // paired with the matching level getter.
            cameraInfoJson.put("eyeLevel", buildLevelInfo(faceDecorateInfo.getEyeLevel(), getTrackValue(cfg, faceDecorateInfo, 1)));

            cameraInfoJson.put("faceLevel", buildLevelInfo(faceDecorateInfo.getFaceLevel(), getTrackValue(cfg, faceDecorateInfo, 2)));

            cameraInfoJson.put("jawLevel", buildLevelInfo(faceDecorateInfo.getJawLevel(), getTrackValue(cfg, faceDecorateInfo, 3)));

            cameraInfoJson.put("noseLevel", buildLevelInfo(faceDecorateInfo.getNoseLevel(), getTrackValue(cfg, faceDecorateInfo, 4)));

            cameraInfoJson.put("foreHeadLevel", buildLevelInfo(faceDecorateInfo.getForHeadLevel(), getTrackValue(cfg, faceDecorateInfo, 5)));

            cameraInfoJson.put("canthusLevel", buildLevelInfo(faceDecorateInfo.getCanthusLevel(), getTrackValue(cfg, faceDecorateInfo, 6)));

            cameraInfoJson.put("cutfaceLevel", buildLevelInfo(faceDecorateInfo.getCutFaceLevel(), getTrackValue(cfg, faceDecorateInfo, 7)));

            cameraInfoJson.put("cheekboneLevel", buildLevelInfo(faceDecorateInfo.getCheekBoneLevel(), getTrackValue(cfg, faceDecorateInfo, 8)));

            cameraInfoJson.put("jawboneLevel", buildLevelInfo(faceDecorateInfo.getMandibleLevel(), getTrackValue(cfg, faceDecorateInfo, 9)));

            cameraInfoJson.put("enhancenoseLevel", buildLevelInfo(faceDecorateInfo.getSlenderNoseLevel(), getTrackValue(cfg, faceDecorateInfo, 10)));

            cameraInfoJson.put("mouthLevel", buildLevelInfo(faceDecorateInfo.getMouthLevel(), getTrackValue(cfg, faceDecorateInfo, 11)));

            cameraInfoJson.put("smileLevel", buildLevelInfo(faceDecorateInfo.getSmileOnLipsLevel(), getTrackValue(cfg, faceDecorateInfo, 12)));
            // The storage chosen by the capture pipeline setting adds its reshape fields into the
            // same JSON object.
            DecorateStorages.getStorage(CaptureSettings.isUseNewPipeline() ? DataMode.PERSISTENT : DataMode.MEMORY).toReshapeJson(cameraInfoJson);

            // A sharpen value of -1 marks that sharpening is turned off in the server filter
            // config.
            if (SvrDeviceInfo.filterConfig.useSharpen) {
                cameraInfoJson.put("sharpen", SvrDeviceInfo.filterConfig.sharpenValue);
            } else {
                cameraInfoJson.put("sharpen", -1);
            }
        }catch (Exception ex){
            Logger2.e("FeedBackTask","getCameraInfo exception", ex);
            cameraInfoJson = null;
        }

        return cameraInfoJson;
    }

    private JSONObject buildLevelInfo(float rawValue, String trackValue) throws JSONException {
        JSONObject levelJson = new JSONObject();
        // Raw levels are divided by 100, so a level of 50 is sent as 0.5.
        levelJson.put("value", rawValue / 100.0f);
        levelJson.put("trackValue", trackValue);
        return levelJson;
    }

    private String getTrackValue(FilterConfig config, FaceDecorateInfo faceDecorateInfo, int decorationType) {
        AdjustRecordConfig decRecordCfg = AdjustRecordConfig.getInstance();
        // Only the skin level of the current filter config is passed along with the face info and
        // the decoration type.
        return decRecordCfg.getDisplayValue(config.skinLevel, faceDecorateInfo, decorationType);
    }

    private JSONObject getDeviceInfo(){
        JSONObject deviceInfoJson = null;

        try {
            // Top-level fields describe the network, device, ROM and user, while the nested
            // "header" object carries request-header style values.
            deviceInfoJson = new JSONObject();
            deviceInfoJson.put("ac", getNetworkName());
            deviceInfoJson.put("device_type", Build.MANUFACTURER + " " + Build.MODEL);
            deviceInfoJson.put("uuid", DeviceInfo.getDeviceUuid());
            deviceInfoJson.put("openudid", AppLogInfoService.getInstance().getClientId());
            deviceInfoJson.put("rom", Build.VERSION.RELEASE + "  " + Build.VERSION.SDK_INT);
            deviceInfoJson.put("update_version_code", AppInstallUtils.getUpdateVersionCode());
            deviceInfoJson.put("uid", LoginUserUtils.INSTANCE.getUserId());

            String platform = String.valueOf(AppSettings.getInstance().getPlatform());
            String versionCode = String.valueOf(Constants.versionCode);
            String serverDeviceID = AppLogInfoService.getInstance().getServerDeviceId();
            String installId = AppLogInfoService.getInstance().getInstallId();

            JSONObject headObj = new JSONObject();
            headObj.put("lan", AppSettings.getInstance().getAppLanguage());
            headObj.put("loc", AppSettings.getInstance().getLocation());
            headObj.put("pf", platform);
            headObj.put("vr", versionCode);
            headObj.put("sysvr", String.valueOf(Build.VERSION.SDK));
            headObj.put("ch", ChannelUtils.getChannel(activity));
            headObj.put("ssid", "");
            headObj.put("appvr", "5.2.1");
            headObj.put("HDR-TDID", serverDeviceID);
            headObj.put("HDR-TIID", installId);
            // Device time is whole seconds since the epoch, so 1234567 ms becomes "1234"; the same
            // string is stored in the header and fed to SignUtil.sign, so the signature covers
            // exactly the time that is sent.
            String deviceTime = String.valueOf(System.currentTimeMillis() / 1000);
            headObj.put("HDR-Device-Time", deviceTime);
            // The sign inputs are the platform, version code, server device id, install id, an
            // empty string and the device time, in that order.
            headObj.put("HDR-Sign", SignUtil.sign(platform, versionCode, serverDeviceID, installId, "", deviceTime));
            headObj.put("HDR-Sign-Ver", SignUtil.getVersion());
            headObj.put("uid", LoginUserUtils.INSTANCE.getUserId());
            headObj.put("COMPRESSED", "1");

            headObj.put("did", DeviceInfo.getDeviceUuid());
            headObj.put("model", StringUtils.safeValue(Build.MODEL));
            headObj.put("manu", StringUtils.safeValue(Build.MANUFACTURER));
            headObj.put("GPURender", StringUtils.safeValue(GpuInfoHelper.getGpuRenderer()));

            deviceInfoJson.put("header", headObj);
        } catch (JSONException ex){
            Logger2.e("FeedBackTask", "getDeviceInfo exception", ex);
            deviceInfoJson = null;
        }

        return deviceInfoJson;
    }

    private static String getNetworkName(){
        // Network type codes 1 to 4 map to wifi, 2g, 3g and 4g; any other code gives an empty
        // string.
        int netType = ConnectionUtils.getNetworkType(AppSettings.getInstance().getContext());
        switch (netType){
            case 1:
                return "wifi";
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            default:
                return "";
        }
    }

    /**
     * Flags set by parseParams and read by execute; both default to false, so an empty type list
     * requests nothing.
     */
    static class RequestDataInfo{
        boolean deviceInfoRequested = false;
        boolean cameraInfoRequested = false;
    }
}
