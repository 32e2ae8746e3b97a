/*
 * Stand-in for the player SDK's event bundle pool: hands out a few reused, cleared Bundles in turn
 * so frequent events do not allocate.
 */
package com.baijiayun.videoplayer.event;

import android.os.Bundle;

public final class BundlePool {
    private static final Bundle[] POOL = new Bundle[3];
    private static int next;

    private BundlePool() {
    }

    public static synchronized Bundle obtain() {
        int i = next;
        next = (next + 1) % POOL.length;
        if (POOL[i] == null) {
            POOL[i] = new Bundle();
        }
        POOL[i].clear();
        return POOL[i];
    }
}
