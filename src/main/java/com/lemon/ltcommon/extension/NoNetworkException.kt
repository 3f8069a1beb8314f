/*
 * Error signalling that no usable network is present, recording whether only Wi-Fi would count.
 */
package com.lemon.ltcommon.extension

class NoNetworkException(private val wifiOnLy: Boolean) : Exception()
