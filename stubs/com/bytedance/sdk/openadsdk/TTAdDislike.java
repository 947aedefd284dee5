// Stand-in for com.bytedance.sdk.openadsdk.TTAdDislike (Pangle/CSJ ad SDK): the ad's "not interested"
// choice; only its callback is used.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
