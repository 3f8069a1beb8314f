/* Stand-in for the plugin framework's resource type: whose resources a plugin uses. */
package com.bytedance.common.plugin.framework.model;

public enum ResourceType {
    APP, PLUGIN
}
