// Stand-in for QuickSDK's (channel sign-in and billing SDK) channel information.
package com.quicksdk;

public class Extend {
	private static final Extend instance = new Extend();

	public static Extend getInstance() {
		return instance;
	}

	/** The channel's type: meta-data quicksdk_channel_type, 0 when missing. */
	public int getChannelType() {
		return Channel.get().channelType();
	}
}
