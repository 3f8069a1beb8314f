/*
 * Holds one global path predicate, and addFilter overwrites any earlier filter instead of
 * combining them.
 */
package com.lemon.faceu.gallery

object FileFilterHolder {
    val pathPrefix = ""
    var pathFilter: ((path: String) -> Boolean)? = null

    fun addFilter(filter: (path: String) -> Boolean) {
        pathFilter = filter
    }
}
