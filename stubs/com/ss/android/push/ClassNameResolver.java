/* Stand-in for the push SDK's class name resolver (com.ss.android.push, not served): maps the push
 * channel's component classes to the ones that stand in for them, per class loader. */
package com.ss.android.push;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ClassNameResolver {
    protected static final Map<String, String> sClassMappings = new HashMap<>();
    private static Factory factory;
    private static ClassNameResolver installed;

    protected final ClassLoader appClassLoader;

    public interface Factory {
        ClassNameResolver create(ClassLoader classLoader);
    }

    public ClassNameResolver(ClassLoader appClassLoader) {
        this.appClassLoader = appClassLoader;
    }

    public static synchronized void setFactory(Factory f) {
        factory = f;
    }

    /** When the push init failed: the app's class loader resolves through the mappings from now on. */
    public static synchronized void handleInitFailure(Context context) {
        ClassLoader loader = context.getClassLoader();
        installed = factory != null ? factory.create(loader) : new ClassNameResolver(loader);
    }
}
