/*
 * Holds the account, user and content endpoint URLs as constants. Each one is computed once when
 * the class loads, by passing a path to one of the inherited builders accountUrl, apiUrl or
 * userUrl. The builder chosen for a path decides which base it is resolved against, so moving a
 * path to another builder changes its full URL.
 */
package com.ss.android.eyeu.account.api;

import com.ss.baselibrary.BaseUrls;

public class ApiUrls extends BaseUrls {
    /**
     * The bind, login, register and send-code paths end in "/v2/". The other account paths have no
     * version segment.
     */
    public static final String bindMobileUrl = accountUrl("/user/mobile/bind_mobile/v2/");
    public static final String categoryCountUrl = apiUrl("/2/essay/zone/category/count/");
    public static final String changeMobileUrl = accountUrl("/user/mobile/change_mobile/");
    public static final String changePasswordUrl = accountUrl("/user/mobile/change_password/");
    public static final String checkNameUrl = apiUrl("/2/user/check_name/");
    public static final String collectUrl = apiUrl("/user/contacts/collect/");
    public static final String feedCountUrl = apiUrl("/2/essay/zone/feed/count/");
    public static final String gatewayAuthUrl = apiUrl("/user/contacts/gateway_auth/");
    public static final String getMobileUrl = apiUrl("/user/contacts/get_mobile/");
    public static final String loginUrl = accountUrl("/user/mobile/login/v2/");
    public static final String logoutUrl = userUrl("/2/user/logout/");
    public static final String pointUrl = userUrl("/2/user/point/");
    public static final String quickLoginUrl = accountUrl("/user/mobile/quick_login/");
    public static final String refreshCaptchaUrl = accountUrl("/user/refresh_captcha/");
    public static final String registerUrl = accountUrl("/user/mobile/register/v2/");
    public static final String reportUserUrl = apiUrl("/feedback/1/report_user/");
    public static final String resetPasswordUrl = accountUrl("/user/mobile/reset_password/");
    public static final String sendCodeUrl = accountUrl("/user/mobile/send_code/v2/");
    public static final String ugcPostUrl = apiUrl("/2/essay/zone/ugc/post/");
    public static final String unbindMobileUrl = accountUrl("/user/mobile/unbind_mobile/");
}
