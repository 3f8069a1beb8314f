/*
 * Keeps three face-decoration levels in memory only. Writing any level through its setter also
 * turns that feature's enabled flag on, and isDefaultLevels is true only when all three levels are
 * zero.
 */
package com.lemon.faceu.filter.facedecorate

internal class MemoryDecorateConfig : BeautyParams() {
    private var whiteFilterValue = 0
    private var nasolabialValue = 0
    private var whiteTeethValue = 0

    override var whiteningLevel: Int
        get() = whiteFilterValue
        set(level) {
            whiteFilterValue = level
            whiteningEnabled = true
        }

    override var wrinkleLevel: Int
        get() = nasolabialValue
        set(level) {
            nasolabialValue = level
            wrinkleEnabled = true
        }

    override var whiteteethLevel: Int
        get() = whiteTeethValue
        set(level) {
            whiteTeethValue = level
            whiteteethEnabled = true
        }

    override fun isDefaultLevels(): Boolean {
        return whiteningLevel == 0 && wrinkleLevel == 0 && whiteteethLevel == 0
    }

    override fun reset() {
        whiteningLevel = 0
        wrinkleLevel = 0
        whiteteethLevel = 0
        // The flags are cleared after the levels because each level setter above switches its flag
        // back on.
        whiteningEnabled = false
        whiteteethEnabled = false
        wrinkleEnabled = false
    }
}
