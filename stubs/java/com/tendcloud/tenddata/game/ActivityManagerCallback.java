/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: on systems before API 14, the proxy of the activity manager that reports page pauses and resumes.
 */
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TalkingDataGA;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ActivityManagerCallback implements InvocationHandler {
    Object target;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (TalkingDataGA.appContext != null && method.getName().startsWith("activity")) {
            if (method.getName().equals("activityResumed")) {
                TalkingDataGA.sendPageResume(TalkingDataGA.appContext, String.valueOf(args[0]));
            } else if (method.getName().equals("activityPaused")) {
                TalkingDataGA.sendPagePause(TalkingDataGA.appContext, String.valueOf(args[0]));
            }
        }
        return method.invoke(target, args);
    }
}
