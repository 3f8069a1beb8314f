package com.lemon.faceu.business.bizshutter

import com.airbnb.lottie.LottieComposition

/** Gets the Lottie composition that ShutterResourceLoader loaded for a raw animation. */
interface CompositionCallback {

    fun onCompositionLoaded(composition: LottieComposition)
}
