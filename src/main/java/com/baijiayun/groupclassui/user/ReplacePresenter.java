/*
 * Subscribes to the live room's online-user and speak-queue streams and forwards every event, on
 * the main thread, to the listener as a bare refresh call with no data. It also reads the local
 * recorder's audio and video state for the dialog. subscribe may run again at any time because it
 * first drops the earlier subscriptions, and destroy stops all callbacks.
 */
package com.baijiayun.groupclassui.user;

import com.baijiayun.groupclassui.dialog.FullAndReplaceListener;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.context.LiveRoom;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The stage-full dialog's view of the room: it tells the dialog when the stage or the online users
 * change, or a raised hand is answered or put down (notifyActiveUserDataChange), and when a user's
 * media changes (notifyUserDataChange).
 */
public class ReplacePresenter {
    private final FullAndReplaceListener listener;
    private final IRouter router;
    private CompositeDisposable disposables;

    public ReplacePresenter(FullAndReplaceListener listener, IRouter router) {
        this.listener = listener;
        this.router = router;
    }

    public IRouter getRouter() {
        return router;
    }

    public void subscribe() {
        // Disposing first keeps a repeated subscribe from leaving two live subscriptions that
        // would each notify the listener.
        destroy();
        disposables = new CompositeDisposable();
        LiveRoom room = router.getLiveRoom();
        // The three user streams are merged and mapped to true, and the speak-apply results are
        // mapped to true as well, so all four become one stream whose value is ignored.
        disposables.add(room.getOnlineUserVM().getPublishSubjectOfActiveUserAdd()
                .mergeWith(room.getOnlineUserVM().getPublishSubjectOfActiveUserRemove())
                .mergeWith(room.getOnlineUserVM().getObservableOfUserOut())
                .map(user -> true)
                .mergeWith(room.getSpeakQueueVM().getObservableOfSpeakApplyResResult().map(result -> true))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(changed -> listener.notifyActiveUserDataChange()));
        disposables.add(room.getSpeakQueueVM().getObservableOfSpeakResponse()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(media -> listener.notifyUserDataChange()));
    }

    public void destroy() {
        // Calling this before subscribe, or twice, does nothing because disposables is null then.
        if (disposables != null) disposables.dispose();
        disposables = null;
    }

    public boolean isSelfAudioOn() {
        return router.getLiveRoom().getRecorder().isAudioAttached();
    }

    public boolean isSelfVideoOn() {
        return router.getLiveRoom().getRecorder().isVideoAttached();
    }

    public String getAssistantCustomLabelText() {
        return OnlineUserPresenter.ASSISTANT_LABEL;
    }
}
