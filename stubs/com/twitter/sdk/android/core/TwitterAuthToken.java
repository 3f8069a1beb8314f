/* Stand-in for Twitter Kit's OAuth token (Twitter Kit is not served; sign-in through Twitter is
 * not rebuilt). */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
