/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: the listener of the test-device mode (the service never marks a device here).
 */
package com.tendcloud.tenddata.game;

public class TestDeviceHandler {
}
