/* Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk) beyond the classes the app holds, which no registry serves: only the members the app calls; it never fills an ad. */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId;
    private int adCount;

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        /**
         * This and setImageAcceptedSize drop their values, unlike Pangle's builder, which keeps
         * them.
         */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
