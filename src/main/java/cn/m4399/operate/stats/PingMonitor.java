package cn.m4399.operate.stats;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the network delay that is measured (in ms, 0 or less for none) on to the views that show
 * it.
 */
public class PingMonitor {
    private final List<PingListener> listeners = new ArrayList<>();

    public interface PingListener {
        void onPingUpdated(int ping);
    }

    public void addListener(PingListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PingListener listener) {
        listeners.remove(listener);
    }

    public void onPingUpdated(int ping) {
        for (PingListener listener : new ArrayList<>(listeners)) {
            listener.onPingUpdated(ping);
        }
    }
}
