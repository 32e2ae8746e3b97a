/*
 * Wraps a click handler so that each click is reported to VdsAgent and then forwarded to one
 * shared Listener, tagged with the fixed source id, letting one listener serve many views.
 */
package com.baijiayun.liveshow.ui.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callerView) {
        com.growingio.android.sdk.autoburry.VdsAgent.onClick(this, callerView);
        mListener._internalCallbackOnClick(mSourceId , callerView);
    }

    // callback listener and caller view methods
    public interface Listener {
        public void _internalCallbackOnClick(int sourceId , android.view.View callerView);
    }
}
