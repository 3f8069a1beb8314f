package com.lm.components.network.ttnet.depend

import com.lm.components.network.ttnet.HeaderBase
import com.lm.components.network.ttnet.depend.applog.UmengReporter
import com.lm.components.network.ttnet.depend.event.EventReporter
import com.lm.components.network.ttnet.depend.treadpool.ThreadPoolService

/**
 * Each property must be assigned before its first read, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
object ServiceLocator {
    lateinit var monitorService: EventReporter
    lateinit var threadPoolService: ThreadPoolService
    lateinit var headerBase: HeaderBase
    lateinit var appLogDepend: UmengReporter
}
