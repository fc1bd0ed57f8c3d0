/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: the activity callbacks that report page pauses, and resumes when TalkingDataGA.lifecycleResumeEnabled.
 */
package com.tendcloud.tenddata.game;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tendcloud.tenddata.TalkingDataGA;

public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(Activity activity) {
        if (TalkingDataGA.lifecycleResumeEnabled) {
            TalkingDataGA.sendPageResume(activity, activity.getLocalClassName());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        TalkingDataGA.sendPagePause(activity, activity.getLocalClassName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
