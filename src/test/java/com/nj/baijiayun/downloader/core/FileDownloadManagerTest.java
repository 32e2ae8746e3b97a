/*
 * Serves a generated 200 000-byte file from a local HTTP server and downloads it with
 * FileDownloadManager into a temporary folder. A helper steps the main looper and records each
 * change of the task's state until the task completes, fails or 10 seconds pass. The served file
 * must go PRE, RUNNING, COMPLETE and match byte for byte. A missing path answers 404 and must go
 * PRE, FAIL. The server is stopped in finally, even when an assertion fails.
 */
package com.nj.baijiayun.downloader.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A file served on this machine is downloaded through Aria; the manager follows each task's state. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadsServedFileAndFailsOnMissingOne() throws Exception {
        byte[] content = new byte[200_000];
        for (int i = 0; i < content.length; i++) {
            // Every byte comes from its own index, so a chunk written at the wrong offset fails
            // the array comparison.
            content[i] = (byte) (i * 31 + i / 7);
        }
        // Port 0 lets the system choose a free loopback port, and backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/notes.pdf");
            // A 200 declares the exact body length. A 404 passes −1, which sends no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? content.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) {
                    body.write(content);
                }
            }
        });
        server.start();
        try {
            // The chosen port is read back from the server, since it was not fixed in advance.
            String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                    + server.getAddress().getPort();
            FileDownloadManager manager = new FileDownloadManager();

            File file = new File(folder.getRoot(), "notes.pdf");
            manager.download(base + "/notes.pdf", file.getPath());
            assertEquals(Arrays.asList(FileDownloadManager.State.PRE, FileDownloadManager.State.RUNNING,
                    FileDownloadManager.State.COMPLETE), statesUntilEnd(manager, base + "/notes.pdf"));
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));

            manager.download(base + "/missing.pdf", new File(folder.getRoot(), "missing.pdf").getPath());
            assertEquals(Arrays.asList(FileDownloadManager.State.PRE, FileDownloadManager.State.FAIL),
                    statesUntilEnd(manager, base + "/missing.pdf"));
        } finally {
            server.stop(0);
        }
    }

    /** Runs the main looper's callbacks one by one for up to 10 s, noting each new state of the task. */
    private static List<FileDownloadManager.State> statesUntilEnd(FileDownloadManager manager, String url)
            throws InterruptedException {
        List<FileDownloadManager.State> seen = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 10 s expressed in nanoseconds, to match System.nanoTime.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < deadline) {
            // An idle looper means nothing is queued yet; sleeping 10 ms waits for the download to
            // post its next callback.
            if (looper.isIdle()) {
                Thread.sleep(10);
                continue;
            }
            looper.runOneTask();
            FileDownloadManager.State state = manager.getState(url);
            // A state is recorded only when it differs from the last one, so a RUNNING reported
            // many times appears once. A null state, before the task is known, is skipped.
            if (state != null && (seen.isEmpty() || seen.get(seen.size() - 1) != state)) {
                seen.add(state);
            }
            // COMPLETE and FAIL end the task. Otherwise the loop runs until the deadline and
            // returns what it has seen.
            if (state == FileDownloadManager.State.COMPLETE || state == FileDownloadManager.State.FAIL) {
                break;
            }
        }
        return seen;
    }
}
