package com.bytedance.sdk.okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AsyncTimeoutTest {

    static a timeout(long millis) {
        a timeout = new a();
        timeout.c_4 = TimeUnit.MILLISECONDS.toNanos(millis);
        return timeout;
    }

    static byte[] bytes(int n) {
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++) data[i] = (byte) i;
        return data;
    }

    /** A sink that takes the bytes out of the buffer after sleeping; it records each write. */
    static class SlowSink implements r {
        final long sleep;
        final List<Long> writes = new ArrayList<>();
        final c_2 received = new c_2();

        SlowSink(long sleep) { this.sleep = sleep; }

        public void p(c_2 source, long byteCount) {
            nap(sleep);
            writes.add(byteCount);
            received.n(source.d(byteCount));
        }
        public t a() { return new t(); }
        public void close() {}
        public void flush() { nap(sleep); }
    }

    /** A source that gives 10 bytes after sleeping. */
    static class SlowSource implements s {
        final long sleep;

        SlowSource(long sleep) { this.sleep = sleep; }

        public long a(c_2 sink, long byteCount) {
            nap(sleep);
            sink.n(bytes(10));
            return 10;
        }
        public t a() { return new t(); }
        public void close() {}
    }

    static void nap(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void fastSinkWritesLargeBufferInChunks() throws Exception {
        SlowSink sink = new SlowSink(0);
        a$1 timed = new a$1(timeout(1000), sink);
        c_2 buffer = new c_2().n(bytes(100000));

        timed.p(buffer, 100000);
        timed.flush();

        assertEquals(Arrays.asList(65536L, 34464L), sink.writes);
        assertEquals(0, buffer.b);
        assertArrayEquals(bytes(100000), sink.received.d(100000));
    }

    @Test
    public void fastSourcePassesThrough() throws Exception {
        c_2 sink = new c_2();
        assertEquals(10, new a$2(timeout(1000), new SlowSource(0)).a(sink, 10));
        assertArrayEquals(bytes(10), sink.d(10));
    }

    @Test
    public void slowSinkAndSourceTimeOut() throws Exception {
        try {
            ((r) new a$1(timeout(50), new SlowSink(300))).p(new c_2().n(bytes(10)), 10);
            fail();
        } catch (InterruptedIOException e) {
            assertEquals("timeout", e.getMessage());
        }
        try {
            ((s) new a$2(timeout(50), new SlowSource(300))).a(new c_2(), 10);
            fail();
        } catch (InterruptedIOException e) {
            assertEquals("timeout", e.getMessage());
        }
    }

    @Test
    public void enterTwiceIsUnbalanced() {
        a timeout = timeout(1000);
        timeout.h();
        try {
            timeout.h();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Unbalanced enter/exit", e.getMessage());
        } finally {
            assertEquals(false, timeout.l());
        }
    }
}
