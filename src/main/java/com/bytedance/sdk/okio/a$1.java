/*
 * Wraps the r held in field sink so that each close, flush and write runs between this timeout's
 * h() and i() calls. Every call follows the same pattern. h() queues the timeout, then the wrapped
 * call runs. An IOException is replaced by k(e) when l() reports the timeout fired. Any throwable
 * then passes through i(false), which only dequeues, and success ends with i(true), which throws
 * if the timeout fired during the call.
 */
package com.bytedance.sdk.okio;

import java.io.IOException;

public class a$1 implements r {
    public final a b;
    public final r sink;

    public a$1(a timeout, r sink) {
        b = timeout;
        this.sink = sink;
    }

    @Override
    public t a() {
        return b;
    }

    @Override
    public void close() {
        try {
            this.b.h();
            try {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    sink.close();
                } catch (IOException e) {
                    a timeout = this.b;
                    // l() has already dequeued the node here, so the i(false) that follows finds e
                    // cleared and returns at once.
                    throw timeout.l() ? timeout.k(e) : e;
                }
            } catch (Throwable e) {
                this.b.i(false);
                throw e;
            }
            this.b.i(true);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public void flush() {
        try {
            this.b.h();
            try {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    sink.flush();
                } catch (IOException e) {
                    a timeout = this.b;
                    throw timeout.l() ? timeout.k(e) : e;
                }
            } catch (Throwable e) {
                this.b.i(false);
                throw e;
            }
            this.b.i(true);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // Writes in chunks of at most 64 KiB so each chunk gets its own timeout
    @Override
    public void p(c buffer, long byteCount) {
        try {
            u.c(buffer.b, 0L, byteCount);
            while (true) {
                long toWrite = 0L;
                if (byteCount <= 0L) {
                    return;
                }
                o segment = buffer.head;
                while (true) {
                    // Adds segment.c minus segment.b across the chain linked by f until the total
                    // reaches byteCount, which caps it at byteCount, or reaches 65536 first.
                    // Because whole segments are added, a chunk can exceed 65536. For example,
                    // with byteCount 100000 and 8192-byte segments, eight segments make a 65536
                    // chunk, then 34464 follows.
                    if (toWrite < 65536L) {
                        toWrite += (long) (segment.c - segment.b);
                        if (toWrite < byteCount) {
                            segment = segment.f;
                            continue;
                        }
                        toWrite = byteCount;
                    }
                    this.b.h();
                    try {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            this.sink.p(buffer, toWrite);
                        } catch (IOException e) {
                            a timeout = this.b;
                            throw timeout.l() ? timeout.k(e) : e;
                        }
                    } catch (Throwable e) {
                        this.b.i(false);
                        throw e;
                    }
                    // byteCount drops only after the wrapped write succeeds; the outer loop then
                    // restarts the sum at zero from the buffer's current head.
                    byteCount -= toWrite;
                    this.b.i(true);
                    break;
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public String toString() {
        return "AsyncTimeout.sink(" + sink + ")";
    }

    /**
     * Throws any Throwable unchanged. The unchecked generic cast lets checked exceptions leave
     * methods that do not declare them, and the RuntimeException return type lets callers write
     * throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
