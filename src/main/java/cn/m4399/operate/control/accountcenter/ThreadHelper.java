package cn.m4399.operate.control.accountcenter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the account code's blocking work off the main thread.
 */
class ThreadHelper {
    /**
     * In a cached pool, each task takes an idle thread or a new one, with no cap on the count.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
