package com.lemon.faceu.followingshot.recorder

/**
 * Follow-shot recording speed: speed is how much longer (>1) or shorter (<1) the recorded time
 * plays than it was held, e.g. SLOW keeps a frame every 2 frame lengths.
 */
enum class ImitationRate(val speed: Float) {
    SLOW(2.0f),
    NORMAL(1.0f),
    FAST(0.5f)
}
