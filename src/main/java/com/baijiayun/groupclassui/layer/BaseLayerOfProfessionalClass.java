package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.window.IRoomStatusListener;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A layer of the group class screen. It takes the router from its activity, builds its content in
 * init the first time it is attached, and from then on follows the room's status:
 * onRoomStatusChange reports whether the status really changed and calls onRoomActive or
 * onRoomInActive, which ends the layer's subscriptions. onDestroy ends them for good.
 */
public abstract class BaseLayerOfProfessionalClass extends FrameLayout implements IRoomStatusListener {

    protected IRouter router;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private RouterListener routerListener;
    private boolean isInit;
    private boolean isRoomActive;

    public BaseLayerOfProfessionalClass(Context context) {
        super(context);
        takeRouter(context);
    }

    public BaseLayerOfProfessionalClass(Context context, AttributeSet attrs) {
        super(context, attrs);
        takeRouter(context);
    }

    public BaseLayerOfProfessionalClass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        takeRouter(context);
    }

    public BaseLayerOfProfessionalClass(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        takeRouter(context);
    }

    private void takeRouter(Context context) {
        if (context instanceof RouterListener) {
            routerListener = (RouterListener) context;
            router = routerListener.getRouter();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInit) {
            isInit = true;
            init();
            if (routerListener != null) routerListener.addRoomStatusListener(this);
        }
    }

    /** Builds the layer's content; runs once, when the layer is first attached. */
    public void init() {
    }

    @Override
    public boolean onRoomStatusChange(boolean isActive) {
        if (isActive == isRoomActive) return false;
        isRoomActive = isActive;
        if (isActive) onRoomActive();
        else onRoomInActive();
        return true;
    }

    protected void onRoomActive() {
        if (routerListener != null) router = routerListener.getRouter();
    }

    protected void onRoomInActive() {
        compositeDisposable.clear();
    }

    /** Whether onDestroy lets go of the router; a layer that outlives a room keeps it. */
    protected boolean isDestroyRouter() {
        return true;
    }

    public void onDestroy() {
        compositeDisposable.clear();
        if (routerListener != null) routerListener.removeRoomStatusListener(this);
        isRoomActive = false;
        if (isDestroyRouter()) router = null;
    }
}
