package com.baijiayun.groupclassui.window;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.groupclassui.base.BaseGroupPresenter;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.liveuibase.base.BaseWindow;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;

/**
 * A window of the group class: it reaches the room through the activity's router and follows the
 * room's status from the moment it is built. onRoomStatusChange reports whether the status really changed; when the room goes
 * inactive the window's subscriptions end (unSubscribe), and a subclass subscribes again when it
 * becomes active. The presenter given to setBasePresenter gets the router and subscribes (a group
 * presenter), is unsubscribed with the window and destroyed with it.
 */
public abstract class InteractiveBaseWindow extends BaseWindow implements IRoomStatusListener {

    protected IRouter iRouter;
    private RouterListener roomListener;
    private BasePresenter basePresenter;
    private boolean isRoomActive;

    public InteractiveBaseWindow(Context context) {
        super(context);
        if (context instanceof RouterListener) {
            // Registered once the subclass is built, since an active room is reported at once.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isWindowInit) roomListener.addRoomStatusListener(this);
            });
        }
    }

    /** The router is there before the subclass builds its view, which may read the room. */
    @Override
    protected void onBeforeCreateView(Context context) {
        if (context instanceof RouterListener) {
            roomListener = (RouterListener) context;
            iRouter = roomListener.getRouter();
        }
    }

    @Override
    public boolean onRoomStatusChange(boolean isActive) {
        if (isActive == isRoomActive) return false;
        isRoomActive = isActive;
        if (isActive) {
            if (roomListener != null) iRouter = roomListener.getRouter();
        } else {
            unSubscribe();
        }
        return true;
    }

    protected void setBasePresenter(BasePresenter presenter) {
        this.basePresenter = presenter;
        // A group presenter gets the window's router and starts following the room.
        if (presenter instanceof BaseGroupPresenter) {
            ((BaseGroupPresenter) presenter).setRouter(iRouter);
            presenter.subscribe();
        }
    }

    protected void unSubscribe() {
        compositeDisposable.clear();
        if (basePresenter != null) basePresenter.unSubscribe();
    }

    /** Whether the current user is the room's teacher or assistant. */
    protected boolean isAdmin() {
        return iRouter != null && BaseUtilsKt.isAdmin(iRouter.getLiveRoom());
    }

    @Override
    public void onDestroy() {
        if (roomListener != null) roomListener.removeRoomStatusListener(this);
        isRoomActive = false;
        unSubscribe();
        if (basePresenter != null) basePresenter.destroy();
        basePresenter = null;
        super.onDestroy();
    }
}
