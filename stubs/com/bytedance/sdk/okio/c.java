// Stand-in for the shaded okio Buffer (com.bytedance.sdk.okio.c): bytes in a chain of segments.
package com.bytedance.sdk.okio;

public class c {
    public o head;
    public long b;

    /**
     * A null source throws NullPointerException here, while okio's Buffer.write(byte[]) throws
     * IllegalArgumentException.
     */
    public c n(byte[] source) {
        int pos = 0;
        while (pos < source.length) {
            o tail = head;
            while (tail != null && tail.f != null) {
                tail = tail.f;
            }
            if (tail == null || tail.c == tail.a.length) {
                o segment = new o();
                if (tail == null) {
                    head = segment;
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
        // Unlike okio's readByteArray, there is no check that byteCount is at most
        // Integer.MAX_VALUE before the cast.
        byte[] out = new byte[(int) byteCount];
        int pos = 0;
        while (pos < out.length) {
            o segment = head;
            int n = Math.min(out.length - pos, segment.c - segment.b);
            System.arraycopy(segment.a, segment.b, out, pos, n);
            segment.b += n;
            pos += n;
            b -= n;
            if (segment.b == segment.c) {
                head = segment.f;
            }
        }
        return out;
    }
}
