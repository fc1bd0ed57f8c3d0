/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: the test-device mode: keeps the listener told when the service marks this device.
 */
package com.tendcloud.tenddata.game;

import android.content.Context;

public class TestDeviceManager {
    private static TestDeviceManager instance;
    TestDeviceHandler listener;

    public static synchronized TestDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new TestDeviceManager();
        }
        return instance;
    }

    public void registerTestDeviceListener(TestDeviceHandler handler) {
        listener = handler;
    }
}
