// Stand-in for the Pangle (CSJ) ad SDK: a feed ad (only held as a type by the app).
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd {
}
