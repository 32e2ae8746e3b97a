/*
 * A vertical LinearLayoutManager for lists whose data the adapter reads live from a presenter:
 * when the data changes between a notify and the next layout, RecyclerView's layout pass throws
 * IndexOutOfBoundsException; this manager logs it and keeps the list instead of crashing.
 */
package com.baijiayun.videoplayer.ui.playback.viewsupport;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutWrapManager extends LinearLayoutManager {

    public LinearLayoutWrapManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("LinearLayoutWrapManager", "layout skipped: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
