/* Stand-in for the maker's utility SDK Reflect (com.bytedance.common.utility.reflect): calls a
 * static method of a class named at run time, with Java reflection. */
package com.bytedance.common.utility.reflect;

import java.lang.reflect.Method;

public final class Reflect {

    private final Class<?> type;

    private Reflect(Class<?> type) {
        this.type = type;
    }

    public static Reflect on(String className) throws ClassNotFoundException {
        return new Reflect(Class.forName(className));
    }

    public Object call(String name, Class<?>[] parameterTypes, Object... args) throws Exception {
        Method method = type.getMethod(name, parameterTypes);
        method.setAccessible(true);
        return method.invoke(null, args);
    }
}
