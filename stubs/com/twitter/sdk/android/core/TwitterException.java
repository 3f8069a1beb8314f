/* Stand-in for Twitter Kit's error (Twitter Kit is not served; sign-in through Twitter is not
 * rebuilt). */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
