package com.lemon.media.recorder

/**
 * 录音失败, cause 为录音线程抛出的异常.
 */
class AudioRecorderException(cause: Throwable) : Exception(cause)
