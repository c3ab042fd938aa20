// Stand-in for the shaded okio Timeout (com.bytedance.sdk.okio.t).
package com.bytedance.sdk.okio;

public class t {
    public boolean a_4;
    public long b_4;
    public long c_4;

    public long d() {
        if (!a_4) {
            throw new IllegalStateException("No deadline");
        }
        return b_4;
    }
}
