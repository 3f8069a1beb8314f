package com.lemon.faceu.contants

/**
 * All four names hold the same Constants value.
 */
object VolatileCacheNames {
    val volatileCacheA: String = Constants.VOLATILE_CACHE
    val volatileCacheB: String = Constants.VOLATILE_CACHE
    val volatileCacheC: String = Constants.VOLATILE_CACHE
    private val volatileCacheD: String = Constants.VOLATILE_CACHE
}
