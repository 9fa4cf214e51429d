/*
 * Lazily creates one process-wide thread pool for ad tasks; execute() builds the pool on first
 * use, and its threads are named with a "bnad_" prefix.
 */
package com.jaltano.bnsmallsdk.utils;

import android.support.annotation.NonNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BnAdThreadPoolExecutor {

    public static final int CORE_SIZE = 4;
    public static final int MAX_SIZE = 10;
    private static volatile BnAdThreadPoolExecutor bnAdThreadPoolExecutor;
    private ThreadPoolExecutor pool;
    private ArrayBlockingQueue<Runnable> arrayQueue;
    private BnAdThreadFactory threadFactory;

    public static BnAdThreadPoolExecutor getInstance() {

        if (bnAdThreadPoolExecutor == null) {
            synchronized (BnAdThreadPoolExecutor.class) {
                if (bnAdThreadPoolExecutor == null) {
                    bnAdThreadPoolExecutor = new BnAdThreadPoolExecutor();
                }
            }
        }

        return bnAdThreadPoolExecutor;
    }

    public void init() {
        arrayQueue = new ArrayBlockingQueue<>(8);
        threadFactory = new BnAdThreadFactory();
        // Tasks fill four core threads first, then the 8-slot queue, then up to ten threads. With
        // ten running and eight queued, the next task is rejected by the default policy with
        // RejectedExecutionException.
        pool = new ThreadPoolExecutor(CORE_SIZE, MAX_SIZE, 1, TimeUnit.SECONDS, arrayQueue, threadFactory);
        // Idle threads, core ones included, end after one second, so an idle pool holds no
        // threads.
        pool.allowCoreThreadTimeOut(true);

    }

    /**
     * Synchronized so concurrent first calls build only one pool.
     */
    public synchronized void execute(Runnable runnable) {

        if (pool == null) {
            init();
        }

        pool.execute(runnable);

    }

    public void shutDown() {
        if (pool != null) {
            // The pool is kept, not nulled, so a later execute() is rejected instead of building a
            // new pool.
            pool.shutdown();
        }
    }


    public static class BnAdThreadFactory implements ThreadFactory {


        @Override
        public Thread newThread(@NonNull Runnable r) {

            Thread thread = new Thread(r);
            thread.setName("bnad_" + thread.getName());

            return thread;
        }
    }
}
