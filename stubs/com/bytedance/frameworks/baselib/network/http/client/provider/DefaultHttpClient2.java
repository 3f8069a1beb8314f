/* Stand-in for the TTNet base library's DefaultHttpClient2 (not served): the same OkHttp-backed
 * client as DefaultClient. */
package com.bytedance.frameworks.baselib.network.http.client.provider;

import com.bytedance.frameworks.baselib.network.http.client.impl.DefaultClient;

public class DefaultHttpClient2 extends DefaultClient {
}
