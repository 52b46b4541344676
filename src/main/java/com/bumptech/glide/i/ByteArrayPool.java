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
    private static final ByteArrayPool BYTE_ARRAY_POOL = new ByteArrayPool();
    private final Queue<byte[]> tempQueue = Util.createQueue(0);

    public static ByteArrayPool get() {
        return BYTE_ARRAY_POOL;
    }

    private ByteArrayPool() { }

    /**
     * The caller should hand the array back through releaseBytes(byte[]) when done, or the next
     * call allocates a fresh one.
     */
    public byte[] getBytes() {
        byte[] result;
        synchronized (tempQueue) {
            result = tempQueue.poll();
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
    public boolean releaseBytes(byte[] bytes) {
        // Only 65536-byte arrays are pooled, so getBytes() can hand out any queued array without
        // checking its size.
        if (bytes.length != 65536) {
            return false;
        }

        boolean accepted = false;
        synchronized (tempQueue) {
            // The cap of 32 arrays keeps at most 32 * 65536 = 2,097,152 bytes retained.
            if (tempQueue.size() < 32) {
                accepted = true;
                tempQueue.offer(bytes);
            }
        }
        return accepted;
    }
}
