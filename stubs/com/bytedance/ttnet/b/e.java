/* Stand-in for the TTNet SDK (not served; obfuscated name kept as the code calls it): the request context (retry indexes). */
package com.bytedance.ttnet.b;

public class e {
    public int aGI;
    public int aGH;
}
