package com.lemon.faceu.performance

/** What the performance monitors need from the app: a context, a report channel and a thread. */
abstract class PerformanceHost {

    abstract val context: android.content.Context

    abstract fun reportEvent(eventName: String, argument: HashMap<String, Any>)

    abstract fun post(task: Runnable, taskName: String)
}
