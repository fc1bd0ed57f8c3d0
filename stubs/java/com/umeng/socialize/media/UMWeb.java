// Stand-in for Umeng's (share and sign-in service) web link to share: holds what the card shows.
package com.umeng.socialize.media;

public class UMWeb {
	private final String url;
	private String title;
	private String description;
	private UMImage thumb;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "web[" + url + " title=" + title + " description=" + description + " thumb=" + thumb + "]";
	}
}
