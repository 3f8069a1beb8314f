/* Stand-in for the maya service SDK's lookup (my.maya.android.sdk.service_seek.ServiceLocator).
 * The implementation of a service interface is named in the shipped registry file
 * META-INF/services/<interface FQN> (one class name a line, java.util.ServiceLoader format; each
 * module adds the lines of its own @ServiceImpl classes). The first class that loads and implements
 * the interface is made once (a Kotlin object's INSTANCE, else its no-argument constructor) and
 * kept; null when none is registered. */
package my.maya.android.sdk.service_seek;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceLocator {

    private static final String PREFIX = "META-INF/services/";
    private static final Object NONE = new Object();
    private static final Map<Class<?>, Object> CACHE = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static <T> T getService(Class<T> service) {
        Object impl = CACHE.get(service);
        if (impl == null) {
            synchronized (CACHE) {
                impl = CACHE.get(service);
                if (impl == null) {
                    impl = load(service);
                    CACHE.put(service, impl == null ? NONE : impl);
                }
            }
        }
        return impl == NONE ? null : service.cast(impl);
    }

    public static <T> T get(Class<T> service) {
        return getService(service);
    }

    private static Object load(Class<?> service) {
        ClassLoader cl = ServiceLocator.class.getClassLoader();
        try {
            Enumeration<URL> files = cl.getResources(PREFIX + service.getName());
            while (files.hasMoreElements()) {
                URL url = files.nextElement();
                BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = r.readLine()) != null) {
                        int hash = line.indexOf('#');
                        String name = (hash >= 0 ? line.substring(0, hash) : line).trim();
                        if (name.isEmpty()) {
                            continue;
                        }
                        Object impl = create(cl, name, service);
                        if (impl != null) {
                            return impl;
                        }
                    }
                } finally {
                    r.close();
                }
            }
        } catch (IOException e) {
            System.err.println("ServiceLocator: registry of " + service.getName() + ": " + e);
        }
        return null;
    }

    private static Object create(ClassLoader cl, String name, Class<?> service) {
        try {
            Class<?> c = Class.forName(name, true, cl);
            if (!service.isAssignableFrom(c)) {
                return null;
            }
            try {
                Field f = c.getDeclaredField("INSTANCE");
                if (Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f.get(null);
                }
            } catch (NoSuchFieldException ignored) {
                // not a Kotlin object
            }
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            System.err.println("ServiceLocator: can't make " + name + ": " + e);
            return null;
        }
    }
}
