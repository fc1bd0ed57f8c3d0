package cn.m4399.operate.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs tasks on the main thread: once, or again and again at a fixed period until cancelled.
 */
public class Scheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Runnable> repeating = new HashSet<Runnable>();

    public void post(Runnable task) {
        handler.post(task);
    }

    /**
     * The first run comes one period after the call, not at once.
     */
    public void postRepeating(final Runnable task, final long periodMillis) {
        repeating.add(task);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A cancelled task stops at its next tick, because the set no longer holds it.
                if (repeating.contains(task)) {
                    task.run();
                    handler.postDelayed(this, periodMillis);
                }
            }
        }, periodMillis);
    }

    public void cancel(Runnable task) {
        repeating.remove(task);
        // removeCallbacks only drops direct posts of task. The repeating wrapper is another
        // Runnable and stops through the set check.
        handler.removeCallbacks(task);
    }

    public void cancelAll() {
        repeating.clear();
        // null removes every callback and message on this handler, the repeating wrappers
        // included.
        handler.removeCallbacksAndMessages(null);
    }
}
