package com.baijiayun.groupclassui.user;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterImpl;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.window.IRoomStatusListener;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPRedPacketModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The group class activity's part for the users window: it enters the room with a join code
 * through LiveSDK, wraps the room in a RouterImpl as GroupClassActivity does, offers the router to
 * the windows and fragments, and reports the room active to the windows that register.
 */
public class UsersHostActivity extends AppCompatActivity implements RouterListener {
    FrameLayout container;
    IRouter router;
    LPError error;
    private final List<IRoomStatusListener> statusListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(com.quavetor.R.style.AppTheme);
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
    }

    /** Enters the room (the launch finishes on the main looper). */
    void enter(String joinCode, String name) {
        LiveRoom room = LiveSDK.enterRoom(this, new LPJoinCodeEnterRoomModel(joinCode, name), new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalStep) {
            }

            @Override
            public void onLaunchError(LPError lpError) {
                error = lpError;
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                for (IRoomStatusListener listener : new ArrayList<>(statusListeners)) listener.onRoomStatusChange(true);
            }
        });
        router = new RouterImpl(room);
    }

    @Override
    public IRouter getRouter() {
        return router;
    }

    @Override
    public LiveRoom getLiveRoom() {
        return router.getLiveRoom();
    }

    @Override
    public void addRoomStatusListener(IRoomStatusListener roomStatusListener) {
        statusListeners.add(roomStatusListener);
        if (router.getLiveRoom().getServer() != null) roomStatusListener.onRoomStatusChange(true);
    }

    @Override
    public void removeRoomStatusListener(IRoomStatusListener roomStatusListener) {
        statusListeners.remove(roomStatusListener);
    }

    @Override
    public boolean isTvModel() {
        return false;
    }

    @Override
    public void inviteToSpeak(LPUserModel userModel) {
    }

    @Override
    public void switchRedPacketUI(boolean isShow, LPRedPacketModel lpRedPacketModel) {
    }

    @Override
    public void onDismissRedPacketPublish() {
    }

    @Override
    public void onRepublishRedPacket() {
    }

    @Override
    public void onDismissAnnouncement() {
    }

    @Override
    public void onDismissQAInteractive() {
    }

    @Override
    public void onDismissAdminTimer() {
    }

    @Override
    public void transferToCourseware(String path) {
    }

    @Override
    public void onDismissSetting() {
    }

    @Override
    public void onDismissRollCall(boolean isRollCallSign) {
    }

    @Override
    public void onDismissAnswerer() {
    }
}
