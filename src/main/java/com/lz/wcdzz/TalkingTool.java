/*
 * Forwards game analytics to TalkingData and AppLogSdk from strings packed with delimiters, each
 * method splitting its input and passing the parts to SDK calls. Apart from setTDUserData, the
 * splitting methods index the parts without checking their count, so input with too few parts
 * throws.
 */
package com.lz.wcdzz;

import android.content.Context;
import android.util.Log;

import com.ad.sdk.AppLogSdk;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

public class TalkingTool {

	//统计页面
	public static void beginLogPageView(String pagename) {
		Context context = wcdzz.getContext();
		TCAgent.onPageStart(context, pagename);
		AppLogSdk.getinstance().onPause();
	}
	public static void endLogPageView(String pagename) {
		Context context = wcdzz.getContext();
		TCAgent.onPageEnd(context, pagename);
		AppLogSdk.getinstance().onResume();
	}
	//统计事件
	public static void userEventLog(String EventInfo){
		// Fields are separated by five pipes, escaped for the regex; e.g. "boss|||||stage|||||3"
		// sends event "boss" with label "stage" and the map {stage=3}.
		String[] infos = EventInfo.split("\\|\\|\\|\\|\\|");
		Context context = wcdzz.getContext();
		 Map<String, String> info = new HashMap<String, String>();
		  info.put(infos[1],infos[2]);
		  android.util.Log.d("userEventLog", infos[0]);
		  android.util.Log.d("userEventLog", infos[1]);
		  android.util.Log.d("userEventLog", infos[2]);
		 TCAgent.onEvent(context, infos[0], infos[1],info);
		 // Repeats the earlier put with the same key and value, so the map sent to TalkingDataGA
		 // is unchanged.
		 info.put(infos[1],infos[2]);
		 TalkingDataGA.onEvent(infos[0], info);
	}
	//TD统计
	public static void setTDUserData(String infoStr) {
		
		String[] infos = infoStr.split("======");
		// Expects an account id, a name and a level separated by six equals signs; with fewer
		// parts nothing is sent.
		if(infos.length >= 3&&infos != null && infos[0] != null && infos[1] != null && infos[2] != null)
		{
			TDGAAccount account = TDGAAccount.setAccount(infos[0]);
			account.setAccountName(infos[1]);
			//向TalkingData发送等级数据
			account.setLevel(PublicUtil.getIntValue(infos[2]));
			AppLogSdk.getinstance().UpdateLevel(PublicUtil.getIntValue(infos[2]));
		}
	}
	//TD任务
	public static void setTDTaskData(String infoStr) {
		String[] infos = infoStr.split("======");
		int task_type = PublicUtil.getIntValue(infos[1]);
		
		// 1 begins the mission, 2 completes it, and any other type fails it with infos[2] as the
		// reason.
		if(task_type == 1)
			TDGAMission.onBegin( infos[0] );
		else if(task_type == 2)
			TDGAMission.onCompleted( infos[0]);
		else
			TDGAMission.onFailed( infos[0] , infos[2]);
	}
	public static void setTDRecharge(String infoStr) {//充值
		String[] infos = infoStr.split("======");
		// The parts are order id, amount and virtual currency amount; the request and its success
		// are reported together, with wcdzz.plantform in both the second and the last argument
		// slots.
		TDGAVirtualCurrency.onChargeRequest(infos[0], wcdzz.plantform, PublicUtil.getDoubleValue(infos[1]), "RMB", PublicUtil.getDoubleValue(infos[2]), wcdzz.plantform);
		TDGAVirtualCurrency.onChargeSuccess(infos[0]);
	}
	
	public static void setTDItem(String infoStr) {//购买、使用 item
		Log.d("set td item" , infoStr);
		String[] infos = infoStr.split("======");
		int item_type = PublicUtil.getIntValue(infos[2]);
		// Type 1 records a purchase of infos[1] items at price infos[3]; any other type records
		// the use of infos[1] items.
		if(item_type == 1)
			TDGAItem.onPurchase(infos[0], PublicUtil.getIntValue(infos[1]), PublicUtil.getDoubleValue(infos[3]));
		else
			TDGAItem.onUse(infos[0], PublicUtil.getIntValue(infos[1]));
			
	}
}
