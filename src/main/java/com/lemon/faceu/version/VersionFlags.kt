/*
 * Exposes VersionConfig.flagEnabled as two boolean queries, one returning it as is and one
 * negated.
 */
package com.lemon.faceu.version

object VersionFlags {
    /**
     * 判断开关是否打开
     */
    fun isFlagEnabled(): Boolean {
        return VersionConfig.flagEnabled;
    }

    /**
     * 判断开关是否关闭
     */
    fun isFlagDisabled(): Boolean {
        return !VersionConfig.flagEnabled;
    }
}
