// Stand-in for Umeng's (share and sign-in service) image to share: an address or a file path.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final String image;

	public UMImage(Context context, String image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return "image[" + image + "]";
	}
}
