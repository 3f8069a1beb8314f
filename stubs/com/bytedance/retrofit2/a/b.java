/* Stand-in for the TTNet SDK's ByteDance retrofit (not served; obfuscated name kept as the code calls it): an HTTP header (name, value). */
package com.bytedance.retrofit2.a;

public final class b {

    private final String name;
    private final String value;

    public b(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
