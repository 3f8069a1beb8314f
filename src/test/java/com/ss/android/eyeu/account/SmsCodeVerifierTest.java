package com.ss.android.eyeu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The code screen's SMS helper: the resend countdown ticks from 59, and the code of a received SMS
 * (not of a sent one) is handed on, once SMS reading is granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsCodeVerifierTest {

    /** The phone's SMS store. */
    public static class SmsStore extends ContentProvider {
        final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "address", "body", "type"});
            for (int i = rows.size() - 1; i >= 0; i--) {
                c.addRow(rows.get(i));
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            rows.add(new Object[]{rows.size() + 1L, v.getAsString("address"), v.getAsString("body"), v.getAsInteger("type")});
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private static void sms(Activity activity, String body, int type) {
        ContentValues v = new ContentValues();
        v.put("address", "10690000");
        v.put("body", body);
        v.put("type", type);
        activity.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void countsDownAndPicksTheCodeOfAReceivedSms() throws InterruptedException {
        Robolectric.buildContentProvider(SmsStore.class).create("sms");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        final List<Integer> ticks = new ArrayList<>();
        final String[] code = {null};
        SmsCodeVerifier verifier = new SmsCodeVerifier(activity, new SmsCodeVerifier.CodeListener() {
            @Override
            public void onTick(int remaining) {
                ticks.add(remaining);
            }

            @Override
            public void onCodeReceived(String c) {
                code[0] = c;
            }
        });
        verifier.startListening();
        // the countdown runs on a timer thread of its own
        for (int i = 0; i < 500 && ticks.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(59, (int) ticks.get(0));

        sms(activity, "4321 是你的今日头条验证码", 2);
        assertNull(code[0]);
        sms(activity, "1234 是你的今日头条验证码", 1);
        assertEquals("1234", code[0]);
        verifier.stopListening();
    }
}
