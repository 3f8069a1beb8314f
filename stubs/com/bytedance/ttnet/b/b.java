/* Stand-in for the TTNet SDK (not served; obfuscated name kept as the code calls it): HttpRequestInfo, the TTNet request info. */
package com.bytedance.ttnet.b;

import com.bytedance.frameworks.baselib.network.http.BaseHttpRequestInfo;

public class b extends BaseHttpRequestInfo {
}
