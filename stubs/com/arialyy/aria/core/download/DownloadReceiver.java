/*
 * Stand-in for Aria's DownloadReceiver: register() binds the object's generated relay
 * (<its class>$$DownloadListenerProxy) as the library does; load() addresses a new download by URL
 * or an existing one by task id.
 */
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.scheduler.NormalTaskListener;
import com.arialyy.aria.core.scheduler.TaskSchedulers;
import com.arialyy.aria.core.task.DownloadTask;

public class DownloadReceiver {
    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
    }

    @SuppressWarnings("unchecked")
    public void register() {
        String name = obj.getClass().getName() + "$$DownloadListenerProxy";
        try {
            NormalTaskListener<DownloadTask> relay = (NormalTaskListener<DownloadTask>)
                    Class.forName(name, true, obj.getClass().getClassLoader()).getDeclaredConstructor().newInstance();
            relay.setListener(obj);
            TaskSchedulers.register(obj, relay);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no Aria relay " + name, e);
        }
    }

    public HttpBuilderTarget load(String url) {
        return new HttpBuilderTarget(url);
    }

    public HttpNormalTarget load(long taskId) {
        return new HttpNormalTarget(taskId);
    }
}
