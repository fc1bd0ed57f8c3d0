/*
 * Builds and launches social shares through the Umeng ShareAction API from a JSON request, either
 * opening a share board limited to a platform list or sharing straight to one platform.
 * New_Begin_Start_Share rebuilds the static Share_list, parses the request into the static Share_*
 * fields, prunes the list, and then builds share_action. umShareListener reports each outcome by a
 * toast on the UI thread, tells wcdzz.mActivity on success, and clears share_action. All state is
 * static and shared by every call, so a new request overwrites the fields of the previous one.
 */
package com.lz.wcdzz;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTool {

	/**
	 * Platforms offered on the share board; shareList rebuilds it and removeShare_list prunes it
	 * on every request, so it holds four or five entries before pruning.
	 */
	public static ArrayList<SHARE_MEDIA> Share_list = new ArrayList<SHARE_MEDIA>();
	static String share_all_str;
	static ShareAction share_action;

	public static void initShare(Bundle savedInstanceState) {

		try {
			// Hands the saved instance state to fetchAuthResultWithBundle with a listener that
			// ignores every outcome; any exception is logged and swallowed so startup continues.
			UMShareAPI.get(wcdzz.mActivity).fetchAuthResultWithBundle(wcdzz.mActivity, savedInstanceState, new UMAuthListener() {
				@Override
				public void onStart(SHARE_MEDIA platform) {

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				}

				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
				}
			});
		} catch (Exception e) {
			Log.d("Umeng", "UMShareAPI.get(this)   chtch");
			e.printStackTrace();
		}
	}

	static UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(final SHARE_MEDIA platform) {

			Log.d("plat", "platform" + platform);

			wcdzz.mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(wcdzz.mActivity, platform + " 分享成功", Toast.LENGTH_SHORT).show();
				}
			});

			// Only success reaches the activity, with the platform's enum name passed as a string;
			// every terminal callback nulls share_action.
			wcdzz.mActivity.onshareGameSuccess("" + platform);
			share_action = null;

		}

		@Override
		public void onError(final SHARE_MEDIA platform, Throwable t) {
			wcdzz.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(wcdzz.mActivity, platform + " 分享失败", Toast.LENGTH_SHORT).show();
				}
			});
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
			share_action = null;
		}

		@Override
		public void onCancel(final SHARE_MEDIA platform) {
			wcdzz.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(wcdzz.mActivity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
				}
			});
			share_action = null;
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
			Start_Share(platform);
		}

	};

	public static void Start_Share(final SHARE_MEDIA platform) {

	}

	public static String Share_Data = "";
	public static int Share_Type = -1;
	public static String Share_Text = ""; // 分享要说的话
	public static String Share_Title = "";
	public static String Share_WebDownUrl = "";
	public static String Share_VidoUrl = "";
	public static String Share_Icon = "";
	public static String Share_Image = "";
	public static String Remove_Share_Name = "";

	static public void New_Begin_Start_Share(String JsonStr) {
		shareList();
		
		Share_Data = JsonStr;
		try {
			// Type 1 is an image share handled entirely by ShareImage, which receives the raw
			// JSON; other types fall through to the web-link path below.
			Share_Type = new JSONObject(Share_Data).getInt("Share_Type");
			if (Share_Type == 1) {
				ShareImage.UmengShareImage(JsonStr);
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// If a key is missing, the fields assigned before it take new values and the rest keep
		// those from the previous request.
		try {
			JSONObject jsonData = new JSONObject(Share_Data);
			Share_Title = jsonData.getString("Share_Title");
			Share_WebDownUrl = jsonData.getString("Share_WebDownUrl");
			Share_VidoUrl = jsonData.getString("Share_VidoUrl");
			Share_Text = jsonData.getString("Share_Text");
			Share_Icon = jsonData.getString("Share_Icon");
			Remove_Share_Name = jsonData.getString("Remove_Share_Name");
			Share_Type = jsonData.getInt("Share_Type");
			Share_Image = "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String[] pla = Remove_Share_Name.split("@"); // 去除平台
		// Text and title each hold two parts separated by eight dashes, so platext[1] below needs
		// the separator; e.g. "Join--------Play now" gives description "Join" and share text "Play
		// now". Only the first part of the title is used.
		String[] platext = Share_Text.split("--------");
		String[] platitle = Share_Title.split("--------");

		// Names are matched against SHARE_MEDIA.name(), e.g. "QZONE@SINA" drops QZONE and SINA
		// from the board.
		removeShare_list(1, pla);

		share_action = new ShareAction(wcdzz.mActivity);
		UMWeb web = new UMWeb(Share_WebDownUrl);
		web.setTitle(platitle[0]);
		web.setThumb(new UMImage(wcdzz.mActivity, Share_Icon));
		web.setDescription(platext[0]);

		// Types 2, 3 and 4 share directly to QQ, WEIXIN or SINA without showing a board; any other
		// non-zero type prepares the action but never shares it.
		if (Share_Type != 0) {
			share_action.withText(platext[1]);
			share_action.withMedia(web);
			switch (Share_Type) {
			case 2:
				share_action.setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).share();
				break;
			case 3:
				share_action.setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).share();
				break;
			case 4:
				share_action.setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener).share();
				break;
			default:
				break;
			}

		} else {
			int size = 0;
			if (Share_Type == 0)
				size = Share_list.size();
			share_action.withText(platext[1]);
			share_action.withMedia(web);
			// Type 0 opens the board with whatever remains of Share_list, e.g. five platforms
			// minus one removed gives size 4; a size of 0 or above 5 only shows a debug toast.
			switch (size) {
			case 0:
				QuickSDKH.debugToastLog(true, "--------------");
				break;
			case 1:
				share_action.setDisplayList(Share_list.get(0));
				share_action.setCallback(umShareListener).open();
				break;
			case 2:
				share_action.setDisplayList(Share_list.get(0), Share_list.get(1));
				share_action.setCallback(umShareListener).open();
				break;
			case 3:
				share_action.setDisplayList(Share_list.get(0), Share_list.get(1), Share_list.get(2));
				share_action.setCallback(umShareListener).open();
				break;
			case 4:
				share_action.setDisplayList(Share_list.get(0), Share_list.get(1), Share_list.get(2),  Share_list.get(3));
				share_action.setCallback(umShareListener).open();
				break;
			case 5:
				share_action.setDisplayList(Share_list.get(0), Share_list.get(1), Share_list.get(2),  Share_list.get(3), Share_list.get(4));
				share_action.setCallback(umShareListener).open();
				break;
			default:
				QuickSDKH.debugToastLog(true, "---!!!!----------" + size);
				break;
			}
		}
	}

	public static void shareList() {
		Share_list.clear();
		Share_list.add(SHARE_MEDIA.QQ);
		Share_list.add(SHARE_MEDIA.QZONE);
		// SINA is left out when the plantform_name meta-data equals one particular channel value,
		// which gives four entries instead of five.
		if (!PublicUtil.getMetaDataStr("plantform_name").equals("meizu")) {
			Share_list.add(SHARE_MEDIA.SINA);
		}
		Share_list.add(SHARE_MEDIA.WEIXIN);
		Share_list.add(SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	/**
	 * Only type 1 removes anything; each name in pla is compared with each entry's enum name.
	 */
	public static void removeShare_list(int type, String[] pla) {
		if (type == 1) {

			for (int i = 0; i < pla.length; i++) {
				for (int j = 0; j < Share_list.size(); j++) {
					if (Share_list.get(j).name().equals(pla[i])) {
						Share_list.remove(j);
					}
				}
			}

		}

	}

}
