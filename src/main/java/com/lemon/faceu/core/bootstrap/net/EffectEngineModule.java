/*
 * Sets up the effect engine. Two stored config values choose its instance mode and priority, and
 * the remaining work runs as an IO task. That task initialises the single shared wrapper when the
 * engine runs as one instance, unpacks engine asset data when it has not been unpacked yet, marks
 * the engine occupied and installs a message handler. The handler posts each engine message to
 * ThreadHelper, which reports error messages as an event and logs every message along with the
 * current sticker id.
 */
package com.lemon.faceu.core.bootstrap.net;

import android.content.Context;

import com.lemon.faceu.EffectEngineHelper;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.thread.TaskType;
import com.lm.components.utils.AssetUtils;

import java.util.HashMap;
import java.util.Map;

public class EffectEngineModule extends ModuleBase {
    @Override
    protected void onInit(Context context) {
        // A stored value of 0 selects the exclusive single instance, and the default of 1 leaves
        // it off. Priority, on the next line, is on only when its stored value is 1; its default
        // is 0.
        boolean systemExclusiveInstance = KVSysConfigStorage.getInstance().getInt("sys_code_multi_effect_engine", 1) == 0;
        boolean enginePriority = KVSysConfigStorage.getInstance().getInt("sys_code_use_effect_engine_context", 0) == 1;

        EffectEngineHelper.init(systemExclusiveInstance, enginePriority);

        // Everything below runs as an IO-type task named "initEngine", so onInit returns before
        // the wrapper is set up or the assets are unpacked. Code that uses the engine right after
        // init cannot assume either step is done.
        ThreadHelper.postTask(new Runnable() {
            @Override
            public void run() {
                if (EffectEngineHelper.isSingleInstance()) {
                    EffectEngineHelper.initWrapper(AppSettings.getInstance().getPiresShareDir(), EffectEngineHelper.getSingleWrapper());
                }

                // The flag is set to 1 only after all three archives are unpacked, so an
                // interrupted run unpacks all three again on the next start. Once the flag is
                // stored, this code skips unpacking.
                if (KVSysConfigStorage.getInstance().getInt("sys_is_unzip_engine_data_v2", 0) == 0) {
                    AssetUtils.unzipAsset("pires", AppSettings.getInstance().getPiresDir());
                    AssetUtils.unzipAsset("exposure", AppSettings.getInstance().getExposureDir());
                    AssetUtils.unzipAsset("blurzoom_android", AppSettings.getInstance().getBlurZoomDir());
                    KVSysConfigStorage.getInstance().setInt("sys_is_unzip_engine_data_v2", 1);
                }

                EffectEngineHelper.setOccupied(true);
                EffectEngineWrapper.setMessageHandler(new EffectEngineWrapper.MessageHandler() {
                    @Override
                    public boolean onMessage(final long msgId, final long error_code, final long engine_type, final String path) {
                        // Handling is posted as "report msg", so onMessage returns false at once
                        // instead of reporting inside the engine's call.
                        ThreadHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                if (msgId == EffectEngineWrapper.EFFECT_ERROR_MSG) {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("error_code", String.valueOf(error_code));
                                    params.put("engine_type", String.valueOf(engine_type));
                                    params.put("path", path);
                                    // The sticker id is time A under the new pipeline and time B
                                    // otherwise. The log line below makes the same choice again
                                    // when it runs.
                                    params.put("sticker_id", CaptureSettings.isUseNewPipeline() ?
                                            CaptureSettings.getTimeA() + "" : CaptureSettings.getTimeB() + "");
                                    ReportManager.getInstance().reportEvent("effect_error_msg", params, new StatsPltf[]{StatsPltf.TOUTIAO});
                                }
                                 Logger2.d("ModuleInit","msg id is " + msgId + " error_code is " + error_code + " engine_type is "
                                         + engine_type + " path is " + path + " effect id is " +
                                         (CaptureSettings.isUseNewPipeline() ? CaptureSettings.getTimeA() + "" : CaptureSettings.getTimeB() + ""));
                            }
                        },"report msg");
                        // The handler returns false for every message, including errors.
                        return false;
                    }
                });

                // This is logged after the handler is installed, even on runs where nothing was
                // unpacked.
                Logger2.i("ModuleInit", "unzip engine data success");
            }
        }, "initEngine", TaskType.IO);
    }
}
