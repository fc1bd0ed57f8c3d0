/*
 * Bridges the game's native code and the QuickSDK channel SDK, with Umeng used for login on one
 * channel. Native code sends JSON commands to SetSDKInfo, which runs _SetSDKInfo on the UI thread
 * and switches on the "type" field to login, logout, role reporting, payment, exit, ads or the
 * WeChat call. Results come back through the SDK listeners registered in InitQuickCallback. They
 * are turned into JSON whose "type" is Login_Success, Logout_Success or Pay_Success and passed to
 * the native QuickUserSucess. Every field is static, so the constructor must run, setting the
 * activity, before the static methods that use it are called.
 */
package com.lz.wcdzz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ad.sdk.AdManager;
import com.ad.sdk.AppLogSdk;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.brivovia.com.Toweixin;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickSDKH {
	/**
	 * Only the value "Debug" selects the debug product keys and shows the warning toast; any other
	 * value falls through to the wc_or_zj choice.
	 */
	private static String Debug_or_Release="Release";
	/**
	 * Picks the product keys in InitQuickSDK: 1 or 2. Any other value only logs an error, and
	 * Sdk.init is never called.
	 */
	public static int wc_or_zj=1;
	/**
	 * Passed as showToast to most debugToastLog calls, so with false those messages go only to the
	 * log.
	 */
	public static boolean closeToast=false;
	/**
	 * Native receiver for every result JSON built in this class.
	 */
	public static native void QuickUserSucess(String json);
	public static native void AdStatusInfo(String msg);
	/**
	 * Built by InitumengLoginCallback and handed to Umeng by umengLogin. It stays null until that
	 * builder has run.
	 */
	public static UMAuthListener umAuthListener;

	private static wcdzz m_2dAct = null;
	/**
	 * Set true on login or account-switch success and false on logout success. While true, Login
	 * and InitQuickSDK return at once.
	 */
	private static boolean isLogin = false;

	/**
	 * Order matters: the QuickSDK listeners are registered before init is called, so the init
	 * result has a listener. The ad and Sdk onCreate calls come after that. If any step throws,
	 * the remaining steps are skipped and the error is only logged.
	 */
	public QuickSDKH(wcdzz act) {
		m_2dAct = act;

		// 设置为横屏
		try {
			QuickSDK.getInstance().setIsLandScape(true);
			InitQuickCallback();
			InitQuickSDK();
			AdManager.getinstanc().init();
			Sdk.getInstance().onCreate(act);
		} catch (Exception e) {
			Log.d("QuickSDKH", "error");
			e.printStackTrace();
		}
	}

	/**
	 * Entry point for native code, callable from any thread. The work is posted to the UI thread,
	 * and exceptions are caught inside the runnable, so a bad command only logs instead of
	 * crashing the UI thread.
	 */
	public static void SetSDKInfo(final String jstr) {
		wcdzz.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					_SetSDKInfo(jstr);
				} catch (Exception e) {
					Log.d("_SetSDKInfo", "error");
					e.printStackTrace();
				}
			}
		});
	}
	//渠道初始化SDK
	public void InitQuickSDK() {
		// InitNotifier.onFailed calls this again, so a failed init retries with no limit until it
		// succeeds.
		if(isLogin){
			return;
		}
		if(Debug_or_Release.equals("Debug")){
			Toast.makeText(m_2dAct,"当前是Debug 测试服  请勿提交 !!!!!", Toast.LENGTH_LONG).show();
			Sdk.getInstance().init(m_2dAct, "YOUR_DEBUG_PRODUCT_CODE", "YOUR_DEBUG_PRODUCT_KEY"); // 调用初始化接口
		}else if(wc_or_zj==1){
			debugToastLog(closeToast,"当前SDK初始化的是围城大作战");
			Sdk.getInstance().init(m_2dAct, "YOUR_WC_PRODUCT_CODE", "YOUR_WC_PRODUCT_KEY"); // 调用初始化接口
		}else if(wc_or_zj==2){
			debugToastLog(closeToast,"当前SDK初始化的是最囧游戏");
			Sdk.getInstance().init(m_2dAct, "YOUR_ZJ_PRODUCT_CODE", "YOUR_ZJ_PRODUCT_KEY"); // 调用初始化接口
		}else{
			debugToastLog(closeToast,"初始化错误！！！");
		}
	}

	/**
	 * An empty string only logs. A null string throws here, and SetSDKInfo catches it. For
	 * example, {"type":4,...} goes to SDKPay with the parsed object, while types 0, 6 and 7 get
	 * the raw string. Unknown types do nothing.
	 */
	public static void _SetSDKInfo(final String jstr) {

		int type = -1;
		JSONObject jsonData = null;
		if (jstr.equals("")) {
			debugToastLog(closeToast,"jstr == null");
		} else {
			try {
				jsonData = new JSONObject(jstr);
				type = jsonData.getInt("type");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Valid JSON that has no "type" key leaves type at -1, so the command is dropped here.
			if (type < 0 || jsonData == null) {
				return;
			}
			switch (type) {
			case 0:
//			示例：{“type”:0,”Logintype”:0} Logintype=1表示qq登录
				Login(jstr);
				break;
			case 1:
//				示例：{“type”:1}
				Logout();
				break;
			case 2:
//				示例：{“type”:2}
				SwitchLogin();
				break;
			case 3:
			{
				//严格上报创建和升级数据
				SetGameInfo(jsonData);
				break;
			}
			case 4:
			{
				SDKPay(jsonData);
				break;
			}
			case 5:
//				示例：{“type”:5}
				SDKEixtGame();
				break;
			case 6:
				AdManager.getinstanc().showAD(jstr);
				break;
			case 7:
				Toweixin.getInstance().openWX(jstr);
				break;
			default:
				break;
			}
		}
	}
//登录   渠道登录
	public static void Login(String jstr) {
		// The channel comes from the "plantform_name" meta-data. On the Umeng channel the
		// Logintype field picks the provider. Every other channel posts the QuickSDK login to the
		// UI thread, and the answer arrives in LoginNotifier.
		if(isLogin){
			return;
		}
		if(PublicUtil.getMetaDataStr("plantform_name").equals("taptap")){
			int type = -1;
			// A JSON string without Logintype leaves type at -1, which umengLogin treats as
			// WeChat.
			if (jstr.equals("")) {
				debugToastLog(closeToast,"jstr == null");
			} else {
				try {
					JSONObject jsonData = new JSONObject(jstr);
					type = jsonData.getInt("Logintype");
				} catch (Exception e) {
					e.printStackTrace();
				}
				umengLogin(type);
			}
		}else{
			m_2dAct.runOnUiThread(new Runnable() {
				public void run() {
					User.getInstance().login(m_2dAct);
				}
			});
			// Logged right after the login is posted, before any result has arrived.
			debugToastLog(closeToast,"调用登陆结束啦");
		}
    }
    /**
     * isLogin is not cleared here; only LogoutNotifier.onSuccess clears it.
     */
    public static 	void Logout(){
    	User.getInstance().logout(m_2dAct);
		debugToastLog(closeToast,"调用退出账号结束啦");
    }
	/**
	 * Makes the same logout call as Logout; only the log text differs.
	 */
	public static 	void SwitchLogin(){
		User.getInstance().logout(m_2dAct);
		debugToastLog(closeToast,"调用切换账号结束啦");
	}

	/**
	 * 角色数据上报
	 * RoleCreate：0角色创建，1角色等级提升
	 * RoleName：角色名字
	 * RoleID：角色ID
	 * GameBalance：角色货币
	 * RoleCreateTime：角色注册时间
	 * RoleLevel：角色等级
	 */
	public static void SetGameInfo(JSONObject jsonData) {
		// If any of the six keys is missing, the report is aborted before anything is sent.
		// RoleCreate 0 reports a new role with the flag true and logs a Create_rol event with
		// RoleID. A value of 1 reports a level-up with the flag false and passes RoleLevel,
		// converted by PublicUtil.getIntValue, to UpdateLevel.
		int type;
		GameRoleInfo roleInfo = new GameRoleInfo();
		try {
			type = jsonData.getInt("RoleCreate");

			roleInfo.setGameRoleName(jsonData.getString("RoleName"));
			roleInfo.setGameRoleID(jsonData.getString("RoleID"));
			roleInfo.setGameBalance(
					jsonData.getString("GameBalance"));

			roleInfo.setRoleCreateTime(jsonData.getString("RoleCreateTime"));
			// 角色等级
			roleInfo.setGameUserLevel(jsonData.getString("RoleLevel"));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// 服务器ID
		roleInfo.setServerID("1");
		// 服务器名
		roleInfo.setServerName("1");
		// VIP等级
		roleInfo.setVipLevel("1");
		// 所属帮派
		roleInfo.setPartyName("1");
		// 所属帮派ID
		roleInfo.setPartyId("1");
		// 角色性别
		roleInfo.setGameRoleGender("1");
		// 角色战力
		roleInfo.setGameRolePower("1");
		// 帮派角色ID
		roleInfo.setPartyRoleId("1");
		// 角色在帮派中的名称
		roleInfo.setPartyRoleName("1");
		// 角色职业ID
		roleInfo.setProfessionId("1");
		// 角色职业名称
		roleInfo.setProfession("1");
		roleInfo.setFriendlist("1");

		if (type == 0) {
			User.getInstance().setGameRoleInfo(m_2dAct, roleInfo, true);
			try {
				AppLogSdk.getinstance().EventV3("Create_rol","userID",jsonData.getString("RoleID"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(type == 1){
			User.getInstance().setGameRoleInfo(m_2dAct, roleInfo, false);
			try {
				AppLogSdk.getinstance().UpdateLevel(PublicUtil.getIntValue(jsonData.getString("RoleLevel")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// Passing true always shows this toast, whatever closeToast says.
			debugToastLog(true,"上报错误"+type);
		}

		debugToastLog(closeToast,"上报信息  完成  "+type);

		debugToastLog(closeToast,"调用上传数据结束啦");
	}

	/**
	 * 支付
	 * RoleName：角色名字
	 * RoleID：角色ID
	 * GameBalance：角色货币余额
	 * RoleLevel：角色等级
	 * goodID：商品ID
	 * Amount：支付金额
	 * Count：商品数量
	 * GameOderid ：游戏自己的订单号
	 * ExtrasParams ：透传参数
	 */
	public static void SDKPay( JSONObject jsonData) {
		// If any required key is missing, the method returns before pay is called. Count and
		// Amount arrive as strings and are converted by PublicUtil.getIntValue. For example, with
		// closeToast false, {"goodID":"36","Amount":"30","Count":"1",...} gives goods name 月卡 and
		// amount 30. A goodID other than "35" or "36" is named 钻石.
		GameRoleInfo roleInfo = new GameRoleInfo();
		OrderInfo orderInfo = new OrderInfo();
		try {
			//角色名称
			roleInfo.setGameRoleName(jsonData.getString("RoleName"));
			//角色ID
			roleInfo.setGameRoleID(jsonData.getString("RoleID"));
			//角色余额
			roleInfo.setGameBalance(jsonData.getString("GameBalance"));

			String Str_count=jsonData.getString("Count");
			int count= PublicUtil.getIntValue(Str_count);//购买数量
			String Str_Amount=jsonData.getString("Amount");
			int Amount= PublicUtil.getIntValue(Str_Amount);				// 支付金额

			//调用支付接口传入游戏订单号
			orderInfo.setCpOrderID(jsonData.getString("GameOderid"));
			if (closeToast){
				orderInfo.setAmount(1);
			}else {
				orderInfo.setAmount(Amount);
			}

			orderInfo.setCount(count);
			orderInfo.setGoodsID(jsonData.getString("goodID"));		// 商品id

			orderInfo.setExtrasParams(jsonData.getString("ExtrasParams"));// 游戏扩展参数,在支付回调中返回

			if (jsonData.getString("goodID").equals("35")){
				orderInfo.setGoodsName("周卡");
			}else if(jsonData.getString("goodID").equals("36")){
				orderInfo.setGoodsName("月卡");
			}else {
				orderInfo.setGoodsName("钻石");
			}

			//角色等级
			roleInfo.setGameUserLevel(jsonData.getString("RoleLevel"));

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		//服务器id
		roleInfo.setServerID("1");
		//服务器名称
		roleInfo.setServerName("1");
		//vip等级
		roleInfo.setVipLevel("1");
		//公会名称
		roleInfo.setPartyName("1");
		// The outcome arrives later in PayNotifier, keyed by the GameOderid passed in as the CP
		// order ID.
		Payment.getInstance().pay(m_2dAct, orderInfo, roleInfo);
		debugToastLog(closeToast,"调用支付结束啦");
	}

	/**
	 * Looks a resource up by name and type in the app's own package. Android returns 0 when no
	 * such resource exists.
	 */
	public int getResId(String name, String defType) {
		return m_2dAct.getResources().getIdentifier(name, defType,
				m_2dAct.getPackageName());
	}

    /**
     * The channel's own dialog replaces the game's dialog when the channel has one; its result
     * goes to ExitNotifier. In the game dialog, confirming finishes the activity and ends the
     * process, and cancelling only closes the dialog. The log line runs as soon as the dialog is
     * shown.
     */
    public static void SDKEixtGame(){
		// 渠道有退出框时调用SDK的退出接口
		if (QuickSDK.getInstance().isShowExitDialog()) {
			Sdk.getInstance().exit(m_2dAct);
		} else {
		// 否则使用游戏自己的退出提示框
			new AlertDialog.Builder(m_2dAct).setTitle("退出")
				.setMessage("是否退出游戏?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						m_2dAct.finish();
						System.exit(0);
					}
				}).setNegativeButton("取消", null).show();
		}
		debugToastLog(closeToast,"调用退出游戏结束啦");
    }

	/**
	 * 游戏SDK回调
	 */
	public void InitQuickCallback() {
		// On the Umeng channel only the Umeng listener is built, so no QuickSDK listeners are
		// registered and login results come from Umeng.
		if(PublicUtil.getMetaDataStr("plantform_name").equals("taptap")){
			InitumengLoginCallback();
		}else{
			QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
				@Override
				public void onSuccess() {
					debugToastLog(closeToast,"Init Success");

					// One login on every channel: isLogin is set only when a login answers, so a
					// second call here would start a second login.
					Login("");  //初始化自动登陆

				}

				@Override
				public void onFailed(String message, String trace) {
					debugToastLog(closeToast,"Init failed" + "msg:" + message);
					// Re-runs init on every failure.
					InitQuickSDK();
				}
			});
			QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
				@Override
				public void onSuccess(UserInfo userInfo) {
					// Set before the JSON is built, so isLogin stays true even if building the
					// JSON throws.
					isLogin = true;
					try {
						JSONObject joData = new JSONObject();
						// 登陆成功，userInfo返回用户的渠道唯一ID和token
						joData.put("UID", userInfo.getUID());// String
						joData.put("Token", userInfo.getToken());// String
						joData.put("Name", userInfo.getUserName());// String
						joData.put("type","Login_Success");
						 // Example payload:
						 // {"UID":"...","Token":"...","Name":"...","type":"Login_Success"}.
						 QuickUserSucess(joData.toString());
						debugToastLog(false,"Login SuccessUID:"
								+ userInfo.getUID() + "token: "
								+ userInfo.getToken()+ "\tName :"
								+ userInfo.getUserName());
					} catch (Exception e)
					{
						return;
					}
				}

				@Override
				public void onFailed(String message, String trace) {
					// For the three listed channels a failed login starts a new one. isLogin is
					// still false at that point, so Login goes ahead, and this repeats on every
					// failure.
					if(PublicUtil.getMetaDataStr("plantform_name").equals("meizu") ||
							PublicUtil.getMetaDataStr("plantform_name").equals("ali") ||
							PublicUtil.getMetaDataStr("plantform_name").equals("m4399")){  //失败后自动登陆
						Login("");
					}
					debugToastLog(closeToast,"Login Failed" + "msg:" + message);
				}

				@Override
				public void onCancel() {
					// Cancelling on the same channels also reopens the login.
					if(PublicUtil.getMetaDataStr("plantform_name").equals("meizu") ||
							PublicUtil.getMetaDataStr("plantform_name").equals("ali") ||
							PublicUtil.getMetaDataStr("plantform_name").equals("m4399")){  //取消后自动登陆
						Login("");
					}
					debugToastLog(closeToast,"Login Cancel");
				}
			});

			QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
				@Override
				public void onSuccess() {
					try {
						// Cleared before the native call, so Login can run again afterwards.
						isLogin = false;
						JSONObject joData = new JSONObject();
						joData.put("type","Logout_Success");
						QuickUserSucess(joData.toString());
					} catch (Exception e) {
					}
					// On m4399, a new login starts once isLogin is cleared above.
					if(PublicUtil.getMetaDataStr("plantform_name").equals("m4399")){  //退出后自动登陆
						Login("");
					}
					debugToastLog(closeToast,"Logout Success");
				}

				@Override
				public void onFailed(String message, String trace) {
					debugToastLog(closeToast,"Logout Failed" + "msg:" + message);
				}
			});

			QuickSDK.getInstance().setSwitchAccountNotifier(
					new SwitchAccountNotifier() {
						@Override
						public void onSuccess(UserInfo userInfo) {
							// A switch reports the same Login_Success type as a normal login, so
							// the native side handles both the same way.
							isLogin = true;
							try {
								JSONObject joData = new JSONObject();
								// 切换成功，userInfo返回用户的渠道唯一ID和token
								joData.put("UID", userInfo.getUID());// String
								joData.put("Token", userInfo.getToken());// String
								joData.put("Name", userInfo.getUserName());// String
								joData.put("type","Login_Success");
								QuickUserSucess(joData.toString());
							} catch (Exception e) {
							}
							debugToastLog(closeToast,"Switch Success" + "UID:"
									+ userInfo.getUID() + "Token: "
									+ userInfo.getToken());
						}

						@Override
						public void onFailed(String message, String trace) {
							debugToastLog(closeToast,
									"Switch failed" + " msg:" + message);
						}

						@Override
						public void onCancel() {
							debugToastLog(closeToast,"Switch Cancel");
						}
					});

			QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
				@Override
				public void onSuccess(String sdkOrderID, String cpOrderID,
						String extrasParams) {
					try {
						//游戏自己拼装数据
						JSONObject joData = new JSONObject();
						// The keys are spelled quickOderID and cpOderID, and the native parser
						// must use these exact names.
						joData.put("quickOderID", sdkOrderID);
						joData.put("cpOderID", cpOrderID);
						joData.put("extrasParams", extrasParams);
						joData.put("type","Pay_Success");
						debugToastLog(closeToast,"Pay Success " );
						QuickUserSucess(joData.toString());
					} catch (Exception e) {
						return;
					}
				}

				@Override
				public void onFailed(String cpOrderID, String message,
						String trace) {
					// A failed payment while no one is logged in starts a login.
					if(!isLogin){
						Login("");
					}

					debugToastLog(closeToast,"Pay failed" + " msg: " + message);
					
				}

				@Override
				public void onCancel(String cpOrderID) {
					debugToastLog(closeToast,"Pay Cancel " );
				}
			});

			// Success and failure both end the activity and the process.
			QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
				@Override
				public void onSuccess() {
					m_2dAct.finish();
					System.exit(0);
				}

				@Override
				public void onFailed(String message, String trace) {
				 	m_2dAct.finish();
					System.exit(0);
				}
			});
		}
	}

	/**
	 * The channel type is turned into a String by concatenation.
	 */
	public static String ChannelTypeID() {
		return Extend.getInstance().getChannelType() + "";
	}
	/**
	 * These lifecycle methods only forward to the SDKs, so the activity has to call each one from
	 * its matching callback.
	 */
	protected void onStart() {
		Sdk.getInstance().onStart(m_2dAct);
	}

	protected void onRestart() {
		Sdk.getInstance().onRestart(m_2dAct);
	}

	protected void onPause() {
		AdManager.getinstanc().onPause();
		Sdk.getInstance().onPause(m_2dAct);
	}

	protected void onResume() {
		AdManager.getinstanc().onResume();
		Sdk.getInstance().onResume(m_2dAct);
	}

	protected void onStop() {
		Sdk.getInstance().onStop(m_2dAct);
	}

	/**
	 * Steps run in order: ads are released, the logout is sent, the Sdk is destroyed, and then the
	 * process is killed.
	 */
	protected void onDestroy() {
		AdManager.getinstanc().onDestroy();
		Logout();
		Sdk.getInstance().onDestroy(m_2dAct);
		android.os.Process.killProcess(android.os.Process.myPid());
	    System.exit(0);
	}

	protected void onNewIntent(Intent intent) {
		Sdk.getInstance().onNewIntent(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Sdk.getInstance().onActivityResult(m_2dAct, requestCode, resultCode,
				data);
	}

	/**
	 * showToast = true shows a long toast on the UI thread. The message is always logged under "GameTag".
	 */
	public static void debugToastLog(Boolean showToast,final String msg) {
		// The message is logged at error level in both branches; the toast is posted to the UI
		// thread, so this can be called from any thread.
		if (showToast) {
			m_2dAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(m_2dAct, msg, Toast.LENGTH_LONG).show();
				}
			});
			Log.e("GameTag", msg);
		}else {
			Log.e("GameTag", msg);
		}
	}
	// 友盟登录
	public static void umengLogin(int type) {
		// Type 1 selects QQ, and any other value, including -1, selects WeChat. umAuthListener
		// must be set first by InitumengLoginCallback; the same activity, wcdzz.mActivity, is used
		// for every UMShareAPI call.
		SHARE_MEDIA Logintype;

		if (type == 1) {
			Logintype = SHARE_MEDIA.QQ;
		} else {
			Logintype = SHARE_MEDIA.WEIXIN;
		}


		UMShareConfig config = new UMShareConfig();
		// Asks Umeng to authorize before it fetches the user info.
		config.isNeedAuthOnGetUserInfo(true);
		UMShareAPI.get(wcdzz.mActivity).setShareConfig(config);
		UMShareAPI.get(wcdzz.mActivity).getPlatformInfo(wcdzz.mActivity, Logintype,umAuthListener);

	}
//	taptap渠道不走QuickSDK，使用友盟登录
	public static void InitumengLoginCallback() {

		// Only onComplete reports to native code. Errors and cancels are only logged, so the game
		// gets no failure message.
		umAuthListener = new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				debugToastLog(closeToast,"onStart"+platform);
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int code,
								   Map<String, String> data) {
					debugToastLog(closeToast,"uid--->"+data.get("uid"));
				try {
					JSONObject joData = new JSONObject();
					// Only the uid is sent: there is no token or name, unlike the QuickSDK login
					// payload.
					joData.put("UID", data.get("uid"));
					joData.put("type","Login_Success");
					QuickUserSucess(joData.toString());
				} catch (Exception e) {
					return;
				}
			}


			@Override
			public void onError(SHARE_MEDIA platform, int code, Throwable throwable) {
				debugToastLog(closeToast,"登陆错误"+code);
			}


			@Override
			public void onCancel(SHARE_MEDIA platform, int code) {
				debugToastLog(closeToast,"onCancel"+code);

			}

		};
	}

}
