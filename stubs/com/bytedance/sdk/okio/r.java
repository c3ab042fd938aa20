// Stand-in for the shaded okio Sink (com.bytedance.sdk.okio.r).
package com.bytedance.sdk.okio;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface r extends Closeable, Flushable {
    t a();

    void p(c source, long byteCount) throws IOException;

    void close() throws IOException;

    void flush() throws IOException;
}
