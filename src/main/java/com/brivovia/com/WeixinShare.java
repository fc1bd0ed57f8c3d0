/*
 * Sends WeChat share requests described by a JSON string. Share first stores the JSON in ShareData
 * and maps the caller's scene number into mTargetScene. It then chooses a sharing routine by
 * "Share_Type". The routines read those two fields instead of taking arguments, so Share must set
 * both before dispatching. Only the text path builds and sends a SendMessageToWX request.
 */
package com.brivovia.com;

import com.lz.wcdzz.PublicUtil;
import com.lz.wcdzz.QuickSDKH;
import com.lz.wcdzz.wcdzz;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinShare {

  private static WeixinShare instance = null;
  
  private static IWXAPI api;
  
  /**
   * Written by Share and later parsed again by ShareText, so it always holds the current request's
   * JSON.
   */
  private String ShareData = "";
  
  public boolean WXShareLog = true;
  
  private String appid = PublicUtil.getMetaDataStr("weixinshare_id");
          
          
  private int  mTargetScene =0;

  
  public static WeixinShare getinstance()
  {
   if(instance == null)
   {
    instance = new WeixinShare();
   }
   return instance;
  }
  
  private WeixinShare()
  {
    instance = this;
    
    appid = PublicUtil.getMetaDataStr("weixinshare_id");
    QuickSDKH.debugToastLog(WXShareLog, "wxAppid : " + appid);

    api = WXAPIFactory.createWXAPI(wcdzz.mActivity, appid);
   
  }
  
  
  public void Share( String Jstr ,int TargetScene)
  {
   ShareData = Jstr;
   setTargetScene(TargetScene);
   
   
   // An empty string skips the type lookup. ShareText's own parse then throws, so the placeholder
   // text is sent.
   if(Jstr.equals("") || Jstr == "")
   {
    ShareText();
    return;
   }
   int shareType = -1;
   try {
    JSONObject job = new JSONObject(ShareData);
    // A missing or non-integer "Share_Type" throws into the catch and nothing is sent. Only 0, 2
    // and 3 select a routine; any other number selects none.
    shareType = job.getInt("Share_Type");
    QuickSDKH.debugToastLog(WXShareLog, "ShareType :"+shareType);
    if(shareType ==0)
    {
     ShareWebUrl();
    }
    else if(shareType ==2)
    {
     ShareImage();
    }
    else if (shareType ==3)
    {
     ShareText();
    }
   } catch (JSONException e) {
    QuickSDKH.debugToastLog(WXShareLog, "WX Share  catch !!!!");
    e.printStackTrace();
   }
   

   
  }
  
  
  
  
  /**
   * Maps 1 to a chat session, 2 to the timeline and 3 to favorites. Every other value, including
   * 0, falls back to a chat session.
   */
  private void setTargetScene(int targetScene )
  {
   switch (targetScene) {
     case 1:
    mTargetScene = SendMessageToWX.Req.WXSceneSession;
    break;
   case 2:
    mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
    break;
   case 3:
    mTargetScene = SendMessageToWX.Req.WXSceneFavorite;
    break;

   default:
    mTargetScene = SendMessageToWX.Req.WXSceneSession;
    break;
   }
  }
  
  private void ShareWebUrl()
  {
  }
  
  private void ShareImage()
  {
   
  }
  
  private  void ShareText()
  {
   WXTextObject textobj = new WXTextObject();
   // Set before parsing so the message still has text when ShareData is empty or lacks
   // "Share_Text".
   textobj.text = " text !!! ";
   try {
    textobj.text = new JSONObject(ShareData).getString("Share_Text");
   } catch (JSONException e) {
    // no share data or no Share_Text in it: the placeholder stays
   }
   WXMediaMessage msg = new WXMediaMessage();
   msg.mediaObject = textobj;
   msg.description = textobj.text;
   SendMessageToWX.Req req = new SendMessageToWX.Req();
   req.message = msg;
   // Gives each request a distinct transaction tag such as "text" followed by the current
   // millisecond count.
   req.transaction = buildTransaction("text");
   req.scene = mTargetScene;
   api.sendReq(req);
  }
  
  private String buildTransaction(final String type) {
    // A null type yields just the millisecond count.
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }
  
  
  
 
  }
