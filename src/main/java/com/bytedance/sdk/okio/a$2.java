/*
 * Wraps the s held in field source so that each a(sink, byteCount) call and each close runs
 * between this timeout's h() and i() calls. On an IOException, l() decides whether to swap in the
 * timeout exception. Any failure then passes through i(false), and success ends in i(true), which
 * throws if the timeout fired.
 */
package com.bytedance.sdk.okio;

import java.io.IOException;

public class a$2 implements s {
    public final a b;
    public final s source;

    public a$2(a timeout, s source) {
        b = timeout;
        this.source = source;
    }

    @Override
    public long a(c sink, long byteCount) {
        try {
            this.b.h();
            long read;
            try {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    read = source.a(sink, byteCount);
                } catch (IOException e) {
                    a timeout = this.b;
                    throw timeout.l() ? timeout.k(e) : e;
                }
            } catch (Throwable e) {
                this.b.i(false);
                throw e;
            }
            this.b.i(true);
            // The wrapped source's result is returned only after i(true) finds that no timeout
            // fired.
            return read;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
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
                    source.close();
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

    @Override
    public String toString() {
        return "AsyncTimeout.source(" + source + ")";
    }

    @Override
    public t a() {
        return b;
    }

    /**
     * Same rethrow helper as in a$1: throws the given Throwable unchanged without any
     * checked-exception requirement.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
