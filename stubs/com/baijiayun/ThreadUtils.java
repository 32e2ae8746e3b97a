/*
 * Stand-in for the RTC engine's ThreadUtils: runs a task on a handler's thread and waits for it.
 */
package com.baijiayun;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
    /**
     * Runs the task at the front of the handler's queue and blocks, ignoring interrupts, until it
     * is done; on the handler's own thread it runs at once. The task's exception is rethrown here.
     */
    public static void invokeAtFrontUninterruptibly(Handler handler, Runnable runnable) {
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        RuntimeException[] failure = new RuntimeException[1];
        handler.postAtFrontOfQueue(() -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            }
            done.countDown();
        });
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
