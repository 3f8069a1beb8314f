package com.lemon.faceu.effect.panel.core

/**
 * An effect id that the panel's effect list does not hold.
 */
class NoSuchEffectException(val effectId: Long) : Exception("no such effect: $effectId")
