/*
 * Matches a string when it contains any stored pattern as a substring, and returns false when the
 * pattern list is empty.
 */
package com.lm.components.network.ttnet.depend.matcher

class ContainsMatcher : Matcher2 {

    private var patterns = mutableListOf<String>()

    override fun matches(element: String): Boolean {
        patterns.iterator().forEach {
            if (element.contains(it)) {
                return true
            }
        }
        return false
    }
}
