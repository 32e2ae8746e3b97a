/*
 * Stand-in for Aria's entry point (com.arialyy.aria.core.Aria): download(obj) gives the receiver
 * through which obj registers for task events and creates, stops and resumes downloads.
 */
package com.arialyy.aria.core;

import com.arialyy.aria.core.download.DownloadReceiver;

public class Aria {
    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }
}
