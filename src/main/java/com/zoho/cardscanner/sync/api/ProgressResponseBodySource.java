/*
 * Counts the bytes as the wrapped source is read, and passes the running total, the body's length
 * and an end-of-stream flag to the listener.
 */
package com.zoho.cardscanner.sync.api;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

/** Reports the bytes read so far to the body's progress listener. */
public final class ProgressResponseBodySource extends ForwardingSource {

    final ProgressResponseBody body;
    private long totalBytesRead;

    ProgressResponseBodySource(Source delegate, ProgressResponseBody body) {
        super(delegate);
        this.body = body;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // A return of -1 marks the end of the stream and adds nothing. Example: reads of 8192,
        // 1808 and then -1 report totals of 8192, 10000 and 10000, with done true only on the
        // last.
        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
        if (body.responseBody != null) {
            body.progressListener.onProgress(totalBytesRead, body.responseBody.contentLength(), bytesRead == -1);
        }
        return bytesRead;
    }
}
