/* Stand-in for the maker's TTNet retrofit (not served; obfuscated name kept as the code calls it): an HTTP header (name, value),
 * the same holder as retrofit2.client.Header. */
package com.bytedance.retrofit2.a;

import retrofit2.client.Header;

public final class b extends Header {

    public b(String name, String value) {
        super(name, value);
    }
}
