/*
 * Bridges game calls to the WeChat Open SDK. One static IWXAPI is built from wcdzz.mActivity and
 * the value PublicUtil.getMetaDataStr gives for "weixinshare_id". openWX uses it to launch a mini
 * program named in a JSON string. share passes requests unchanged to the WeixinShare singleton,
 * which holds its own IWXAPI.
 */
package com.brivovia.com;

import com.lz.wcdzz.PublicUtil;
import com.lz.wcdzz.wcdzz;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Toweixin {

  /**
   * Both getInstance and the constructor assign this, so it always points at the object built most
   * recently.
   */
  public static Toweixin instance = null;
  public static Toweixin getInstance()
  {
   if(instance==null)
   {
    instance = new Toweixin();
   }
   return instance;
  }
  
  /**
   * Every construction replaces the static api, so openWX on any instance uses the IWXAPI made by
   * the latest constructor call.
   */
  public Toweixin()
  {
    instance = this;
    
    String appId  = PublicUtil.getMetaDataStr("weixinshare_id");
    
    api = WXAPIFactory.createWXAPI(wcdzz.mActivity, appId);
  }
  public static IWXAPI api = null;
  
 
   
  public void share(String Jstr,int targetScene ){
    
   WeixinShare.getinstance().Share(Jstr, targetScene);
  }
  
 // 小游戏—打开小程序，只需要操作2步
 // 第一步做准备，填入小程序原始id和版本类型等
 // 第二步调用sendReq(req)接口，拉起小程序即可
 // 其中userName这个字段在微信公众平台小程序管理页面里都可以找到，形式是"gh_" + 12位字母组成的一串字符串，type为零（或者不填）拉起正式版本，为1拉起测试版，为2拉起体验版
  public void openWX(String Jstr)
  {
   // This default is kept when parsing fails or the "weixinMiniAppid" key is missing; both cases
   // only print a stack trace.
   String WXAPPID = "gh_xxxxxxxxxxxx";
   try {
    JSONObject WeixinJson = new JSONObject(Jstr);
    String tempID = WeixinJson.getString("weixinMiniAppid");
    // An empty id counts as absent, so {"weixinMiniAppid":""} still launches the default user
    // name.
    if(!tempID.equals(""))
    {
     WXAPPID = tempID;
    }
   } catch (JSONException e) {
    e.printStackTrace();
   }
   WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
   req.userName = WXAPPID;  // 填小程序原始id
   req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
   api.sendReq(req);
  }
}
