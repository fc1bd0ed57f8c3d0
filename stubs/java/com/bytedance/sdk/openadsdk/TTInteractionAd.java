// Stand-in for the ad SDK's (Pangle, no ad network here) interstitial ad.
package com.bytedance.sdk.openadsdk;

public interface TTInteractionAd {
	int getInteractionType();

	void setAdInteractionListener(AdInteractionListener listener);

	void setDownloadListener(TTAppDownloadListener listener);

	interface AdInteractionListener {
		void onAdClicked();

		void onAdShow();

		void onAdDismiss();
	}
}
