package com.ss.android.eyeu.im;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.f;
import com.bytedance.common.newmedia.wschannel.ConnectionState;
import com.bytedance.common.newmedia.wschannel.e;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.plugin.PluginConfig;
import com.ss.android.eyeu.plugin.PluginInstaller;
import com.ss.android.eyeu.wschannel.FrontierConfig;
import com.ss.android.eyeu.common.api.ApiFactory;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.a_2;
import com.ss.baselibrary.retrofitMode.api.LoginApi;
import com.ss.baselibrary.retrofitMode.mode.Profile;

public class ImManager implements com.ss.android.chat.sdk.im.c {

    private static ImManager instance = null;
    private boolean connecting = false;
    private int retryCount = 0;
    private UserAccountStore account = null;

    private ImManager() {
        account = (UserAccountStore) UserAccountStore.getInstance();
        a_2.a(this);
        com.ss.android.chat.sdk.d.b.a(ImMonitor.getInstance());
    }

    public static ImManager getInstance() {
        if (instance == null) {
            synchronized (ImManager.class) {
                if (instance == null) {
                    instance = new ImManager();
                }
            }
        }
        return instance;
    }

    public void start() {
        com.ss.android.chat.sdk.im.d.a().c();
    }

    //=======================================IM SDK callbacks=========================================
    @Override
    public long a() {
        return Long.valueOf(AppLog.getServerDeviceId());
    }

    @Override
    public long b() {
        return account.getUserId();
    }

    @Override
    public String c() {
        return account.getSessionKey();
    }

    @Override
    public void d() {

    }

    @Override
    public void a(int code) {

    }

    @Override
    public void b(int code) {
        switch (code) {
            case 1:
                notifyLogin();
                break;
            case 3:
                f.a(EyeUApplication.getInstance(), "联系人不存在，发送消息失败");
                break;
            case 7:
                if (b() > 0) {
                    Logger.d("-->+-", "device not bind");
                    a_2.c(new ImEvent(7));
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void e() {
        if (NetworkUtils.isNetworkAvailable(EyeUApplication.getInstance()) && !e.b()) {
            if (com.bytedance.common.plugin.framework.a_2.a("com.bytedance.common.plugin.wschannel") == null) {
                try {
                    PluginConfig.a();
                    PluginInstaller.install(EyeUApplication.getInstance(), true);
                } catch (Throwable e) {
                }
            } else {
                com.bytedance.common.newmedia.wschannel.c.a().unRegisterWsApp(EyeUApplication.getInstance());
                FrontierConfig.getInstance(EyeUApplication.getInstance()).start();
            }
        }
    }

    public void connect() {
        if (b() >= 0) {
            if (!e.b()) {
                if (com.bytedance.common.plugin.framework.a_2.a("com.bytedance.common.plugin.wschannel") == null) {
                    try {
                        PluginConfig.a();
                        PluginInstaller.install(EyeUApplication.getInstance(), true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    FrontierConfig.getInstance(EyeUApplication.getInstance()).start();
                }
            } else {
                com.ss.android.chat.sdk.im.d.a().h();
            }
        }
    }

    /**
     * frontier connection state change event
     *
     * @param event
     */
    @Subscriber
    public void onWsConnectionEvent(com.bytedance.common.newmedia.wschannel.a.a event) {
        if (event.a == ConnectionState.CONNECTED) {
            com.ss.android.chat.sdk.im.d.a().a(event.a);
        }
    }

    public void sendMessage(com.ss.android.chat.sdk.im.a msg) {
        com.ss.android.chat.sdk.im.d.a().a(msg);
    }

    public void resendMessage(com.ss.android.chat.sdk.im.a msg) {
        com.ss.android.chat.sdk.im.d.a().b(msg);
    }

    public void updateSession(String key, boolean object) {
        com.ss.android.chat.sdk.im.d.a().a(key, object);
    }

    public void updateSession(String key, int object) {
        com.ss.android.chat.sdk.im.d.a().a(key, object);
    }

    public void loadMessages(String key, long util, long afterJudge, int beforeJudge) {
        com.ss.android.chat.sdk.im.d.a().a(key, util, afterJudge, beforeJudge);
    }

    public void sync() {
        com.ss.android.chat.sdk.im.d.a().i();
    }

    public void openSession(String key) {
        com.ss.android.chat.sdk.im.d.a().a(key);
    }

    public void addListener(String key, com.ss.android.chat.sdk.im.e listener) {
        com.ss.android.chat.sdk.im.d.a().a(key, listener);
    }

    public void removeListener(String key, com.ss.android.chat.sdk.im.e listener) {
        com.ss.android.chat.sdk.im.d.a().b(key, listener);
    }

    private void notifyLogin() {
        try {
            if (connecting || retryCount >= 1) {
                return;
            }
            connecting = true;
            LoginApi loginApi = ApiFactory.create(LoginApi.class);
            if (loginApi != null) {
                loginApi.loginNotify(account.getLoginInfo()).enqueue(new com.ss.baselibrary.network.retrofit.a<Profile>() {
                    @Override
                    public void a(Profile profile) {
                        super.a(profile);

                        if (profile != null) {
                            account.saveProfile(profile);
                            retryCount++;
                        }
                        connecting = false;
                    }
                });
            }
        } catch (Throwable e) {
            connecting = false;
        }
    }


}
