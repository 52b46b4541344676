package com.bumptech.glide.i;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * A simple {@link java.io.InputStream} wrapper that catches the {@link java.io.IOException}s thrown by the wrapped
 * {@link InputStream} while reading or skipping and makes them available via {@link #getException()}.
 *
 * <p> Use caution with the class and make sure {@link #getException()} is checked in a timely manner after any
 *     operations that might throw an {@link java.io.IOException} otherwise errors may be lost. </p>
 *
 * <p> Calls to {@link #release()} will recycle the instance and clear the stored exception, if an exception needs
 *     to exist longer than that make sure to extract it. </p>
 */
public class ExceptionCatchingInputStream extends InputStream {
    /**
     * Recycled wrappers, shared by all threads and guarded by synchronizing on the queue itself.
     */
    private static final Queue<ExceptionCatchingInputStream> QUEUE = Util.createQueue(0);

    /**
     * A pooled wrapper is reused and pointed at the new stream; the stored exception was already
     * cleared by release().
     */
    public static ExceptionCatchingInputStream obtain(InputStream toWrap) {
        ExceptionCatchingInputStream result;
        synchronized (QUEUE) {
            result = QUEUE.poll();
        }
        if (result == null) {
            result = new ExceptionCatchingInputStream();
        }
        result.setInputStream(toWrap);
        return result;
    }

    private InputStream wrapped;
    private IOException exception;

    ExceptionCatchingInputStream() { }

    void setInputStream(InputStream is) {
        this.wrapped = is;
    }

    /**
     * available, close, mark and reset pass exceptions straight through; only the read and skip
     * methods capture them.
     */
    @Override
    public int available() throws IOException {
        return wrapped.available();
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    @Override
    public void mark(int readlimit) {
        wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public int read() throws IOException {
        // On failure this returns -1, the same as end of stream, so only getException() tells a read
        // error apart from a normal end.
        int result = -1;
        try {
            result = wrapped.read();
        } catch (IOException e) {
            exception = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int result = -1;
        try {
            result = wrapped.read(buffer);
        } catch (IOException e) {
            exception = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int result = -1;
        try {
            result = wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            exception = e;
        }
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // A failed skip reports 0 bytes skipped.
        long result = 0;
        try {
            result = wrapped.skip(byteCount);
        } catch (IOException e) {
            exception = e;
        }
        return result;
    }

    /**
     * Returns the {@link IOException} that was thrown by the wrapped {@link InputStream} or
     * null if no exception occured.
     */
    public IOException getException() {
        return exception;
    }

    /**
     * Clears the stream and the stored exception before pooling, so read getException() first; the
     * instance must not be used after this call.
     */
    public void release() {
        exception = null;
        wrapped = null;
        synchronized (QUEUE) {
            QUEUE.offer(this);
        }
    }
}
