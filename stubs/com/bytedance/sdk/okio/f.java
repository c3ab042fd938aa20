// Stand-in for the shaded okio ByteString (com.bytedance.sdk.okio.f).
package com.bytedance.sdk.okio;

public class f {
    public final byte[] a;

    public f(byte[] data) {
        a = data.clone();
    }
}
