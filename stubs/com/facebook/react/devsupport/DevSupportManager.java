/* Stand-in for React Native's DevSupportManager (see ReactApplication): only the developer-support
 * switch that the host was built with; no dev server or menu. */
package com.facebook.react.devsupport;

public class DevSupportManager {

    private final boolean enabled;

    public DevSupportManager(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getDevSupportEnabled() {
        return enabled;
    }
}
