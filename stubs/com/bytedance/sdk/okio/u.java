// Stand-in for the shaded okio Util (com.bytedance.sdk.okio.u).
package com.bytedance.sdk.okio;

public final class u {
    public static void c(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }
}
