/*
 * Singleton strings readable and writable from anywhere; both start empty.
 */
package com.lemon.faceu.decorate.report

/**
 * 记录来源名称和来源ID，clear() 后清空
 */
object ReportSource {
    var sourceName = ""
    var sourceId = ""

    fun clear() {
        sourceId = ""
        sourceName = ""
    }
}
