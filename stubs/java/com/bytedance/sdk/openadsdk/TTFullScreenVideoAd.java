// Stand-in for the ad SDK's (Pangle, no ad network here) full-screen video: showing it plays it
// through (shown, completed, closed); an ad shows once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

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
			// its own screen plays it, after this call has returned
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onAdShow();
					listener.onVideoComplete();
					listener.onAdClose();
				}
			});
		}
	}
}
