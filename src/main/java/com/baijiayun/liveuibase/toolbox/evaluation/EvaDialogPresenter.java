package com.baijiayun.liveuibase.toolbox.evaluation;

import android.net.Uri;
import android.text.TextUtils;

import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.livecore.context.LiveRoom;

/**
 * The class evaluation: the page's address for this room and user, and what happens when the
 * dialog closes.
 */
public class EvaDialogPresenter implements BasePresenter {
    private EvaDialogFragment view;
    private LiveRoom liveRoom;
    private DismissCallback dismissCallback;

    public interface DismissCallback {
        void onDismiss();
    }

    public EvaDialogPresenter(EvaDialogFragment view) {
        this.view = view;
    }

    public void setLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /** The evaluation page for this room and user, or null when the room has none. */
    String getEvaluationUrl() {
        String url = liveRoom.getEvaluationUrl();
        if (TextUtils.isEmpty(url)) return null;
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("room_id", String.valueOf(liveRoom.getRoomInfo().roomId))
                .appendQueryParameter("user_number", liveRoom.getCurrentUser().getNumber())
                .appendQueryParameter("user_name", liveRoom.getCurrentUser().getName())
                .build().toString();
    }

    void onDialogDismissed() {
        if (dismissCallback != null) dismissCallback.onDismiss();
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public void destroy() {
        view = null;
        dismissCallback = null;
    }
}
