/*
 * Stand-in for Aria's DownloadTask: one download, identified by its key (the download URL).
 */
package com.arialyy.aria.core.task;

public class DownloadTask {
    private final String key;

    public DownloadTask(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
