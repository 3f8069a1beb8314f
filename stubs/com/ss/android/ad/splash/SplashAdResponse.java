/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): the answer to an ad request */
package com.ss.android.ad.splash;

import org.json.JSONObject;

public class SplashAdResponse {
    private final boolean successful;
    private final JSONObject data;

    public SplashAdResponse(Builder builder) {
        successful = builder.successful;
        data = builder.data;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public JSONObject getData() {
        return data;
    }

    public static class Builder {
        private boolean successful;
        private JSONObject data;

        public Builder isSuccessFul(boolean successful) {
            this.successful = successful;
            return this;
        }

        public Builder data(JSONObject data) {
            this.data = data;
            return this;
        }
    }
}
