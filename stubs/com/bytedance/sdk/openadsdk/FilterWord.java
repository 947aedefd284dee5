// Stand-in for com.bytedance.sdk.openadsdk.FilterWord (Pangle/CSJ ad SDK): one "not interested" reason.
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    private final String name;

    public FilterWord(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
