package com.ss.android.eyeu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.lm.components.localserver.LocalServer;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.account.AccountLoginTest;
import com.ss.android.eyeu.account.api.AccountApiTest;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.common.main.UserAccountStore;
import com.ss.baselibrary.retrofitMode.mode.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Changing the nickname from the profile page: SettingNicknameActivity hands the new name back, the
 * profile page sends it to the local stand-in server and, once the server took it, the account store
 * keeps it. A name the server refuses shows its message and the stored name stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
public class SettingNicknameTest {

    private LocalServer server;
    private SettingProfileActivity profilePage;

    @BeforeClass
    public static void nativeLoaderInTestMode() {
        SoLoader.setInTestMode();
    }

    @Before
    public void setUp() throws Exception {
        server = AccountApiTest.accountHost();
        server.answer("/eyeu/account/get_profile/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"user_id\":42,\"name\":\"Ann\",\"account\":\"ann42\"}}");
        Profile me = new Profile();
        me.user_id = 42;
        me.token = "t-42";
        me.name = "Ann";
        store().saveProfile(me);
        final int asked = profileRequests();
        profilePage = Robolectric.buildActivity(SettingProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingProfileActivity.class)).setup().get();
        // the page asks the server for the profile and stores its answer: that comes before the rename
        AccountLoginTest.await(() -> profileRequests() > asked);
        AccountApiTest.awaitCallsAnswered();
    }

    @After
    public void tearDown() {
        store().clearLogin();
    }

    private int profileRequests() {
        int count = 0;
        for (LocalServer.Recorded request : server.requests()) {
            if (request.path.equals("/eyeu/account/get_profile/")) {
                count++;
            }
        }
        return count;
    }

    private static UserAccountStore store() {
        return (UserAccountStore) UserAccountStore.getInstance();
    }

    /** Taps the name row, types the name in the editor that opens and saves it. */
    private void rename(String name) {
        profilePage.findViewById(R.id.content_profile_name).performClick();
        Intent editorIntent = shadowOf(profilePage).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(SettingNicknameActivity.class, editorIntent).setup().get();
        assertEquals("Ann", ((EditText) editor.findViewById(R.id.setting_edit)).getText().toString());
        ((EditText) editor.findViewById(R.id.setting_edit)).setText(name);
        editor.findViewById(R.id.setting_save).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(profilePage).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void theNewNicknameIsSentAndStored() throws Exception {
        server.answer("/eyeu/account/set_profile/", 200, "application/json", "{\"message\":\"success\"}");
        rename("Bea");
        AccountLoginTest.await(() -> "Bea".equals(store().getUserName()));
        assertTrue(AccountApiTest.lastBody(server, "/eyeu/account/set_profile/").contains("Bea"));
        assertEquals("Bea", ((TextView) profilePage.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void aRefusedNicknameShowsTheServersMessageAndIsNotStored() throws Exception {
        server.answer("/eyeu/account/set_profile/", 200, "application/json",
                "{\"message\":\"error\",\"errcode\":4,\"toast\":\"name taken\"}");
        ShadowToast.reset();
        rename("Bob");
        AccountLoginTest.await(() -> "name taken".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AccountApiTest.lastBody(server, "/eyeu/account/set_profile/").contains("Bob"));
        assertEquals("Ann", store().getUserName());
    }

    @Test
    public void aLongNicknamePastedAtOnceShowsHowManyCharactersAreLeft() {
        Activity editor = Robolectric.buildActivity(SettingNicknameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingNicknameActivity.class)
                        .putExtra("content_text", "Ann")).setup().get();
        ((EditText) editor.findViewById(R.id.setting_edit)).setText("Annabelle Marguerite Lefevre");
        TextView left = editor.findViewById(R.id.setting_max_num);
        assertEquals(android.view.View.VISIBLE, left.getVisibility());
        assertEquals("2", left.getText().toString());
    }
}
