/*
 * Plays a looping background video as a welcome screen, then sends the user to the login screen or
 * the main screen. When no session is logged in at creation, the video plays on the surface view.
 * Once both the surface exists and the player is prepared, a task posted with a 200 ms delay opens
 * AccountPasswordLoginActivity. onResume runs the one-time welcome logic, and for logged-in users
 * on API 23+ it first requests runtime permissions. completeWelcome then clears showWelcome so
 * that later resumes skip it. Login state events from the message bus finish the screen, or pause
 * and resume the video.
 */
package com.ss.android.eyeu;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.chat.config.IMConfigor;
import com.ss.android.eyeu.account.AccountPasswordLoginActivity;
import com.ss.android.eyeu.account.event.LoginStateEvent;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.app.BaseAppSettings;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.EventBusHelper;
import com.ss.baselibrary.permission.PermissionCallback;
import com.ss.baselibrary.permission.PermissionManager;

public class WelcomeActivity extends BaseActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback{

    /**
     * Created only when no session is logged in during onCreate; otherwise it stays null, and the
     * surface callbacks that use it are never registered.
     */
    MediaPlayer mediaPlayer;

    @Bind(R.id.surface_view)
    SurfaceView surfaceView;


    // 是否已经开始播放
    private boolean playbackStarted = false;

    // 表面视图是否生效(表面视图已经准备好，可以用作显示输出的目标,异步,播放时必须已经生效)
    private boolean surfaceReady = false;

    /**
     * Marks the player as ready; together with surfaceReady it decides when startPlayback runs, so
     * whichever of surfaceCreated and onPrepared comes second starts the video.
     */
    private boolean prepared = false;

    // 跳转延时器
    private Runnable loginRedirect = null;

    // 登录页是否已打开
    private boolean loginStarted = false;

    // 权限请求标识，为true表示已经发起过请求
    private boolean permissionRequested = false;

    /**
     * Refreshed on each onResume before super. completeWelcome uses it to decide whether to
     * register with the account store.
     */
    private boolean loggedIn = false;

    // 是否还需执行欢迎页逻辑
    protected boolean showWelcome = true;

    /**
     * Guards registerEventBus so this activity is registered with BaseAppSettings at most once.
     */
    protected boolean eventRegistered = false;

    /**
     * Loaded from BaseAppSettings in onCreate; handleAgreement only acts when it is true.
     */
    protected boolean agreementAccepted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        //注册消息管理者
        EventBusHelper.register(this);

        //注册Butterknife
        ButterKnife.bind(this);

        playbackStarted = false;
        surfaceReady = false;
        prepared = false;

        agreementAccepted = BaseAppSettings.isAgreed(getApplicationContext());
        // 配置IM
        IMConfigor.init();

        //  判断是否登录
        if (!isLoggedIn()) {
            // The surface, player and redirect are set up only when nobody is logged in; a
            // logged-in user gets no video and goes from onResume straight to MainActivity.
            SurfaceHolder holder = surfaceView.getHolder();
            holder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS only matters on old platform versions; newer ones pick the
            // surface type themselves.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            mediaPlayer = MediaPlayer.create(this, R.raw.bg);
            //设置循环播放
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // MediaPlayer.create returns an already prepared player, so onPrepared will not fire.
            prepared = true;

            loginStarted = false;
            // The redirect checks loginStarted, so the login screen opens at most once even if the
            // task runs again; overridePendingTransition(0, 0) turns off the switch animation.
            loginRedirect = new Runnable() {
                @Override
                public void run() {
                    if (!loginStarted) {
                        loginStarted = true;
                        startActivity(new Intent(WelcomeActivity.this, AccountPasswordLoginActivity.class));
                        overridePendingTransition(0, 0);
                    }
                }
            };
        }
    }

    @Override
    protected void onResume() {
        loggedIn = appSession.isLoggedIn();
        super.onResume();
        if (isFinishing()) {
            return;
        }
        if (showWelcome == false) {
            return;
        }

        //已经登录直接进入主页面
        if(isLoggedIn()) {
            // Permissions are requested only on the first pass; if onResume runs again while
            // showWelcome is still true, permissionRequested sends it to the else branch, which
            // calls completeWelcome directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionRequested) {
                //以下权限版本需要读取电话状态
                permissionRequested = true;
                String[] permissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
                PermissionManager.getInstance().requestPermissions(this, permissions, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Both callbacks ask PermissionManager whether READ_PHONE_STATE is
                        // actually held, so the application is told exactly when that permission
                        // is present, whichever callback fires; the welcome completes in either
                        // case.
                        if (PermissionManager.getInstance().hasPermission(WelcomeActivity.this, "android.permission.READ_PHONE_STATE")) {
                            ((EyeUApplication) getApplication()).onPhoneStateGranted();
                        }
                        completeWelcome();
                    }

                    @Override
                    public void onDenied(String permission) {
                        if (PermissionManager.getInstance().hasPermission(WelcomeActivity.this, "android.permission.READ_PHONE_STATE")) {
                            ((EyeUApplication) getApplication()).onPhoneStateGranted();
                        }
                        completeWelcome();
                    }
                });
            } else {
                completeWelcome();
            }
            // When permissions are requested, the callback calls completeWelcome later, which
            // opens MainActivity.
        }else{
            completeWelcome();
        }
    }

    /**
     * Runs the agreement step, then either opens MainActivity and finishes for a logged-in user,
     * or registers this screen with appSession for one who is not. It ends by clearing
     * showWelcome, so later onResume calls return early.
     */
    private void completeWelcome() {
        if (showWelcome) {
            handleAgreement();
            if (loggedIn) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
        if (!loggedIn) {
            appSession.register(this);
        }
        dismissWelcome();
    }

    private void saveAgreementAccepted() {
        agreementAccepted = true;
        BaseAppSettings.setAgreed(getApplicationContext(), agreementAccepted);
    }

    protected void registerEventBus() {
        if (!eventRegistered) {
            BaseAppSettings.getInstance().register(this);
            eventRegistered = true;
        }
    }

    /**
     * Acts only when the agreement was already stored as accepted: it writes true again and
     * registers for BaseAppSettings events; when false, nothing is saved here.
     */
    private void handleAgreement() {
        if (agreementAccepted) {
            saveAgreementAccepted();
            registerEventBus();
        }
    }

    private void dismissWelcome() {
        showWelcome = false;
    }


    protected boolean isLoggedIn() {
        return appSession.isLoggedIn();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Binds the player to the new surface; prepared is already true from onCreate whenever the
        // player exists, so playback starts right away.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
            surfaceReady = true;
            if (prepared) {
                startPlayback();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            prepared = true;
            if (surfaceReady) {
                startPlayback();
            }
        }
    }

    /**
     * playbackStarted makes this run once, so the 200 ms redirect is posted a single time even if
     * both surfaceCreated and onPrepared reach here.
     */
    private void startPlayback() {
        if (!playbackStarted) {
            mediaPlayer.start();
            playbackStarted = true;
            surfaceView.postDelayed(loginRedirect, 200);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player frees its resources once the screen is gone.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        //取消注册消息
        EventBusHelper.unregister(this);
        loginStarted = false;
        // Drops a redirect still waiting in its 200 ms delay, so it cannot open the login screen
        // after destruction.
        surfaceView.removeCallbacks(loginRedirect);
    }

    /**
     * State 1 finishes this screen, state 2 pauses the video and state 3 resumes it; pause and
     * resume only happen once playback has started, and other states are ignored.
     */
    @Subscriber
    public void onLoginFinishEvent(LoginStateEvent loginFinishEvent) {
        switch (loginFinishEvent.state) {
            case 1:
                finish();
                return;
            case 2:
                if (mediaPlayer != null && playbackStarted) {
                    mediaPlayer.pause();
                }
                return;
            case 3:
                if (mediaPlayer != null && playbackStarted) {
                    mediaPlayer.start();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    protected boolean allowSwipeBack() {
        return false;
    }
}
