/*
 * Request body wrapper that reports upload progress. With a listener, it renders the wrapped body
 * into memory and writes it to the sink in 4 KB slices, updating the listener after each slice;
 * without one, it writes the body straight through.
 */
package com.ss.android.chat.transfer;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private RequestBody body;
    private ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (listener != null) {
            // buffer the whole body, then write it in chunks to report progress
            Buffer buffer = new Buffer();
            body.writeTo(buffer);

            long length = buffer.size();
            long read = 0;
            final int bufferSize = 4 * 1024;
            if (length != -1) {
                // Example: for length 10,000, slices start at 0 and 4,096 and read reaches 8,192;
                // the final copy then sends the remaining 1,808 bytes, and progress reports 40,
                // 81, then 100.
                while (read + bufferSize < length) {
                    buffer.copyTo(sink.buffer(), read, bufferSize);
                    sink.flush();

                    read += bufferSize;
                    listener.updateProgress(read, length);
                }
                // A body shorter than one slice, including an empty one, goes out in this single
                // copy.
                buffer.copyTo(sink.buffer(), read, length - read);
                sink.flush();

                listener.updateProgress(length, length);
                buffer.clear();
            }
        } else {
            body.writeTo(sink);
        }
    }

}
