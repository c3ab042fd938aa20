/*
 * Extends r and WritableByteChannel; seven of its nine methods return d, so calls can be chained.
 */
package com.bytedance.sdk.okio;

import java.nio.channels.WritableByteChannel;

public interface d extends r, WritableByteChannel {
    d b(String value);

    c c();

    d e(int value);

    @Override
    void flush();

    d g(int value);

    d h(int value);

    d k(long value);

    d n(byte[] source);

    d u();
}
