/* Stand-in for the TTNet base library's connection-class manager (obfuscated name kept): wo() the
 * sampler of the TTNet requests (com.bytedance.ttnet.e.f adds each one's bytes and time), wp() their
 * bandwidth in kbps, the bytes received over the time taken (-1 before any request). a_2.wm() is the
 * sampler of the CDN image fetches. */
package com.bytedance.frameworks.baselib.network.connectionclass;

public final class c {

    private static final c INSTANCE = new c();

    private long bytes;
    private long nanos;

    c() {
    }

    public static c wo() {
        return INSTANCE;
    }

    /** One request: the bytes it received and the nanoseconds it took. */
    public synchronized void add(long byteCount, long elapsedNanos) {
        bytes += byteCount;
        nanos += elapsedNanos;
    }

    public synchronized double wp() {
        // kilobits per second: bytes * 8 / 1000 over nanos / 1e9
        return nanos <= 0 ? -1 : bytes * 8e6 / nanos;
    }
}
