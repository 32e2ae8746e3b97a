/*
 * Stand-in for Aria's HttpBuilderTarget: a new HTTP download of a URL into a file path.
 */
package com.arialyy.aria.core.download;

import com.arialyy.aria.core.scheduler.TaskSchedulers;

public class HttpBuilderTarget {
    private final String url;
    private String filePath;

    HttpBuilderTarget(String url) {
        this.url = url;
    }

    public HttpBuilderTarget setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /** Queues the download and returns its task id. */
    public long create() {
        return TaskSchedulers.create(url, filePath);
    }
}
