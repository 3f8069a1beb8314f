/*
 * Links the app's account and its socket connection to the chat SDK's own ImManager singleton.
 * This singleton answers the SDK's MessageRecord callbacks with the device id, user id and session
 * key. It reacts to SDK status codes and starts or restarts the socket connection, installing the
 * socket plugin first when it is not yet loaded. Most public methods simply pass through to the
 * SDK manager. The one piece of state here is a pair of flags that limits the login notify request
 * to one in flight and to one successful profile save.
 */
package com.ss.android.eyeu.im;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.ToastUtils;
import com.bytedance.common.newmedia.wschannel.ConnectionState;
import com.bytedance.common.newmedia.wschannel.WsChannelClient;
import com.bytedance.common.newmedia.wschannel.WsChannelManager;
import com.bytedance.common.newmedia.wschannel.event.ConnectionEvent;
import com.ss.android.chat.sdk.debug.LogRouter;
import com.ss.android.chat.sdk.im.ChatMessage;
import com.ss.android.chat.sdk.im.MessageRecord;
import com.ss.android.chat.sdk.im.MsgListener;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.plugin.PluginConfig;
import com.ss.android.eyeu.plugin.PluginInstaller;
import com.ss.android.eyeu.wschannel.FrontierConfig;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.MessageBus;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.LoginApi;
import com.ss.baselibrary.retrofitMode.mode.Profile;
import com.ss.baselibrary.retrofitMode.mode.ResponseData;

import retrofit2.Call;
import retrofit2.SsResponse;

public class ImManager implements MessageRecord {

    private static ImManager instance = null;
    private boolean connecting = false;
    private int retryCount = 0;
    private UserAccountStore account = null;

    /**
     * Registering on the message bus is what lets onWsConnectionEvent receive connection events.
     * It also routes SDK log events to ImMonitor.
     */
    private ImManager() {
        account = (UserAccountStore) UserAccountStore.getInstance();
        MessageBus.register(this);
        LogRouter.setListener(ImMonitor.getInstance());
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

    public void connectIm() {
        com.ss.android.chat.sdk.im.ImManager.getInstance().onAccountInfoChanged();
    }

    //=======================================IM SDK callbacks=========================================
    @Override
    public long getMessageId() {
        // Converts the server device id from a string to a number. A value that is not a number
        // makes Long.valueOf throw NumberFormatException.
        return Long.valueOf(AppLog.getServerDeviceId());
    }

    @Override
    public long getClientId() {
        return account.getUserId();
    }

    @Override
    public String getPayloadText() {
        return account.getSessionKey();
    }

    @Override
    public void onSend() {

    }

    @Override
    public void setRetries(int code) {

    }

    @Override
    public void setStatus(int code) {
        // Code 1 triggers a login notify request, and code 3 shows a toast saying the contact does
        // not exist. Code 7 posts ImEvent(7) only when a user id greater than zero is present. Any
        // other code is ignored.
        switch (code) {
            case 1:
                notifyLogin();
                break;
            case 3:
                ToastUtils.showToast(EyeUApplication.getInstance(), "联系人不存在，发送消息失败");
                break;
            case 7:
                if (getClientId() > 0) {
                    Logger.d("-->+-", "device not bind");
                    MessageBus.post(new ImEvent(7));
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onReceive() {
        // Acts only when the network is up but the socket is not connected. If the socket plugin
        // cannot be found, it registers and installs it on the calling thread, and any failure is
        // swallowed. Otherwise it unregisters the app from the socket manager before starting the
        // frontier connection again.
        if (NetworkUtils.isNetworkAvailable(EyeUApplication.getInstance()) && !WsChannelClient.isConnected()) {
            if (com.bytedance.common.plugin.framework.a_2.a("com.bytedance.common.plugin.wschannel") == null) {
                try {
                    PluginConfig.registerPlugins();
                    PluginInstaller.install(EyeUApplication.getInstance(), true);
                } catch (Throwable e) {
                }
            } else {
                WsChannelManager.getInstance().unRegisterWsApp(EyeUApplication.getInstance());
                FrontierConfig.getInstance(EyeUApplication.getInstance()).start();
            }
        }
    }

    public void ensureConnected() {
        // A user id of zero also passes this check. When the socket is already connected, the SDK
        // is only told that account info changed. When it is not, the plugin is installed or the
        // frontier connection is started, as in onReceive, but without unregistering first.
        if (getClientId() >= 0) {
            if (!WsChannelClient.isConnected()) {
                if (com.bytedance.common.plugin.framework.a_2.a("com.bytedance.common.plugin.wschannel") == null) {
                    try {
                        PluginConfig.registerPlugins();
                        PluginInstaller.install(EyeUApplication.getInstance(), true);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    FrontierConfig.getInstance(EyeUApplication.getInstance()).start();
                }
            } else {
                com.ss.android.chat.sdk.im.ImManager.getInstance().onAccountInfoChanged();
            }
        }
    }

    /**
     * frontier connection state change event
     *
     * @param event
     */
    @Subscriber
    public void onWsConnectionEvent(ConnectionEvent event) {
        // Only the CONNECTED state is passed on to the SDK, and every other connection state is
        // dropped.
        if (event.connectionState == ConnectionState.CONNECTED) {
            com.ss.android.chat.sdk.im.ImManager.getInstance().onConnectionState(event.connectionState);
        }
    }

    /**
     * This and the methods below each make a single call on the SDK's ImManager singleton, passing
     * the arguments through unchanged.
     */
    public void updateMessage(ChatMessage msg) {
        com.ss.android.chat.sdk.im.ImManager.getInstance().updateMsg(msg);
    }

    public void resendMessage(ChatMessage msg) {
        com.ss.android.chat.sdk.im.ImManager.getInstance().sendMsg(msg);
    }

    public void setConversationHidden(String key, boolean hide) {
        com.ss.android.chat.sdk.im.ImManager.getInstance().setMsgFlag(key, hide);
    }

    public void loadMessages(String key, int count) {
        com.ss.android.chat.sdk.im.ImManager.getInstance().loadMsgList(key, count);
    }

    public void loadMessagesBefore(String key, long from, long to, int count) {
        com.ss.android.chat.sdk.im.ImManager.getInstance().loadMsgRange(key, from, to, count);
    }

    public void sync() {
        com.ss.android.chat.sdk.im.ImManager.getInstance().clearGroupCache();
    }

    public void markConversationRead(String key) {
        com.ss.android.chat.sdk.im.ImManager.getInstance().loadConversation(key);
    }

    public void addCallback(String key, MsgListener listener) {
        com.ss.android.chat.sdk.im.ImManager.getInstance().addListener(key, listener);
    }

    public void removeCallback(String key, MsgListener listener) {
        com.ss.android.chat.sdk.im.ImManager.getInstance().removeListener(key, listener);
    }

    /**
     * There are two guards. connecting stops a second request while one is in flight, and
     * retryCount stops all further requests once a profile has been saved. For example, a first
     * status 1 sends the request, and a second status 1 before the reply returns at once. If the
     * reply carries a non-null profile, retryCount becomes 1, and every later call returns for as
     * long as this singleton lives.
     */
    private void notifyLogin() {
        try {
            if (connecting || retryCount >= 1) {
                return;
            }
            connecting = true;
            LoginApi loginApi = ApiFactory.create(LoginApi.class);
            if (loginApi != null) {
                // The account's user info source is sent to the login notify endpoint. Nothing
                // happens if ApiFactory returns no API object.
                loginApi.loginNotify(account.getUserInfoSource()).enqueue(new ResponseCallback<Profile>() {
                    @Override
                    public void onSuccess(Profile profile) {
                        super.onSuccess(profile);

                        if (profile != null) {
                            account.saveProfile(profile);
                            // Only a non-null profile counts toward retryCount. An empty success
                            // therefore leaves future requests allowed.
                            retryCount++;
                        }
                        connecting = false;
                    }

                    @Override
                    public void onResponse(Call<ResponseData<Profile>> call, SsResponse<ResponseData<Profile>> response) {
                        super.onResponse(call, response);
                        // Each callback clears connecting, so a failed or empty reply never leaves
                        // the guard stuck.
                        connecting = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseData<Profile>> call, Throwable t) {
                        super.onFailure(call, t);
                        connecting = false;
                    }
                });
            }
        } catch (Throwable e) {
            // An exception while building or queueing the request also clears the flag, so the
            // next status 1 can try again.
            connecting = false;
        }
    }


}
