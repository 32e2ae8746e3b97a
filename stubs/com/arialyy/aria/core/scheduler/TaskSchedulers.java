/*
 * Stand-in for Aria's task scheduler: runs up to two downloads at once (Aria's default), queues
 * the rest, and hands every task event to each registered relay on the main thread, as Aria does.
 */
package com.arialyy.aria.core.scheduler;

import android.os.Handler;
import android.os.Looper;

import com.arialyy.aria.core.task.DownloadTask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Keeps static maps of registered relays and known tasks; create gives each task a new id and
 * schedule runs at most two at once on a cached pool, parking the rest in insertion order. When a
 * run ends, finished frees its slot and starts the oldest waiting task. Every event is posted to
 * the main looper and sent to each relay.
 */
public final class TaskSchedulers {
    private static final int MAX_RUNNING = 2;
    private static final Map<Object, NormalTaskListener<DownloadTask>> relays = new ConcurrentHashMap<>();
    private static final Map<Long, DownloadTask> tasks = new ConcurrentHashMap<>();
    private static final Map<DownloadTask, Boolean> waiting = new LinkedHashMap<>(); // task -> resumed
    private static final Set<DownloadTask> active = new HashSet<>();
    private static final Set<DownloadTask> stopping = ConcurrentHashMap.newKeySet();
    private static final AtomicLong ids = new AtomicLong();
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void register(Object obj, NormalTaskListener<DownloadTask> relay) {
        relays.put(obj, relay);
    }

    public static long create(String url, String filePath) {
        DownloadTask task = new DownloadTask(ids.incrementAndGet(), url, filePath);
        tasks.put(task.getId(), task);
        schedule(task, false);
        return task.getId();
    }

    public static synchronized void stop(long taskId) {
        DownloadTask task = tasks.get(taskId);
        if (task != null && waiting.remove(task) != null) {
            post(l -> l.onTaskStop(task));
        } else if (active.contains(task)) {
            stopping.add(task);
        }
    }

    /** Resumes a stopped or failed task; a completed one is no longer known. */
    public static synchronized void resume(long taskId) {
        DownloadTask task = tasks.get(taskId);
        if (task != null && !active.contains(task) && !waiting.containsKey(task)) {
            schedule(task, true);
        }
    }

    private static synchronized void schedule(DownloadTask task, boolean resume) {
        if (active.size() >= MAX_RUNNING) {
            waiting.put(task, resume);
            post(l -> l.onWait(task));
            return;
        }
        active.add(task);
        post(resume ? l -> l.onTaskResume(task) : l -> l.onPre(task));
        pool.execute(() -> {
            try {
                boolean done = task.download(resume, () -> post(l -> l.onTaskRunning(task)),
                        () -> stopping.contains(task));
                if (done) {
                    tasks.remove(task.getId());
                }
                post(done ? l -> l.onTaskComplete(task) : l -> l.onTaskStop(task));
            } catch (Exception e) {
                post(l -> l.onTaskFail(task, e));
            }
            finished(task);
        });
    }

    private static synchronized void finished(DownloadTask task) {
        active.remove(task);
        stopping.remove(task);
        Iterator<Map.Entry<DownloadTask, Boolean>> next = waiting.entrySet().iterator();
        if (next.hasNext()) {
            Map.Entry<DownloadTask, Boolean> entry = next.next();
            next.remove();
            schedule(entry.getKey(), entry.getValue());
        }
    }

    private static void post(Consumer<NormalTaskListener<DownloadTask>> event) {
        new Handler(Looper.getMainLooper()).post(() -> relays.values().forEach(event));
    }
}
