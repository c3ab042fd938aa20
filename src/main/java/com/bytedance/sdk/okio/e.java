/*
 * Extends s and ReadableByteChannel and declares methods that take byte counts, offsets, a byte or
 * a Charset and return primitives, byte arrays, strings, an InputStream or f; c() is deprecated.
 */
package com.bytedance.sdk.okio;

import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface e extends s, ReadableByteChannel {
    void a(long byteCount);

    @Deprecated
    c c();

    f c(long byteCount);

    byte[] d(long byteCount);

    boolean e();

    InputStream f();

    void f(long byteCount);

    byte h();

    long i(byte value);

    short i();

    int j();

    short k();

    int l();

    String l(Charset charset);

    long m();

    boolean m(long offset, f bytes);

    String o(long byteCount);

    String p();
}
