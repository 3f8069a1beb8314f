/*
 * Application class that sets up the app's native libraries, images, chat, crash collection and
 * React Native host. The constructor hands fixed values to the base class and runs
 * AppStartup.init. Nearly all of onCreate runs only in the main process: it loads native
 * libraries, starts image and media-selector helpers, and registers a state callback that can
 * start native crash logging. It then clears the contact cache, wires up the chat SDK and its user
 * provider, and gives AppLog the stored user id. The React Native host is built lazily on first
 * request. onFinished starts the websocket channel, and starts the frontier connection only in the
 * main process.
 */
package com.ss.android.eyeu.common.main;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.article.common.nativecrash.NativeCrashInit;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.newmedia.wschannel.WsChannelManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.horcrux.svg.SvgPackage;
import com.ss.android.chat.sdk.ImConfig;
import com.ss.android.chat.ChatSdk;
import com.ss.android.chat.ui.ChatUserProvider;
import com.ss.android.chat.ui.ChatUserRegistry;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.FriendManager;
import com.ss.android.eyeu.common.app.BaseApplication2;
import com.ss.android.eyeu.common.app.BaseAppSettings;
import com.ss.android.eyeu.common.app.Hooks;
import com.ss.android.eyeu.common.task.AppStartup;
import com.ss.android.eyeu.im.ImManager;
import com.ss.android.eyeu.wschannel.FrontierConfig;
import com.ss.android.eyeu.contacts.ContactUtils;
import com.ss.android.eyeu.notification.NotificationHelper;
import com.ss.android.eyeu.stories.component.CookieManagerPackage;
import com.ss.android.eyeu.stories.component.chatinput.ChatInputPackage;
import com.ss.android.eyeu.stories.component.circularReveal.CircularRevealPackage;
import com.ss.android.eyeu.stories.component.event.EventPackage;
import com.ss.android.eyeu.stories.component.keyframes.KeyFramePackage;
import com.ss.android.eyeu.stories.component.login.LoginPackage;
import com.ss.android.eyeu.stories.component.network.NetworkPackage;
import com.ss.android.eyeu.stories.component.record.RecordPackage;
import com.ss.android.eyeu.stories.component.scrollcontrol.ScrollControlPackage;
import com.ss.android.eyeu.stories.component.ttplayer.TTPlayerPackage;
import com.ss.android.eyeu.stories.component.umeng.UmengEventPackage;
import com.ss.android.mediaselector.SelectorHelper;
import com.ss.baselibrary.image.FrescoHelper;
import com.ss.baselibrary.retrofitMode.mode.contact.EyeuFriends;

import java.util.Arrays;
import java.util.List;

import me.wellavia.RCTIJKPlayer.f;
import org.pgsqlite.SQLitePluginPackage;

public class EyeUApplication extends BaseApplication2 implements ReactApplication{

    /**
     * Null until the first getReactNativeHost call, then reused for the life of the application.
     */
    private ReactNativeHost reactNativeHost;
    public EyeUApplication(){
        super("eyeu", "", "eyeu_android", 1138);
        // Runs while the application object is constructed, before onCreate and before any other
        // setup in this class.
        AppStartup.init();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //: on ui thread
        if (ToolUtils.isMainProcess(this)) {
            // The libraries load in the order listed; a missing one makes loadLibrary throw
            // UnsatisfiedLinkError, which is not caught here and aborts onCreate.
            System.loadLibrary("yuv");
            System.loadLibrary("ffmpeg");
            System.loadLibrary("ffmpeg-invoker");
            System.loadLibrary("SDL2");
            System.loadLibrary("main");
            System.loadLibrary("face_align");
            System.loadLibrary("face-sticker");
            FrescoHelper.initialize(this);
            SelectorHelper.init(this);
            // The callback starts native crash logging only when a server device id is known and
            // the reported value is 2; any error from NativeCrashInit is swallowed inside the
            // callback.
            BaseAppSettings.setStateCallback(new Hooks.IntCallback(){
                @Override
                public void onResult(int newValue) {
                    if (!StringUtils.isEmpty(AppLog.getServerDeviceId())){
                        if (newValue == 2){
                            try{
                                NativeCrashInit.init(BaseApplication2.getInstance().getApplicationContext(), "ss_native_crash_logs", "ss_native_crash-", ToolUtils.getCurProcessName(BaseApplication2.getInstance().getApplicationContext()));
                            }catch(Throwable e){
                            }
                        }
                    }
                }
            });

            ContactUtils.clearCache();
            initLogHosts();
            // Gives AppLog the stored user id, which is 0 when nobody is logged in because
            // clearLogin writes 0.
            AppLog.setUserId(((UserAccountStore) UserAccountStore.getInstance()).getUserId());
        }
    }

    @Override
    protected UserAccountStore createAppLogHook() {
        return new AccountManager(this);
    }

    public static EyeUApplication getInstance() {
        // Casts the base class's static instance, so it relies on that instance being this
        // application.
        return (EyeUApplication) instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** With READ_PHONE_STATE granted, the device id can now be read. */
    public void onPhoneStateGranted() {
        loadDeviceId();
    }

    @Override
    public String getUuid() {
        // The uuid reported to the base class is AppLog's client id.
        return AppLog.getClientId();
    }

    /**
     * Builds the React Native host on the first call; later calls leave the existing host in
     * place.
     */
    private void initCookies() {
        if (reactNativeHost == null) {
            reactNativeHost = new ReactNativeHost(this) {
                @Override
                public boolean getUseDeveloperSupport() {
                    // Developer support is off, so the host runs without React Native's developer
                    // tooling.
                    return false;
                }

                @Override
                public List<ReactPackage> getPackages() {
                    // A new list with new package objects is built on each call; each package adds
                    // native modules or views for the JavaScript side.
                    return Arrays.<ReactPackage>asList(
                            new MainReactPackage(),
                            new CookieManagerPackage(),
                            new f(),
                            new SQLitePluginPackage(),
                            new RecordPackage(),
                            new LoginPackage(),
                            new ScrollControlPackage(),
                            new ChatInputPackage(),
                            new SvgPackage(),
                            new NetworkPackage(), new KeyFramePackage(),
                            new EventPackage(), new TTPlayerPackage(), new UmengEventPackage(),
                            new CircularRevealPackage()
                    );
                }
            };
        }
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        // Builds the host lazily, so the first caller pays the construction cost.
        initCookies();
        return reactNativeHost;
    }

    @Override
    public void onFinished() throws Throwable {
        // A failure is printed and then rethrown, so the caller still sees it.
        try {
            WsChannelManager.init();
            if (ToolUtils.isMainProcess(this)) {
                FrontierConfig
                        .getInstance(this)
                        .start();
            }
        } catch (Throwable err){
            err.printStackTrace();
            throw err;
        }
    }

    private void initLogHosts(){
        // Sets up chat. The chat SDK's IM manager is initialised with logging on and with the
        // app's own ImManager. Then the user provider and the notification helper are registered,
        // and ChatSdk.init runs last.
        ImConfig imConfig = new ImConfig();
        imConfig.setLogEnabled(true);
        com.ss.android.chat.sdk.im.ImManager.getInstance()
                .init(this,
                        ImManager.getInstance(),
                        imConfig);
        ChatUserRegistry.setProvider(new ChatUserProvider() {
            @Override
            public String getAvatarUrl() {
                UserAccountStore accountStore = (UserAccountStore) createAppLogHook();
                String url = accountStore.getUserIcon();
                // With no stored icon, the avatar falls back to a res-scheme URI whose path is the
                // resource id of the app icon.
                if (TextUtils.isEmpty(url)){
                    url = new Uri.Builder()
                            .scheme("res")
                            .path(String.valueOf(R.drawable.icon))
                            .build()
                            .toString();
                }
                return url;
            }

            @Override
            public String getNickname() {
                return createAppLogHook().getUserName();
            }

            @Override
            public EyeuFriends findFriend(String uid) {
                return FriendManager.getInstance().getFriend(uid);
            }

            @Override
            public int getUserId() {
                return R.drawable.contact_icon;
            }
        });
        NotificationHelper.getInstance().init(this);
        ChatSdk.init(this);
    }
}
