// Stand-in for the ad SDK's (Pangle, no ad network here) rewarded video: showing it plays it
// through (shown, completed, reward verified with the slot's reward, closed); an ad shows once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
	private final AdSlot slot;
	private RewardAdInteractionListener listener;
	private boolean shown;

	TTRewardVideoAd(AdSlot slot) {
		this.slot = slot;
	}

	public interface RewardAdInteractionListener {
		void onAdShow();

		void onAdVideoBarClick();

		void onAdClose();

		void onVideoComplete();

		void onVideoError();

		void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

		void onSkippedVideo();
	}

	public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored here; Pangle's reports app-download progress to it.
	 */
	public void setDownloadListener(TTAppDownloadListener listener) {
	}

	public void showRewardVideoAd(Activity activity) {
		if (shown) {
			return;
		}
		shown = true;
		if (listener != null) {
			// its own screen plays it, after this call has returned
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onAdShow();
					listener.onVideoComplete();
					listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
					listener.onAdClose();
				}
			});
		}
	}
}
