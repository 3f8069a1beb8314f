/*
 * Failure recording the platform SDK level a decoder requires and the level the device runs, used
 * to refuse decoding on older platforms.
 */
package com.lemon.faceu.common.media;

public class UnsupportedSystemSdk extends NoAbilityDecodeException {
    private int requiredSdk;
    private int currentSdk;

    public UnsupportedSystemSdk(String filePath, int requiredSdk, int currentSdk) {
        super(filePath);
        this.requiredSdk = requiredSdk;
        this.currentSdk = currentSdk;
    }
}
