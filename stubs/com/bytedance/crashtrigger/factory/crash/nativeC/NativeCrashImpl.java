/* Stand-in for the crash trigger's native library wrapper (not available): see the class comment. */
package com.bytedance.crashtrigger.factory.crash.nativeC;

/**
 * Stand-in for the JNI wrapper of the crash trigger's native library "break" (not available):
 * each entry faults the way the native code would, as an Error on the calling thread. "Map" is a
 * statically named JNI method, "Register" one bound by RegisterNatives; M crashes on the calling
 * thread, S on a native thread of its own.
 */
public class NativeCrashImpl {
    public static void NativeCrashMapM() {
        throw new InternalError("SIGSEGV (NativeCrashMapM)");
    }

    public static void NativeCrashMapS() {
        crashOnOwnThread("NativeCrashMapS");
    }

    public static void NativeCrashRegisterM() {
        throw new InternalError("SIGSEGV (NativeCrashRegisterM)");
    }

    public static void NativeCrashRegisterS() {
        crashOnOwnThread("NativeCrashRegisterS");
    }

    private static void crashOnOwnThread(final String name) {
        new Thread(name) {
            @Override
            public void run() {
                throw new InternalError("SIGSEGV (" + name + ")");
            }
        }.start();
    }
}
