package com.nj.baijiayun.downloader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.arialyy.aria.core.task.DownloadTask;

import org.junit.Test;

import java.io.IOException;

/** The relay Aria generates hands each task event to the manager, which keeps the task's state. */
public class FileDownloadManagerTest {

    @Test
    public void relayedEventsSetEachTasksState() {
        FileDownloadManager manager = new FileDownloadManager();
        FileDownloadManager$$DownloadListenerProxy relay = new FileDownloadManager$$DownloadListenerProxy();
        relay.setListener(manager);
        DownloadTask ok = new DownloadTask("http://localhost/a.pdf");
        DownloadTask missing = new DownloadTask("http://localhost/missing.pdf");

        relay.onWait(ok);
        assertEquals(FileDownloadManager.State.WAIT, manager.getState(ok.getKey()));
        relay.onPre(ok);
        assertEquals(FileDownloadManager.State.PRE, manager.getState(ok.getKey()));
        relay.onTaskRunning(ok);
        assertEquals(FileDownloadManager.State.RUNNING, manager.getState(ok.getKey()));
        relay.onTaskStop(ok);
        assertEquals(FileDownloadManager.State.STOP, manager.getState(ok.getKey()));
        relay.onTaskResume(ok);
        assertEquals(FileDownloadManager.State.RESUME, manager.getState(ok.getKey()));
        assertNull(manager.getState(missing.getKey()));

        relay.onTaskFail(missing, new IOException("404"));
        relay.onTaskComplete(ok);
        assertEquals(FileDownloadManager.State.FAIL, manager.getState(missing.getKey()));
        assertEquals(FileDownloadManager.State.COMPLETE, manager.getState(ok.getKey()));
    }
}
