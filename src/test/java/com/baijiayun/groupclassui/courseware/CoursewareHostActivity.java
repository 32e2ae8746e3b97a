package com.baijiayun.groupclassui.courseware;

import android.os.Bundle;
import android.widget.FrameLayout;


import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterImpl;
import com.baijiayun.groupclassui.RoomHostActivity;
import com.baijiayun.groupclassui.window.IRoomStatusListener;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Does GroupClassActivity's part for the courseware, PPT, blackboard and drawing windows: enters
 * the room with a join code through the SDK, builds the router around it and reports the room
 * active to the windows that register; the tests put the windows into {@link #container}.
 */
public class CoursewareHostActivity extends RoomHostActivity {
    RouterImpl router;
    LPError launchError;
    FrameLayout container;
    private final List<IRoomStatusListener> roomStatusListeners = new ArrayList<>();
    private boolean roomActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
    }

    void enterRoom(String joinCode, String userName) {
        LiveSDK.enterRoom(this, new LPJoinCodeEnterRoomModel(joinCode, userName), new LPLaunchListener() {
            @Override
            public void onLaunchSteps(int step, int totalStep) {
            }

            @Override
            public void onLaunchError(LPError error) {
                launchError = error;
            }

            @Override
            public void onLaunchSuccess(LiveRoom liveRoom) {
                router = new RouterImpl(liveRoom);
                roomActive = true;
                for (IRoomStatusListener listener : new ArrayList<>(roomStatusListeners)) listener.onRoomStatusChange(true);
            }
        });
    }

    @Override
    public LiveRoom getLiveRoom() {
        return router == null ? null : router.getLiveRoom();
    }

    @Override
    public IRouter getRouter() {
        return router;
    }

    @Override
    public void addRoomStatusListener(IRoomStatusListener listener) {
        roomStatusListeners.add(listener);
        if (roomActive) listener.onRoomStatusChange(true);
    }

    @Override
    public void removeRoomStatusListener(IRoomStatusListener listener) {
        roomStatusListeners.remove(listener);
    }
}
