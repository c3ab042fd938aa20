// Stand-in for the shaded okio Buffer (com.bytedance.sdk.okio.c_2): bytes in a chain of segments.
package com.bytedance.sdk.okio;

public class c_2 {
    public o a_4;
    public long b;

    public c_2 n(byte[] source) {
        int pos = 0;
        while (pos < source.length) {
            o tail = a_4;
            while (tail != null && tail.f != null) {
                tail = tail.f;
            }
            if (tail == null || tail.c == tail.a.length) {
                o segment = new o();
                if (tail == null) {
                    a_4 = segment;
                } else {
                    tail.f = segment;
                }
                tail = segment;
            }
            int n = Math.min(source.length - pos, tail.a.length - tail.c);
            System.arraycopy(source, pos, tail.a, tail.c, n);
            tail.c += n;
            pos += n;
            b += n;
        }
        return this;
    }

    public byte[] d(long byteCount) {
        u.c(b, 0L, byteCount);
        byte[] out = new byte[(int) byteCount];
        int pos = 0;
        while (pos < out.length) {
            o head = a_4;
            int n = Math.min(out.length - pos, head.c - head.b);
            System.arraycopy(head.a, head.b, out, pos, n);
            head.b += n;
            pos += n;
            b -= n;
            if (head.b == head.c) {
                a_4 = head.f;
            }
        }
        return out;
    }
}
