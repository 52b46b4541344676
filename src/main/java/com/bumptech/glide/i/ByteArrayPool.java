package com.bumptech.glide.i;

import android.util.Log;

import com.bumptech.glide.util.Util;

import java.util.Queue;

/**
 * A pool of temporary 64kb byte arrays.
 */
public final class ByteArrayPool{
    /**
     * Single shared instance; the constructor is private, so all callers share one queue.
     */
    private static final ByteArrayPool b = new ByteArrayPool();
    private final Queue<byte[]> a = Util.createQueue(0);

    public static ByteArrayPool a() {
        return b;
    }

    private ByteArrayPool() { }

    /**
     * The caller should hand the array back through a(byte[]) when done, or the next call
     * allocates a fresh one.
     */
    public byte[] b() {
        byte[] result;
        synchronized (a) {
            result = a.poll();
        }

        if (result == null) {
            result = new byte[65536]; // 64kb
            if (Log.isLoggable("ByteArrayPool", Log.DEBUG)) {
                Log.d("ByteArrayPool", "Created temp bytes");
            }
        }

        return result;
    }

    /**
     * Returns the array to the pool; only 64kb arrays are taken, and at most 32 are kept.
     */
    public boolean a(byte[] bytes) {
        // Only 65536-byte arrays are pooled, so b() can hand out any queued array without checking
        // its size.
        if (bytes.length != 65536) {
            return false;
        }

        boolean accepted = false;
        synchronized (a) {
            // The cap of 32 arrays keeps at most 32 * 65536 = 2,097,152 bytes retained.
            if (a.size() < 32) {
                accepted = true;
                a.offer(bytes);
            }
        }
        return accepted;
    }
}
