// Stand-in for the ad SDK's (Pangle, no ad network here) full-screen video: showing it plays it
// through (shown, completed, closed); an ad shows once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
	private FullScreenVideoAdInteractionListener listener;
	private boolean shown;

	public interface FullScreenVideoAdInteractionListener {
		void onAdShow();

		void onAdVideoBarClick();

		void onAdClose();

		void onVideoComplete();

		void onSkippedVideo();
	}

	public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
		this.listener = listener;
	}

	public void showFullScreenVideoAd(Activity activity) {
		if (shown) {
			return;
		}
		shown = true;
		if (listener != null) {
			listener.onAdShow();
			listener.onVideoComplete();
			listener.onAdClose();
		}
	}
}
