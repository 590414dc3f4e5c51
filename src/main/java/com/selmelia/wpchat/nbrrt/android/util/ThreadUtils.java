/*
 * Two process-wide daemon pools. A cached pool runs the tasks, and a single scheduler thread only
 * waits out delays and then hands each task to that pool, so a slow task never holds up later
 * scheduled ones.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 后台线程池
 */
public abstract class ThreadUtils {

    /** 守护线程，不阻止进程退出 */
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // All threads share one name. They are daemon threads, so they never keep the process
            // alive.
            Thread thread = new Thread(runnable, "wpchat-worker");
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * The cached pool grows with demand and reuses idle threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(DAEMON);

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(DAEMON);

    /**
     * 在后台线程中执行
     */
    public static void excute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * 延时delayMillis毫秒后在后台线程中执行
     */
    public static void schedule(final Runnable runnable, long delayMillis) {
        // Passing the task on keeps the one scheduler thread free to fire other timers on time.
        SCHEDULER.schedule(new Runnable() {
            @Override
            public void run() {
                excute(runnable);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

}
