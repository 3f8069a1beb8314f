/*
 * Builds a logging config that keeps every constructor default of ALogConfig.
 */
package com.lemon.faceu.alog

/**
 * des: 创建默认配置
 */
class ALogConfigProvider {

    fun createDefaultConfig(): ALogConfig {
        return ALogConfig()
    }

}
