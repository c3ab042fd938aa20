// Stand-in for the shaded okio Timeout (com.bytedance.sdk.okio.t).
package com.bytedance.sdk.okio;

public class t {
    public boolean hasDeadline;
    public long deadlineNanoTime;
    public long timeoutNanos;

    public long d() {
        if (!hasDeadline) {
            throw new IllegalStateException("No deadline");
        }
        return deadlineNanoTime;
    }
}
