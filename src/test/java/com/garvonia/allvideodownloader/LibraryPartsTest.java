/*
 * Unit tests for shared helpers: the byte array pool's size and capacity limits,
 * ExceptionCatchingInputStream's error capture and reuse, and CreativeUtils' extension rules, name
 * cleaning and folder check. Each test calls the helper directly and pins exact outputs for sample
 * inputs.
 */
package com.garvonia.allvideodownloader;

import android.app.Activity;
import android.os.Environment;

import com.bumptech.glide.i.ByteArrayPool;
import com.bumptech.glide.i.ExceptionCatchingInputStream;
import com.garvonia.allvideodownloader.creativedevallactivity.CreativePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void byteArrayPoolReusesOnly64KbArraysAndKeepsAtMost32() {
        ByteArrayPool pool = ByteArrayPool.get();
        // 40 draws exceed the 32-array cap found below. Whatever the pool already held is used up,
        // so the array released next is the one getBytes returns.
        for (int i = 0; i < 40; i++) {
            assertEquals(65536, pool.getBytes().length);
        }
        byte[] array = new byte[65536];
        assertTrue(pool.releaseBytes(array));
        assertSame(array, pool.getBytes());

        // Only 65536-byte arrays are taken back; a 1024-byte one is refused.
        assertFalse(pool.releaseBytes(new byte[1024]));
        for (int i = 0; i < 32; i++) {
            assertTrue(pool.releaseBytes(new byte[65536]));
        }
        assertFalse(pool.releaseBytes(new byte[65536]));
    }

    @Test
    public void exceptionCatchingStreamKeepsTheReadErrorAndIsReusedAfterRelease() throws IOException {
        final IOException failure = new IOException("broken");
        // Only read() and skip() are overridden. The array read inherited from InputStream calls
        // read(), so both reads hit the same failure.
        ExceptionCatchingInputStream wrapper = ExceptionCatchingInputStream.obtain(new InputStream() {
            @Override
            public int read() throws IOException {
                throw failure;
            }

            @Override
            public long skip(long n) throws IOException {
                throw failure;
            }
        });
        assertEquals(-1, wrapper.read());
        assertSame(failure, wrapper.getException());
        assertEquals(-1, wrapper.read(new byte[4], 0, 4));
        // A failed skip reports 0 bytes skipped.
        assertEquals(0, wrapper.skip(3));

        wrapper.release();
        assertNull(wrapper.getException());
        // release cleared the stored error and pooled the wrapper, which obtain hands out again,
        // pointed at the new stream.
        assertSame(wrapper, ExceptionCatchingInputStream.obtain(new ByteArrayInputStream(new byte[] {7})));
        assertEquals(7, wrapper.read());
        assertEquals(-1, wrapper.read());
        // A normal end of stream returns -1 without storing an error.
        assertNull(wrapper.getException());
    }

    @Test
    public void fileExtensionRules() {
        // Expected outcomes: of two extensions the earlier one wins, and .webm is cut to .web. A
        // one-letter suffix or no dot gives an empty result.
        assertEquals(".mp3", CreativeUtils.getFileExtension("http://h/song.mp3.mp4"));
        assertEquals(".web", CreativeUtils.getFileExtension("http://h/clip.webm"));
        assertEquals("", CreativeUtils.getFileExtension("http://h/a.b"));
        assertEquals("", CreativeUtils.getFileExtension("noext"));
    }

    @Test
    public void downloadNamesAreTrimmedAndCleaned() {
        // Spaces and tabs at the ends are trimmed, while spaces inside are kept. The characters %
        // & ! ? = @ are removed.
        assertEquals("ab c.mp4", CreativeUtils.normalizzaStringaPerDownload("  a&b? c.mp4 \t"));
        assertEquals("x.avi", CreativeUtils.normalizzaStringaPerDownload("%x&!?=@.avi"));
    }

    @Test
    public void unwritableFolderOpensTheSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CreativeUtils.isFolderWritable(activity);
        assertEquals(CreativePreferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        new File(Environment.getExternalStorageDirectory(), "All HD Video Downloader").mkdirs();
        CreativeUtils.isFolderWritable(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
