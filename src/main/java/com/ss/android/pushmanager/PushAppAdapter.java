package com.ss.android.pushmanager;

import android.content.Context;
import android.content.Intent;

import com.ss.android.pushmanager.message.MessageInfo;

import java.util.Map;

/**
 * app与push相关的统一接口
 *
 */

public interface PushAppAdapter {

    /**
     * 处理push消息. 具体处理过程可参考 {@link d#handleMessage(Context, MessageInfo)}
     */
    void handleMessage(Context context, MessageInfo messageInfo);

    /**
     * 同步push设置. 具体处理过程可参考
     * {@link d#syncPushSettings()}
     */
    void syncPushSettings();

    /**
     * 更新与Push相关的设置项, 具体处理过程可参考
     * {@link d#updateServiceSettings(android.content.Context, int, java.util.Map)}
     */
    void updateServiceSettings(Context context, int pushServiceVersion, Map<String, Integer> params);

    /**
     * 保存通知开关
     */
    void setNotifyEnabled(Context context, int pushServiceVersion, boolean enableNotify);

    /**
     * 设置应用的基础信息, 具体处理过程可参考
     * {@link d#setAppInfo(AppInfo)}
     */
    void setAppInfo(AppInfo appInfo);

    /**
     * 具体处理过程可参考
     * {@link d#onStart(Context)}
     */
    void onStart(Context context);

    /**
     * 保存是否允许联网的设置, 具体处理过程可参考
     * {@link d#setAllowNetwork(Context, boolean)}
     */
    void setAllowNetwork(Context context, boolean allow);

    /**
     * 从Intent中提取push消息数据, 具体处理过程可参考
     * {@link d#extractMessageData(Intent)}
     */
    String extractMessageData(Intent intent);

    /**
     * 注册push推送, 具体处理过程可参考
     * {@link d#registerPush2(Context, int)}
     */
    void registerPush2(Context context, int channel);

    /**
     * 反注册push推送, 具体处理过程可参考
     * {@link d#unregisterPush2(Context, int)}
     */
    void unregisterPush2(Context context, int channel);

    /**
     * 绑定push通道的别名, 具体处理过程可参考
     * {@link d#setAlias2(Context, String, int)}
     */
    void setAlias2(Context context, String alias, int channel);

    /**
     * Implemented in d by saving the value in the background under "shut_push_on_stop_service". A
     * null context makes it a no-op.
     */
    void setShutPushOnStopService(Context context, int value);

    /**
     * In d an empty URL or a null context is ignored, so an earlier saved value stays in place.
     */
    void setUninstallQuestionUrl(Context context, String uninstallQuestionUrl);

    /**
     * Saved in the background under "allow_push_job_service". Callers return before the write
     * finishes.
     */
    void setAllowPushJobService(Context context, boolean allowPushJobService);
}
