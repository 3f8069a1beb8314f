/*
 * Lets only true values pass; any non-Boolean item makes the cast in test throw
 * ClassCastException.
 */
package com.lemon.faceu.effect.panel.core.downloader

import io.reactivex.functions.Predicate

object ElementTruthFilter : Predicate<Any> {

    override fun test(it: Any): Boolean {
        return isTrue(it as Boolean)
    }

    fun isTrue(it: Boolean): Boolean {
        return it
    }
}
