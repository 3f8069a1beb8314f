package com.ss.android.eyeu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.lm.components.localserver.LocalServer;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.account.api.AccountApiTest;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Logging in as a user does from the older app's login page, against the local stand-in server:
 * with a code (the number, "log in with a code", the code the server sent) or with the password,
 * then the main screen, logged in. A wrong code is refused with the server's message and leaves the
 * user logged out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
public class AccountLoginTest {

    private LocalServer server;

    /** The host has no native library folder for Fresco's loader, which EyeUApplication starts. */
    @BeforeClass
    public static void nativeLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        server = AccountApiTest.accountHost();
        server.answer("/user/mobile/send_code/v2/", 200, "application/json", "{\"message\":\"success\",\"data\":{}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_SMS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        store().clearLogin();
    }

    static UserAccountStore store() {
        return (UserAccountStore) UserAccountStore.getInstance();
    }

    /** Runs the main looper while the request threads answer, until done says so. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000 && !done.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    /** The login page as the welcome screen opens it; the number typed, then the code page it opens. */
    private AccountCodesCheckActivity codePage(String phone) {
        AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountPasswordLoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile_num)).setText(phone);
        login.findViewById(R.id.tv_code_login).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(AccountCodesCheckActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AccountCodesCheckActivity.class, next).setup().get();
    }

    private static void type(AccountCodesCheckActivity page, String code) {
        int[] boxes = {R.id.ed_code_1, R.id.ed_code_2, R.id.ed_code_3, R.id.ed_code_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) page.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    @Test
    public void logsInWithTheCodeTheServerSent() throws Exception {
        assertFalse(store().isLoggedIn());
        server.answer("/user/mobile/quick_login/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"session_key\":\"s-7\",\"user_info_source\":\"mobile\",\"password_status\":0}}");
        server.answer("/eyeu/account/login_notify/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"user_id\":77,\"token\":\"t-77\",\"name\":\"Ann\","
                        + "\"account\":\"ann77\",\"image_url\":\"http://127.0.0.1/ann.png\"}}");
        final int before = server.requests().size();
        final AccountCodesCheckActivity page = codePage("13912345678");
        await(() -> AccountApiTest.lastBody(server, "/user/mobile/send_code/v2/") != null
                && server.requests().size() > before);
        assertTrue(AccountApiTest.lastBody(server, "/user/mobile/send_code/v2/").contains("mobile=13912345678"));

        type(page, "4711");
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertTrue(AccountApiTest.lastBody(server, "/user/mobile/quick_login/").contains("code=4711"));
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(store().isLoggedIn());
        assertEquals(77, store().getUserId());
        assertEquals("s-7", store().getSessionKey());
        assertEquals("Ann", store().getUserName());
    }

    @Test
    public void logsInWithThePassword() throws Exception {
        server.answer("/user/mobile/login/v2/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"session_key\":\"s-8\",\"user_info_source\":\"mobile\",\"password_status\":1}}");
        server.answer("/eyeu/account/login_notify/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"user_id\":78,\"token\":\"t-78\",\"name\":\"Bea\"}}");
        final AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountPasswordLoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile_num)).setText("13912345678");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.btn_confirm).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(AccountApiTest.lastBody(server, "/user/mobile/login/v2/").contains("mobile=13912345678"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(store().isLoggedIn());
        assertEquals(78, store().getUserId());
        assertTrue(store().hasSetPassword());
    }

    @Test
    public void aFailedLoginNoticeAfterThePasswordLeavesThePageWithAMessage() throws Exception {
        server.answer("/user/mobile/login/v2/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"session_key\":\"s-9\",\"user_info_source\":\"mobile\",\"password_status\":1}}");
        server.answer("/eyeu/account/login_notify/", 200, "application/json", "{\"message\":\"error\",\"data\":{}}");
        final AccountPasswordLoginActivity login = Robolectric.buildActivity(AccountPasswordLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountPasswordLoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile_num)).setText("13912345678");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.btn_confirm).performClick();
        assertLeftWithAMessage(login);
    }

    @Test
    public void aFailedLoginNoticeAfterTheCodeLeavesThePageWithAMessage() throws Exception {
        server.answer("/user/mobile/quick_login/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"session_key\":\"s-6\",\"user_info_source\":\"mobile\",\"password_status\":0}}");
        server.answer("/eyeu/account/login_notify/", 200, "application/json", "{\"message\":\"error\",\"data\":{}}");
        AccountCodesCheckActivity page = codePage("13912345678");
        type(page, "4711");
        assertLeftWithAMessage(page);
    }

    /** The login's progress closes, a message shows, no screen opens and the user stays logged out. */
    private static void assertLeftWithAMessage(android.app.Activity page) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        WindowManager wm = (WindowManager) page.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        TextView toast = windows.get(windows.size() - 1).findViewById(R.id.text);
        assertEquals(page.getString(R.string.error_unknown), toast.getText().toString());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(store().isLoggedIn());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
        server.answer("/user/mobile/quick_login/", 200, "application/json",
                "{\"message\":\"error\",\"data\":{\"error_code\":1202,\"description\":\"wrong code\"}}");
        final AccountCodesCheckActivity page = codePage("13912345678");
        ShadowToast.reset();
        type(page, "0000");
        await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(store().isLoggedIn());
        assertTrue(AccountApiTest.lastBody(server, "/user/mobile/quick_login/").contains("code=0000"));
    }
}
