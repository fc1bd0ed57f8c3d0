// Stand-in for Umeng's (share and sign-in service) share, with its share board: there is no QQ,
// WeChat or Weibo here, so a share records what it would send in the log (tag "UMShare") and
// answers through the UMShareListener on the main thread: an error when there is nothing to
// share, else success. open() shows the board: one button a platform of the display list.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
	private final Activity activity;
	private String text;
	private Object media;
	private SHARE_MEDIA platform;
	private UMShareListener listener;
	private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		media = web;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		media = image;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public void share() {
		final SHARE_MEDIA to = platform;
		final boolean empty = (text == null || text.isEmpty()) && media == null;
		Log.i("UMShare", to + " text=" + text + " media=" + media);
		if (listener == null) {
			return;
		}
		listener.onStart(to);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (empty) {
					listener.onError(to, new IllegalArgumentException("nothing to share"));
				} else {
					listener.onResult(to);
				}
			}
		});
	}

	public void open() {
		LinearLayout board = new LinearLayout(activity);
		board.setOrientation(LinearLayout.VERTICAL);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("分享到").setView(board).create();
		for (final SHARE_MEDIA p : displayList) {
			Button button = new Button(activity);
			button.setText(p.name());
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					setPlatform(p).share();
				}
			});
			board.addView(button);
		}
		dialog.show();
	}
}
