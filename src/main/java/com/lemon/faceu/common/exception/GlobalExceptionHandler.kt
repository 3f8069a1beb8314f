package com.lemon.faceu.common.exception

// Runs block first, then hands the exception on to the previous default handler.
fun setGlobalExceptionHandler(block: (Thread, Throwable) -> Unit) {
    // Every call locks the same object, so reading and replacing the handler happen as one step. A
    // later call therefore wraps the earlier one.
    synchronized(Thread::class.java) {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread, e: Throwable) {
                block.invoke(t, e)
                defaultHandler.uncaughtException(t, e)
            }
        })
    }
}
