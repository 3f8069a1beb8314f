package com.lemon.faceu.analytics

/** The build information that analytics reports with each session. */
class AnalyticsParams {
    var version: String? = null
    var type: String? = null
    var value: String? = null
    var name: String? = null
    var source: String? = null
}
