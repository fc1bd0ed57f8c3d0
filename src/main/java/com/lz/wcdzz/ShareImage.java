package com.lz.wcdzz;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Share type 1: the image that the json's Share_Image names (a file path or an address), on the
 * share board, to the platforms of ShareTool.Share_list less those in Remove_Share_Name.
 */
public class ShareImage {

	public static void UmengShareImage(String json) {
		try {
			JSONObject jsonData = new JSONObject(json);
			// getString throws when Share_Image is missing, and then nothing is shared.
			ShareTool.Share_Image = jsonData.getString("Share_Image");
			// An absent Remove_Share_Name is "", which splits into one empty name.
			ShareTool.removeShare_list(1, jsonData.optString("Remove_Share_Name").split("@"));
			ShareTool.share_action = new ShareAction(wcdzz.mActivity);
			ShareTool.share_action.withMedia(new UMImage(wcdzz.mActivity, ShareTool.Share_Image));
			ShareTool.share_action.setDisplayList(ShareTool.Share_list.toArray(new SHARE_MEDIA[0]));
			// Only a JSONException is caught here.
			ShareTool.share_action.setCallback(ShareTool.umShareListener).open();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
