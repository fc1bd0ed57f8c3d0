/*
 * Static entry points for device and app services: channel names, notch detection, browser launch,
 * clipboard, location, sharing, QR scanning and generation, photo picking and head-icon upload.
 * Most methods that touch the UI or other managers post their work to wcdzz.mActivity's UI thread
 * and catch exceptions with only a log line, so callers get no error back. Several of them take
 * one string made of two fields joined by "===", with the name or content first and the path
 * second. They rely on wcdzz.mActivity or wcdzz.getContext() being available when called.
 */
package com.lz.wcdzz;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ad.sdk.Android_hasnotchInScteen;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import org.json.JSONObject;

public class ExcuseManagement {

	// 获取渠道名字
		public static String getPlantFormName() {
			
			return wcdzz.plantform;
		}

		// 获取母包平台
		public static String getAccountPlantform() {
			
			return wcdzz.account_plantform;
		}
		
		//获取当前是否是刘海屏
		public static String getisNotchInScreen() {
			
			boolean hasNotch = Android_hasnotchInScteen.getinstance().HasNotchScteen();

			int has = hasNotch ? 1:0;
			 
			
			// The 1 or 0 reaches Lua through the NotchInScreen callback and is also returned as a
			// string.
			PublicUtil.doLuaFunction("NotchInScreen", "" + has);

			Log.e("getisNotchInScreen", "是否有刘海    " + has);
			QuickSDKH.debugToastLog(false, "是否有刘海    " + has);

			return "" + has;
		}
	
		
		

		// 在浏览器中打开一个链接
		public static void openWebUrlInBrowser(final String turl) {

			try {

				// An unparsable URL, or no activity able to handle it, ends in the catch and is
				// only logged.
				final Uri uri = Uri.parse(turl);
				
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				
				wcdzz.mActivity.startActivity(it);
				
			} catch (Exception e) {
				Log.d("openWebUrlInBrowser", "error");
				e.printStackTrace();
			}

		}

		public static void exitApplication() {

			// Finishes only wcdzz.mActivity; this code does not end the process itself.
			wcdzz.mActivity.finish();
		}

		/**
		 * 加密或者解密一个字符串
		 */

		public static String javaEnOrDecryptionString(String strSrc) {
			StringBuffer strDest = new StringBuffer(); // 存放返回的加密字符串

			for (int i = 0; i < strSrc.length(); i++) {
				char c = strSrc.charAt(i);
				// 与0x3f异或，结果为0时保留原字符
				if ((strSrc.charAt(i) ^ 0x3f) != 0) {
					c = (char) (strSrc.charAt(i) ^ 0x3f);
				}
				strDest.append(c);
			}

			return "" + strDest;
		}

		/**
		 * 获取一个唯一标识码
		 */
		public static String getAndroidID() {

			Context context = wcdzz.getContext();

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Each part stays "" if its lookup throws, for example a SecurityException without
			// phone-state permission; a lookup that returns null adds the text "null".
			String tmDevice = "", tmSerial = "", androidId = "";
			try {
				tmDevice = "" + tm.getDeviceId();
			} catch (Exception e) {

			}
			try {
				tmSerial = "" + tm.getSimSerialNumber();
			} catch (Exception e) {

			}
			try {
				androidId = "" + Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {

			}
			// If all three lookups fail, the result is just "null". Results longer than 20 chars
			// are cut to their first 19, while a result of exactly 20 is kept whole.
			String deviceId = tmDevice + tmSerial + androidId + "null";

			if (deviceId.length() > 20) {

				deviceId = deviceId.substring(0, 19);
			}
			return deviceId;
		}

		@SuppressLint("NewApi")
		public static void doCopyWordToPasteboard(String word) {

			Context context = wcdzz.getContext();

			// Above HONEYCOMB (API 11) the content clipboard takes a ClipData whose label and text
			// are both the word; older versions use the text clipboard.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {

				ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

				clip.setPrimaryClip(ClipData.newPlainText(word, word));

			} else {
				android.text.ClipboardManager clip = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(word);
			}
		}

		// 复制一个单词到剪贴板
		public static void copyWordToPasteboard(final String word) {
			// Runs doCopyWordToPasteboard on the UI thread and only logs failures.
			wcdzz.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {

						doCopyWordToPasteboard(word);

					} catch (Exception e) {
						Log.d("copyWordToPasteboard", "error");
						e.printStackTrace();
					}

				}
			});
		}

		public static void beginLocationInfo() {

			// doBeginLocationInfo may show a Toast and registers a listener without a Looper
			// argument, so it has to run on a thread with a Looper, here the UI thread.
			wcdzz.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {

						LocationTool.doBeginLocationInfo();

					} catch (Exception e) {
						Log.d("beginLocationInfo", "error");
						e.printStackTrace();
					}

				}
			});
		}

		public static void New_beginShar(final String data) {
			wcdzz.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {

						ShareTool.New_Begin_Start_Share(data);

					} catch (Exception e) {
						Log.d("New_beginShar", "error");
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * 返回设备信息JSON，目前只含 "networkType"
		 */
		public static String getEquipInfo() {

			// Falls back to "{}" if building the JSON fails, so the caller always gets parseable
			// JSON.
			String strdata = "{}";

			try {

				JSONObject joData = new JSONObject();
				joData.put("networkType", Tool.getNetworkType());
				Log.d("getEquipInfo", joData.toString());
				strdata = joData.toString();

			} catch (Exception e) {
				Log.d("getEquipInfo", "error");
				e.printStackTrace();
			}

			return strdata;
		}
		
		public static void doScanQr(String data) {
			
			wcdzz.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {
						
						Log.d("打开二维码扫描界面-----","hahhahhahahhah");
						
						Intent intent = new Intent();
						// Starts CaptureActivity from wcdzz.mActivity on the UI thread; a failed
						// launch is only logged.
						intent.setClass(wcdzz.mActivity, CaptureActivity.class);
						wcdzz.mActivity.startActivity(intent);
						
						

					} catch (Exception e) {
						Log.d("New_beginShar", "error");
						e.printStackTrace();
					}
				}
			});
		}

		/**
		 * Returns false for a null bitmap or name, or when the file cannot be opened; otherwise it
		 * returns what compress reports. Close errors are only printed, and PNG output ignores the
		 * quality value of 100.
		 */
		public static boolean saveBitmapTofile(Bitmap bmp, String filename) {

			boolean bCreatSuc = false;
			if (bmp != null && filename != null) {

				OutputStream stream = null;
				try {
					stream = new FileOutputStream(filename);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return false;
				}
				bCreatSuc = bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return bCreatSuc;
		}
		
		public static void CreateQr(String content) {

			Log.d("beginCreteQR", content);

			// content must be "text===path"; a string without "===" makes infos[1] throw
			// ArrayIndexOutOfBoundsException, and that happens before the try.
			String[] infos = content.split("===");
			Log.d("beginCreteQR---uuid---", infos[0]);
			Log.d("beginCreteQR---path---", infos[1]);

			try {

				int QR_WIDTH = 300;
				int QR_HEIGHT = 300;

				// Empty text returns early and writes no file.
				if (infos[0] == null || "".equals(infos[0]) || !(infos[0].length() >= 1)) {

					return;
				}

				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

				QRCodeWriter writer = new QRCodeWriter();

				BitMatrix bitMatrix = writer.encode(infos[0], BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

				// Row-major fill: x=5, y=2 lands at index 2*300+5 = 605. Set modules get the
				// opaque colour 0xff003532, and unset ones get alpha 00, so the saved PNG has a
				// transparent background.
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						if (bitMatrix.get(x, y)) {

							pixels[y * QR_WIDTH + x] = 0xff003532;

						} else {
							pixels[y * QR_WIDTH + x] = 0x00ffffff;
						}
					}
				}

				Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

				saveBitmapTofile(bitmap, infos[1]);
				Log.d("beginCreteQR--二维码生成成功---", infos[1]);

			} catch (WriterException e) {
				e.printStackTrace();
			}

		}
		
		public static void openPhoto(String info) {

			Log.d("openPhoto", info);

			// The "name===path" string is split on the caller's thread, and the Runnable receives
			// the parts through final locals.
			String[] infos = info.split("===");
			Log.d("openPhoto---name---", infos[0]);
			Log.d("openPhoto---path---", infos[1]);
			final String name = infos[0];
			final String path = infos[1];
			
			wcdzz.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {	
						ImageCrop.getInstance().openPhoto(name, path);

					} catch (Exception e) {
						Log.d("New_beginShar", "error");
						e.printStackTrace();
					}
				}
			});
			
		}
		
		public static void uploadHeadIcon(String info) {

			Log.d("openPhoto", info);

			// path is a directory and name a file name; setFilePath joins them. putObject starts
			// its own thread, so the UI thread only sets state, and AlioosManager.init must
			// already have run.
			String[] infos = info.split("===");
			Log.d("openPhoto---name---", infos[0]);
			Log.d("openPhoto---path---", infos[1]);
			final String name = infos[0];
			final String path = infos[1];
			
			wcdzz.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					try {	
						AlioosManager.getInstance().setFilePath(path, name);
						AlioosManager.getInstance().putObject();

					} catch (Exception e) {
						Log.d("New_beginShar", "error");
						e.printStackTrace();
					}
				}
			});
			
		}
		
}
