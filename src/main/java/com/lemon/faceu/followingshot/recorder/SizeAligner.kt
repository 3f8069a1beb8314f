package com.lemon.faceu.followingshot.recorder

object SizeAligner {
    /**
     * round size to even number, eq 5 -> 4; 6 -> 6
     */
    fun roundDownToEven(i: Int): Int {
        // The mask also clears the sign bit: -2 yields 2147483646.
        return i and 0x7ffffffe
    }

    /**
     * round size to 16x, eq 5 -> 0; 16 -> 16; 33 -> 32
     */
    fun roundDownTo16(i: Int): Int {
        return i and 0x7ffffff0
    }
}
