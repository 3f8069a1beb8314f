/*
 * Holds four cache-directory names, each set from Constants.volatileCacheDir when the object
 * loads.
 */
package com.lemon.faceu.contants

object VolatileCacheNames {
    val volatileCacheA: String = Constants.volatileCacheDir
    val volatileCacheB: String = Constants.volatileCacheDir
    val volatileCacheC: String = Constants.volatileCacheDir
    private val volatileCacheD: String = Constants.volatileCacheDir
}
