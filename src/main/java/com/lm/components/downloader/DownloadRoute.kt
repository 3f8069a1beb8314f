/*
 * Value naming where a download went, as URL, route info and proxy info, printed as "url:...;route
 * info:...;proxy info:...".
 */
package com.lm.components.downloader

class DownloadRoute(private val url: String, private val routeInfo: String, private val proxyInfo: String) {
    override fun toString(): String {
        return "url:$url;route info:$routeInfo;proxy info:$proxyInfo"
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is DownloadRoute && url == other.url && routeInfo == other.routeInfo &&
                proxyInfo == other.proxyInfo
    }

    /**
     * Combines the three field hashes with multiplier 31, so equal routes under equals get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + routeInfo.hashCode()
        result = 31 * result + proxyInfo.hashCode()
        return result
    }
}
