/* Stand-in for the TTNet base library's HttpExecutor (not served): the same background pool as
 * DefaultHttpExecutor. */
package com.bytedance.frameworks.baselib.network.http.retrofit;

public class HttpExecutor extends DefaultHttpExecutor {
}
