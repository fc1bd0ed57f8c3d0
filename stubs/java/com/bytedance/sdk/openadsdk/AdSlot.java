// Stand-in for the ad SDK's (Pangle, no ad network here) ad slot request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
	String codeId = "";
	String rewardName = "";
	int rewardAmount;

	public static class Builder {
		private final AdSlot slot = new AdSlot();

		public Builder setCodeId(String codeId) {
			slot.codeId = codeId;
			return this;
		}

		public Builder setSupportDeepLink(boolean support) {
			return this;
		}

		/**
		 * Ignored here; Pangle's builder keeps the size.
		 */
		public Builder setImageAcceptedSize(int width, int height) {
			return this;
		}

		public Builder setOrientation(int orientation) {
			return this;
		}

		public Builder setRewardName(String name) {
			slot.rewardName = name;
			return this;
		}

		public Builder setRewardAmount(int amount) {
			slot.rewardAmount = amount;
			return this;
		}

		public Builder setUserID(String userId) {
			return this;
		}

		public AdSlot build() {
			return slot;
		}
	}
}
