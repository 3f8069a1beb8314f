/* Stand-in for the maker's utility SDK NamedThreadFactory (com.bytedance.article.common.utility.thread):
 * threads named "<name>-<n>", daemon or not. */
package com.bytedance.article.common.utility.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final boolean daemon;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
        t.setDaemon(daemon);
        return t;
    }
}
