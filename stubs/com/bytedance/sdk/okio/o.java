// Stand-in for the shaded okio Segment (com.bytedance.sdk.okio.o).
package com.bytedance.sdk.okio;

public final class o {
    public final byte[] a = new byte[8192];
    public int b;
    public int c;
    /**
     * Only a forward link here, while okio's Segment also keeps a back link, making the buffer's
     * segments a circular list.
     */
    public o f;
}
