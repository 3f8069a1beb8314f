/* Stand-in for Twitter Kit's result (Twitter Kit is not served; sign-in through Twitter is not
 * rebuilt): the value a call gave. */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
