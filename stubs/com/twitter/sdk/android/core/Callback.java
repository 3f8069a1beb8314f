/* Stand-in for Twitter Kit's result callback (Twitter Kit is not served; sign-in through Twitter is
 * not rebuilt). */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
