/* Stand-in for the splash ad SDK (com.ss.android.ad.splash): the init settings */
package com.ss.android.ad.splash;

public class SplashAdInitServiceBuilder {
    private final CommonParams commonParams;

    SplashAdInitServiceBuilder(CommonParams commonParams) {
        this.commonParams = commonParams;
    }

    public CommonParams getCommonParams() {
        return commonParams;
    }

    public static class Builder {
        private CommonParams commonParams;

        public Builder setCommonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public SplashAdInitServiceBuilder build() {
            return new SplashAdInitServiceBuilder(commonParams);
        }
    }
}
