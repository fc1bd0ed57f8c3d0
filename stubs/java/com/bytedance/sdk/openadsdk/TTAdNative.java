// Stand-in for the ad SDK's (Pangle, no ad network here) ad loader: a slot with an app id and a
// code id loads an ad at once (then reports it cached); one without answers onError.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
	static final int ERROR_NO_ID = 40001;
	private final String appId;

	TTAdNative(String appId) {
		this.appId = appId;
	}

	public interface FullScreenVideoAdListener {
		void onError(int code, String message);

		void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

		void onFullScreenVideoCached();
	}

	public interface RewardVideoAdListener {
		void onError(int code, String message);

		void onRewardVideoAdLoad(TTRewardVideoAd ad);

		void onRewardVideoCached();
	}

	public interface InteractionAdListener {
		void onError(int code, String message);

		void onInteractionAdLoad(TTInteractionAd ad);
	}

	private String missing(AdSlot slot) {
		if (appId == null || appId.length() == 0) {
			return "no app id";
		}
		return slot.codeId == null || slot.codeId.length() == 0 ? "no code id" : null;
	}

	public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
		final String error = missing(slot);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (error != null) {
					listener.onError(ERROR_NO_ID, error);
					return;
				}
				listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
				listener.onFullScreenVideoCached();
			}
		});
	}

	public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
		final String error = missing(slot);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (error != null) {
					listener.onError(ERROR_NO_ID, error);
					return;
				}
				listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
				listener.onRewardVideoCached();
			}
		});
	}
}
