/*
 * Holds four process-wide service slots exposed as JVM statics for Java callers. Each slot must be
 * assigned before it is first read, or the read throws UninitializedPropertyAccessException.
 */
package com.lm.components.network.ttnet.depend

import com.lm.components.network.ttnet.HeaderBase
import com.lm.components.network.ttnet.depend.applog.UmengReporter
import com.lm.components.network.ttnet.depend.event.EventReporter
import com.lm.components.network.ttnet.depend.treadpool.ThreadPoolCallback

object ServiceLocator {
    @JvmStatic lateinit var monitorService: EventReporter
    @JvmStatic lateinit var threadPoolService: ThreadPoolCallback
    @JvmStatic lateinit var headerBase: HeaderBase
    @JvmStatic lateinit var appLogDepend: UmengReporter
}
