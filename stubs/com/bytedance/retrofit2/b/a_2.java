/* Stand-in for the maker's TTNet retrofit (not served; obfuscated name kept as the code calls it): an interceptor (Interceptor) and its chain (a_3: Ag() the request, j() proceed). */
package com.bytedance.retrofit2.b;

import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.w;

public interface a_2 {

    w<?> intercept(a_3 chain) throws Exception;

    interface a_3 {
        Request Ag();

        w<?> j(Request request) throws Exception;
    }
}
