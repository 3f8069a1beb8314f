/*
 * Installs the provider the compatibility manager uses to fetch and apply device compatibility
 * config. The provider supplies the context and the update URL, and sends requests through the
 * app's network manager with the main looper. Updates are gated on a stored flag and reporting on
 * ReportUtils. When an update finishes, a ConfigUpdateEvent is broadcast, and applyConfig copies
 * record and camera settings into CameraOrientationUtils.
 */
package com.lemon.faceu.core.bootstrap.net;

import android.content.Context;
import android.os.Looper;

import com.lemon.faceu.common.events.ConfigUpdateEvent;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.compatibility.CameraConfig2;
import com.lemon.faceu.compatibility.CompatibilityManager;
import com.lemon.faceu.compatibility.CompatibilityProvider;
import com.lemon.faceu.compatibility.RecordConfig;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lm.camerabase.utils.CameraOrientationUtils;
import com.lm.components.networks.NetworkManager;
import com.lm.components.networks.http.HttpScene;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.ReportUtils;

import java.util.Map;

import org.json.JSONObject;

public class ConfigModule extends ModuleBase {
    @Override
    protected void onInit(final Context context) {
        CompatibilityManager.getInstance().setProvider(new CompatibilityProvider() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String getUpdatePath() {
                return UrlHostManagerV2.updateCompatibeConfigUrl;
            }

            @Override
            protected void requestServer(String url, Map<String, Object> params, final ResponseCallback callback) {
                HttpScene httpScene = new HttpScene(url, params, Looper.getMainLooper());
                // A null callback is allowed: both listener methods check for it and, when it is
                // null, drop the result.
                NetworkManager.getInstance().sendRequest(httpScene, new HttpScene.SceneListener() {

                    @Override
                    public void onSuccess2(HttpScene scene, JSONObject resultJson) {
                        if (callback != null) {
                            callback.onSuccess(resultJson);
                        }
                    }

                    @Override
                    public void onFailure2(HttpScene scene, JSONObject resultJson) {
                        if (callback != null) {
                            callback.onFailure(resultJson);
                        }
                    }
                });
            }

            @Override
            public String getServerDeviceInfo() {
                return KVSysConfigStorage.getInstance().getString(1);
            }

            @Override
            public boolean isUpdateEnabled() {
                // Updates run only when the stored "sys_gray_cam2" value is exactly 1. A missing
                // key reads as 0, so updates are off by default.
                return KVSysConfigStorage.getInstance().getInt("sys_gray_cam2", 0) == 1;
            }

            @Override
            public boolean isReportEnabled() {
                return ReportUtils.canReport();
            }

            @Override
            public void onUpdateResult(boolean success) {
                // The success flag is not passed on. The same event is posted whether the update
                // worked or failed, so subscribers have to read the config again themselves.
                ConfigUpdateEvent updateEvent = new ConfigUpdateEvent();
                EventBus.getInstance().post(updateEvent);
            }

            @Override
            public void applyConfig(RecordConfig rc, CameraConfig2 cc) {
                // Four settings come from the record config and two, directionCw and twelveDegree,
                // come from the camera config. Both rc and cc are read, so callers must pass
                // non-null configs.
                CameraOrientationUtils.setMultipleOf16(rc.useMultipleOf16);
                CameraOrientationUtils.setXiaomiCompat(rc.useXiaomiCompat);
                CameraOrientationUtils.setComposeWithSameSize(rc.composeWithSameSize);
                CameraOrientationUtils.setDirectionCw(cc.directionCw);
                CameraOrientationUtils.setTwelveDegree(cc.twelveDegree);
                CameraOrientationUtils.setSystemTime(rc.useSystemTime);
            }
        });
    }
}
