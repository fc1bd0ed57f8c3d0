// Stand-in for Umeng's (share and sign-in service) platforms: those the game names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
