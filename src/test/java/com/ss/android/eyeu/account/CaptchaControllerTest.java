package com.ss.android.eyeu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.lm.components.localserver.LocalServer;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.account.api.AccountApi;
import com.ss.android.eyeu.account.api.ApiData;
import com.ss.android.eyeu.account.api.ResponseCallback;
import com.ss.android.eyeu.account.captcha.CaptchaDialog;
import com.ss.android.eyeu.account.api.AccountApiTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A login that the account host answers with a captcha error opens the captcha dialog; its refresh
 * asks the host for a new captcha and shows it, and OK hands the typed text to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptchaControllerTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AccountApiTest.accountHost();
    }

    private static void waitUntil(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done[0]);
    }

    @Test
    public void captchaErrorOpensTheDialogWhichRefreshesAndHandsOnTheText() throws Exception {
        ActivityController<FragmentActivity> ac = Robolectric.buildActivity(FragmentActivity.class);
        ac.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        FragmentActivity activity = ac.setup().get();
        final CaptchaController captcha = new CaptchaController(activity);
        final String[] solved = {null};
        final boolean[] shown = {false};

        server.answer("/user/mobile/quick_login/", 200, "application/json",
                "{\"message\":\"error\",\"data\":{\"error_code\":1102,\"captcha\":\"Zmlyc3Q=\"}}");
        new AccountApi(activity).quickLogin("13912345678", "1234", null, new ResponseCallback<ApiData>() {
            @Override
            public void onSuccess(ApiData data) {
            }

            @Override
            public void onError(int code, String msg, Object extra) {
                if (CaptchaController.shouldShowCaptcha(code, extra)) {
                    captcha.showCaptcha("Zmlyc3Q=", "", 24, new CaptchaController.CaptchaCallback() {
                        @Override
                        public void onCaptchaSolved(String str) {
                            solved[0] = str;
                        }
                    });
                    shown[0] = true;
                }
            }
        });
        waitUntil(shown);
        ShadowLooper.idleMainLooper();
        CaptchaDialog dialog = (CaptchaDialog) activity.getSupportFragmentManager().findFragmentByTag("captcha");
        assertNotNull(dialog);

        server.answer("/user/refresh_captcha/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"captcha\":\"c2Vjb25k\"}}");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        for (int i = 0; i < 500 && !"c2Vjb25k".equals(dialog.getCaptcha()); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("c2Vjb25k", dialog.getCaptcha());
        assertTrue(AccountApiTest.lastBody(server, "/user/refresh_captcha/").contains("type=24"));

        ((EditText) alert.findViewById(R.id.captcha_input)).setText("x7kq");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("x7kq", solved[0]);
    }

    @Test
    public void theCaptchaDialogClosesWhenItsScreenIsMadeAnew() {
        ActivityController<FragmentActivity> ac = Robolectric.buildActivity(FragmentActivity.class);
        ac.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        FragmentActivity activity = ac.setup().get();
        new CaptchaController(activity).showCaptcha("Zmlyc3Q=", "", 24, new CaptchaController.CaptchaCallback() {
            @Override
            public void onCaptchaSolved(String str) {
            }
        });
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("captcha"));

        // the screen is turned: the old screen's controller, which the dialog reported to, is gone
        ac.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(ac.get().getSupportFragmentManager().findFragmentByTag("captcha"));
    }
}
