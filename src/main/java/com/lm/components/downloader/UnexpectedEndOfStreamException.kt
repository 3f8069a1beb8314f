/*
 * Failure whose message records bytes read and bytes expected; for example, 100 and 500 give
 * "unexpected end of stream(100,500)".
 */
package com.lm.components.downloader

class UnexpectedEndOfStreamException(route: DownloadRoute,
                                     private val bytesRead: Long,
                                     private val bytesExpected: Long
) : DownloadException(route,
        "unexpected end of stream($bytesRead,$bytesExpected)")
