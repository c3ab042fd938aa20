// Stand-in for the shaded okio Source (com.bytedance.sdk.okio.s).
package com.bytedance.sdk.okio;

import java.io.Closeable;
import java.io.IOException;

public interface s extends Closeable {
    long a(c sink, long byteCount) throws IOException;

    t a();

    void close() throws IOException;
}
