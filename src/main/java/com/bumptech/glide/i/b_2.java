package com.bumptech.glide.i;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * A simple {@link java.io.InputStream} wrapper that catches the {@link java.io.IOException}s thrown by the wrapped
 * {@link InputStream} while reading or skipping and makes them available via {@link #a()}.
 *
 * <p> Use caution with the class and make sure {@link #a()} is checked in a timely manner after any
 *     operations that might throw an {@link java.io.IOException} otherwise errors may be lost. </p>
 *
 * <p> Calls to {@link #b()} will recycle the instance and clear the stored exception, if an exception needs
 *     to exist longer than that make sure to extract it. </p>
 */
public class b_2 extends InputStream {
    /**
     * Recycled wrappers, shared by all threads and guarded by synchronizing on the queue itself.
     */
    private static final Queue<b_2> a = Util.createQueue(0);

    /**
     * A pooled wrapper is reused and pointed at the new stream; the stored exception was already
     * cleared by b().
     */
    public static b_2 a(InputStream toWrap) {
        b_2 result;
        synchronized (a) {
            result = a.poll();
        }
        if (result == null) {
            result = new b_2();
        }
        result.b(toWrap);
        return result;
    }

    private InputStream b;
    private IOException c;

    b_2() { }

    void b(InputStream is) {
        this.b = is;
    }

    /**
     * available, close, mark and reset pass exceptions straight through; only the read and skip
     * methods capture them.
     */
    @Override
    public int available() throws IOException {
        return b.available();
    }

    @Override
    public void close() throws IOException {
        b.close();
    }

    @Override
    public void mark(int readlimit) {
        b.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return b.markSupported();
    }

    @Override
    public int read() throws IOException {
        // On failure this returns -1, the same as end of stream, so only a() tells a read error
        // apart from a normal end.
        int result = -1;
        try {
            result = b.read();
        } catch (IOException e) {
            c = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int result = -1;
        try {
            result = b.read(buffer);
        } catch (IOException e) {
            c = e;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int result = -1;
        try {
            result = b.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            c = e;
        }
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        b.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // A failed skip reports 0 bytes skipped.
        long result = 0;
        try {
            result = b.skip(byteCount);
        } catch (IOException e) {
            c = e;
        }
        return result;
    }

    /**
     * Returns the {@link IOException} that was thrown by the wrapped {@link InputStream} or
     * null if no exception occured.
     */
    public IOException a() {
        return c;
    }

    /**
     * Clears the stream and the stored exception before pooling, so read a() first; the instance
     * must not be used after this call.
     */
    public void b() {
        c = null;
        b = null;
        synchronized (a) {
            a.offer(this);
        }
    }
}
