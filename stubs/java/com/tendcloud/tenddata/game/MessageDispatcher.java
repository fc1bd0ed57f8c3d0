/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: the queue on the controller thread that records pages (1 resume, 2 pause), events (5) and the start (100) in the log under the tag "TalkingData".
 */
package com.tendcloud.tenddata.game;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tendcloud.tenddata.TalkingDataGA;

public class MessageDispatcher {
    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(TalkingDataGA.controllerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case 1:
                        Log.i("TalkingData", "page resume " + msg.obj + " " + Session.sessionId);
                        break;
                    case 2:
                        Log.i("TalkingData", "page pause " + msg.obj + " " + Session.sessionId);
                        break;
                    case 5:
                        Log.i("TalkingData", "event " + msg.obj);
                        break;
                    case 100:
                        Log.i("TalkingData", "start " + SdkConfig.appId + " " + SdkConfig.channelId + " " + Session.sessionId);
                        break;
                    default:
                        break;
                    }
                }
            };
        }
        return handler;
    }
}
