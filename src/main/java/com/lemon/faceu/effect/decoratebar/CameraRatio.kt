package com.lemon.faceu.effect.decoratebar

/** The preview's shape: 3:4 or 1:1. */
enum class CameraRatio {
    THREE_TO_FOUR,
    ONE_TO_ONE
}
