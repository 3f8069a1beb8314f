/*
 * Response body wrapper that reports download progress as the body is consumed. source wraps the
 * original source once in a ForwardingSource. That source adds each read's byte count to a running
 * total and passes the total and contentLength to the listener.
 */
package com.ss.android.chat.transfer;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() throws IOException {
        // Cached, so repeated source calls share one buffer and one running total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source){
        return new ForwardingSource(source){
            long totalRead = 0;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks end of stream and adds nothing, so the total stays equal to
                // the bytes actually received.
                totalRead += bytesRead != -1 ? bytesRead : 0;
                if (listener != null){
                    // When the length is unknown (-1), updateProgress returns without reporting
                    // anything.
                    listener.updateProgress(totalRead,responseBody.contentLength());
                }
                return bytesRead;
            }
        };
    }
}
