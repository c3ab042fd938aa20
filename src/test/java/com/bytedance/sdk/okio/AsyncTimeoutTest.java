/*
 * Exercises a timeout wrapper, the test-local a subclass, by wrapping a sink and a source built
 * here. The wrapped objects block on a latch. With the already-open latch the wrappers must pass
 * data through, and the test checks how a large write is split. With a latch that only the timeout
 * callback opens, a call blocks until the timeout fires and must then fail with an
 * InterruptedIOException. The last test checks that calling h twice is rejected.
 */
package com.bytedance.sdk.okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AsyncTimeoutTest {

    /**
     * A latch with count 0 is already open, so await returns true at once and nothing blocks.
     */
    static final CountDownLatch OPEN = new CountDownLatch(0);

    /** A timeout of millis that opens fired when the watchdog calls it timed out. */
    static a timeout(long millis, CountDownLatch fired) {
        a timeout = new a() {
            @Override
            public void j() {
                fired.countDown();
            }
        };
        // Sets the timeout in nanoseconds, for example 50 ms becomes 50,000,000 ns.
        timeout.timeoutNanos = TimeUnit.MILLISECONDS.toNanos(millis);
        return timeout;
    }

    static byte[] bytes(int n) {
        byte[] data = new byte[n];
        // The values wrap every 256 bytes (index 256 holds 0, index 300 holds 44), so a mix-up in
        // byte order shows in the array comparison.
        for (int i = 0; i < n; i++) data[i] = (byte) i;
        return data;
    }

    /** A sink that takes the bytes out of the buffer once the latch is open; it records each write. */
    static class SlowSink implements r {
        final CountDownLatch latch;
        final List<Long> writes = new ArrayList<>();
        final c received = new c();

        SlowSink(CountDownLatch latch) { this.latch = latch; }

        /**
         * Blocks first and only then records and moves the bytes. With a latch that the timeout
         * opens, the write therefore ends after the deadline.
         */
        public void p(c source, long byteCount) {
            pass(latch);
            writes.add(byteCount);
            // Moves exactly byteCount bytes into received, so the test can compare the full
            // content afterwards.
            received.n(source.d(byteCount));
        }
        public t a() { return new t(); }
        public void close() {}
        public void flush() { pass(latch); }
    }

    /** A source that gives 10 bytes once the latch is open. */
    static class SlowSource implements s {
        final CountDownLatch latch;

        SlowSource(CountDownLatch latch) { this.latch = latch; }

        /**
         * Always adds 10 bytes and returns 10, whatever byteCount asks for.
         */
        public long a(c sink, long byteCount) {
            pass(latch);
            sink.n(bytes(10));
            return 10;
        }
        public t a() { return new t(); }
        public void close() {}
    }

    static void pass(CountDownLatch latch) {
        try {
            // Waits at most 10 s. If the latch never opens, the assertion fails the test instead
            // of hanging the run.
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void fastSinkWritesLargeBufferInChunks() throws Exception {
        SlowSink sink = new SlowSink(OPEN);
        r timed = timeout(10000, OPEN).sink(sink);
        c buffer = new c().n(bytes(100000));

        // Writes all 100000 bytes in one call, so any splitting seen below comes from the wrapper.
        timed.p(buffer, 100000);
        timed.flush();

        // The wrapper is expected to hand the bytes on in pieces of at most 65536: 65536 + 34464 =
        // 100000.
        assertEquals(Arrays.asList(65536L, 34464L), sink.writes);
        // The test expects the source's b field to read 0 once every byte has been handed on.
        assertEquals(0, buffer.b);
        assertArrayEquals(bytes(100000), sink.received.d(100000));
    }

    @Test
    public void fastSourcePassesThrough() throws Exception {
        c sink = new c();
        // With an open latch the source returns at once, so the wrapper must pass the 10 through
        // unchanged and not time out.
        assertEquals(10, timeout(10000, OPEN).source(new SlowSource(OPEN)).a(sink, 10));
        assertArrayEquals(bytes(10), sink.d(10));
    }

    @Test
    public void slowSinkAndSourceTimeOut() throws Exception {
        // Each waits until the watchdog has called its timeout timed out.
        CountDownLatch sinkFired = new CountDownLatch(1);
        try {
            // The 50 ms timeout fires, its callback opens sinkFired, and the blocked sink then
            // returns. The wrapper must still report the call as timed out, so reaching fail()
            // means no exception was raised.
            timeout(50, sinkFired).sink(new SlowSink(sinkFired)).p(new c().n(bytes(10)), 10);
            fail();
        } catch (InterruptedIOException e) {
            assertEquals("timeout", e.getMessage());
        }
        CountDownLatch sourceFired = new CountDownLatch(1);
        try {
            // Same check for the source side, with its own latch so that the first case cannot
            // open it.
            timeout(50, sourceFired).source(new SlowSource(sourceFired)).a(new c(), 10);
            fail();
        } catch (InterruptedIOException e) {
            assertEquals("timeout", e.getMessage());
        }
    }

    @Test
    public void enterTwiceIsUnbalanced() {
        a timeout = timeout(10000, OPEN);
        // The first h call on a fresh timeout succeeds, and the second one is expected to throw.
        timeout.h();
        try {
            timeout.h();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Unbalanced enter/exit", e.getMessage());
        } finally {
            // Runs whether or not the exception came. After the rejected second call, l() is
            // expected to return false.
            assertEquals(false, timeout.l());
        }
    }
}
