/*
 * Stand-in for a part of TalkingData Game Analytics (a closed analytics service, not served here)
 * that TalkingDataGA calls: the records the service keeps.
 */
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TDGAAccount;

import java.util.Map;

public class Records {

    public static class EventRecord {
        final String sessionId;
        final TDGAAccount account;
        final String eventId;
        final Map data;

        public EventRecord(String sessionId, TDGAAccount account, String eventId, Map data) {
            this.sessionId = sessionId;
            this.account = account;
            this.eventId = eventId;
            this.data = data;
        }

        @Override
        public String toString() {
            return eventId + " " + data + " " + account + " " + sessionId;
        }
    }
}
