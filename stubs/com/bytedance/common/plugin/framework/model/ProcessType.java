/* Stand-in for the plugin framework's process type: which process a plugin runs in. */
package com.bytedance.common.plugin.framework.model;

public enum ProcessType {
    MAIN, WORK, OTHER
}
