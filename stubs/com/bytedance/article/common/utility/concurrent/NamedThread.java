/* Stand-in for the maker's utility SDK NamedThread (com.bytedance.article.common.utility
 * .concurrent): a thread with a name, whose subclass gives run(). */
package com.bytedance.article.common.utility.concurrent;

public class NamedThread extends Thread {

    public NamedThread(String name) {
        super(name);
    }
}
