/* Stand-in for Twitter Kit's session (Twitter Kit is not served; sign-in through Twitter is not
 * rebuilt): the signed-in user's token. */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
