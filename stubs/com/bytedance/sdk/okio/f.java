// Stand-in for the shaded okio ByteString (com.bytedance.sdk.okio.f).
package com.bytedance.sdk.okio;

/**
 * Empty in this stub, while okio's ByteString holds an immutable byte sequence.
 */
public class f {
}
