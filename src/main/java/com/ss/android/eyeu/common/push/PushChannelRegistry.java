/*
 * When this class is initialized, it registers replacement class names for two channel components
 * in the inherited mapping table. It also installs a factory so the resolver base class creates
 * PushChannelRegistry instances. Both take effect only once this class has been loaded.
 */
package com.ss.android.eyeu.common.push;

import com.ss.android.push.ClassNameResolver;

public class PushChannelRegistry extends ClassNameResolver {

    static {
        sClassMappings.put("com.bytedance.common.wschannel.server.WsChannelReceiver",
            "com.ss.android.push.DefaultReceiver");
        sClassMappings.put("com.bytedance.common.wschannel.server.WsChannelService",
            "com.ss.android.push.DefaultService");

        setFactory(new Factory() {
            @Override
            public ClassNameResolver create(ClassLoader classLoader) {
                return new PushChannelRegistry(classLoader);
            }
        });
    }

    /**
     * Creates a resolver for the given class loader.
     *
     * @param appClassLoader appClassLoader
     */
    public PushChannelRegistry(ClassLoader appClassLoader) {
        super(appClassLoader);
    }
}
