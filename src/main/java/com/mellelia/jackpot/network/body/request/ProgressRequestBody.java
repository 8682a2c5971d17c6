/*
 * Wraps another OkHttp request body so the number of bytes handed to the network so far can be
 * read while the upload runs. writeTo routes the delegate's output through a counting sink, and
 * getBytesWritten reads that counter from any thread.
 */
package com.mellelia.jackpot.network.body.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Can tracking uploading file size
 */
public class ProgressRequestBody extends RequestBody {

    private RequestBody delegate;
    /**
     * Volatile so a progress query on another thread sees the writer's updates; it is never reset,
     * so a second writeTo adds to the earlier total.
     */
    private volatile long bytesWritten = 0;

    protected final class ProgressSink extends ForwardingSink {
        private ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counted only after the write returns, so bytes whose write threw are left out.
            bytesWritten += byteCount;
        }
    }

    private ProgressSink progressSink;

    public ProgressRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        long size;
        try {
            size = delegate.contentLength();
        } catch (IOException e) {
            size = -1;
        }
        return size;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        progressSink = new ProgressSink(sink);
        BufferedSink progressBufferedSink = Okio.buffer(progressSink);
        delegate.writeTo(progressBufferedSink);
        // Pushes bytes still held in the Okio buffer through ProgressSink; without this they would
        // be neither sent nor counted.
        progressBufferedSink.flush();
    }

    public long getBytesWritten() {
        return bytesWritten;
    }
}
