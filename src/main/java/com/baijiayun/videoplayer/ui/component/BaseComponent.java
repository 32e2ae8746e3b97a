/*
 * A view laid over the video in BJYVideoView. The subclass inflates its view in
 * onCreateComponentView (called from this constructor) and names itself in setKey. The host
 * attaches a state getter and a request listener, hands player, component and custom events to
 * the three on...Event methods, and carries out what the component requests (a seek).
 */
package com.baijiayun.videoplayer.ui.component;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseComponent {
    protected String key;
    protected boolean isLandscape;
    private final Context context;
    private final View view;
    private StateGetter stateGetter;
    private OnRequestListener requestListener;

    public BaseComponent(Context context) {
        this.context = context;
        view = onCreateComponentView(context);
        setKey();
    }

    protected abstract View onCreateComponentView(Context context);

    protected abstract void setKey();

    public void attach(StateGetter stateGetter, OnRequestListener requestListener) {
        this.stateGetter = stateGetter;
        this.requestListener = requestListener;
    }

    public String getKey() {
        return key;
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return context;
    }

    protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    protected StateGetter getStateGetter() {
        return stateGetter;
    }

    /**
     * Asks the host to seek to the second in the bundle's "int_data".
     */
    protected void requestSeek(Bundle bundle) {
        if (requestListener != null) {
            requestListener.onRequestSeek(bundle);
        }
    }

    public void onPlayerEvent(int eventCode, Bundle bundle) {
    }

    public void onComponentEvent(int eventCode, Bundle bundle) {
    }

    public void onCustomEvent(int eventCode, Bundle bundle) {
    }

    /**
     * The player state a component may read.
     */
    public interface StateGetter {
        /**
         * Length of the video in seconds.
         */
        int getDuration();
    }

    public interface OnRequestListener {
        void onRequestSeek(Bundle bundle);
    }
}
