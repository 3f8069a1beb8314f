/* Stand-in for the desugar runtime's ThrowableExtension (obfuscated `a_2`): a(e) prints the
 * stack trace. */
package com.google.a.a.a.a.a;

public class a_2 {
    public static void a(Throwable e) {
        e.printStackTrace();
    }
}
