/*
 * Stand-in for Aria's DownloadTask: one HTTP download into a file, identified by its key (the
 * download URL).
 */
package com.arialyy.aria.core.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

public class DownloadTask {
    private final long id;
    private final String key;
    private final String filePath;

    public DownloadTask(long id, String key, String filePath) {
        this.id = id;
        this.key = key;
        this.filePath = filePath;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    /**
     * Downloads on the calling thread; a resumed task asks only for the bytes after those the file
     * holds. Calls onRunning at most once a second while bytes arrive; returns false when stopped.
     */
    public boolean download(boolean resume, Runnable onRunning, BooleanSupplier stopped) throws IOException {
        File file = new File(filePath);
        long have = resume ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(key).openConnection();
        try {
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + key);
            }
            byte[] buffer = new byte[8192];
            long reported = System.nanoTime() - 1_000_000_000L;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (stopped.getAsBoolean()) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    if (System.nanoTime() - reported >= 1_000_000_000L) {
                        reported = System.nanoTime();
                        onRunning.run();
                    }
                }
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
