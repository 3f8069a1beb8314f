package com.ss.android.eyeu.account.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.android.eyeu.account.event.LogoutEvent;
import com.ss.android.messagebus.MessageBus;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The account host's requests (ApiUrls): each posts its form on a background thread and hands the
 * answer to the caller's handler, message 10 with the result on "message": "success", else message
 * 11 with the same result as the ErrorInfo (code, description and captcha of the answer's "data").
 */
public class AccountResponse {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    public AccountResponse(Context context) {
    }

    /** The error part of an answer; each result is one. */
    public abstract static class ErrorInfo {
        public final int type;
        public int error;
        public String errorMsg;
        public String description;
        public String captcha;

        public ErrorInfo(int type) {
            this.type = type;
        }

        public boolean hasCaptcha() {
            return captcha != null && captcha.length() > 0;
        }

        void onSuccess(JSONObject data) {
        }
    }

    public static class LoginResult extends ErrorInfo {
        public ApiData data;

        public LoginResult() {
            super(1);
        }

        @Override
        void onSuccess(JSONObject data) {
            this.data = gson.fromJson(data.toString(), ApiData.class);
        }
    }

    public static class QuickLoginResult extends LoginResult {
    }

    public static class RegisterResult extends ErrorInfo {
        public ApiData userInfo;

        public RegisterResult() {
            super(2);
        }

        @Override
        void onSuccess(JSONObject data) {
            this.userInfo = gson.fromJson(data.toString(), ApiData.class);
        }
    }

    public static class SendCodeResult extends ErrorInfo {
        public SendCodeResult() {
            super(3);
        }
    }

    public static class RefreshCaptchaResult extends ErrorInfo {
        public String newCaptcha;

        public RefreshCaptchaResult() {
            super(4);
        }

        @Override
        void onSuccess(JSONObject data) {
            this.newCaptcha = data.optString("captcha");
        }
    }

    public static class UnbindMobileResult extends ErrorInfo {
        public UnbindMobileResult() {
            super(5);
        }
    }

    public static class ChangePasswordResult extends ErrorInfo {
        public ChangePasswordResult() {
            super(6);
        }
    }

    /** A reset password logs the user in: its answer carries the user data. */
    public static class ResetPasswordResult extends LoginResult {
    }

    public void login(Handler handler, String mobile, String password, String captcha) {
        post(handler, ApiUrls.loginUrl, new LoginResult(),
                "mobile", mobile, "password", password, "captcha", captcha);
    }

    public void quickLogin(Handler handler, String mobile, String code, String captcha) {
        post(handler, ApiUrls.quickLoginUrl, new QuickLoginResult(),
                "mobile", mobile, "code", code, "captcha", captcha);
    }

    public void register(Handler handler, String mobile, String password, String code, String captcha) {
        post(handler, ApiUrls.registerUrl, new RegisterResult(),
                "mobile", mobile, "password", password, "code", code, "captcha", captcha);
    }

    public void sendCode(Handler handler, String mobile, String captcha, int type, int unbindExist) {
        post(handler, ApiUrls.sendCodeUrl, new SendCodeResult(), "mobile", mobile, "captcha", captcha,
                "type", String.valueOf(type), "unbind_exist", String.valueOf(unbindExist));
    }

    public void refreshCaptcha(Handler handler, int type) {
        post(handler, ApiUrls.refreshCaptchaUrl, new RefreshCaptchaResult(), "type", String.valueOf(type));
    }

    public void unbindMobile(Handler handler, String password, String captchaToken, String captcha) {
        post(handler, ApiUrls.unbindMobileUrl, new UnbindMobileResult(),
                "password", password, "captcha_token", captchaToken, "captcha", captcha);
    }

    /** Sets a new password of the logged-in user, confirmed by the code sent to the phone. */
    public void changePassword(Handler handler, String code, String password, String captcha) {
        post(handler, ApiUrls.changePasswordUrl, new ChangePasswordResult(),
                "code", code, "password", password, "captcha", captcha);
    }

    public void resetPassword(Handler handler, String mobile, String code, String password, String captcha) {
        post(handler, ApiUrls.resetPasswordUrl, new ResetPasswordResult(),
                "mobile", mobile, "code", code, "password", password, "captcha", captcha);
    }

    /** Logs the user out on the host; the answer goes out on the message bus as a LogoutEvent. */
    public void logout() {
        post(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                MessageBus.post(new LogoutEvent(msg.what == 10, ((ErrorInfo) msg.obj).description));
            }
        }, ApiUrls.logoutUrl, new ErrorInfo(0) {
        });
    }

    private void post(final Handler handler, final String url, final ErrorInfo result, final String... fields) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder form = new FormBody.Builder();
                for (int i = 0; i + 1 < fields.length; i += 2) {
                    if (fields[i + 1] != null) {
                        form.add(fields[i], fields[i + 1]);
                    }
                }
                int what = 11;
                try {
                    Response response = client.newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        data = new JSONObject();
                    }
                    if ("success".equals(json.optString("message"))) {
                        result.onSuccess(data);
                        what = 10;
                    } else {
                        result.error = data.optInt("error_code");
                        result.description = data.optString("description");
                        result.captcha = data.optString("captcha");
                    }
                } catch (SSLException e) {
                    result.error = 21;
                } catch (Exception e) {
                    result.error = 0;
                }
                handler.obtainMessage(what, result).sendToTarget();
            }
        });
    }
}
