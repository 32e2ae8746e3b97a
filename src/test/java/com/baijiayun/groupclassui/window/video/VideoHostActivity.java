package com.baijiayun.groupclassui.window.video;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterImpl;
import com.baijiayun.groupclassui.layer.SeatLayer;
import com.baijiayun.groupclassui.layer.VideoDragLayer;
import com.baijiayun.groupclassui.model.VideoMenuControlModel;
import com.baijiayun.groupclassui.user.UsersHostActivity;
import com.baijiayun.groupclassui.window.IRoomStatusListener;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Does the room screen's part for the video tiles, as GroupClassActivity and its seat container
 * do: enters the room with a join code through the SDK, builds the router around it, seats a tile
 * for the current user (publishing the camera) and one for each user on stage (pulling the
 * stream), passes media changes on to the tiles, and opens a tile's "more" menu where the tile asks
 * for it, once class has started. The users area's host gives the rest of the activity's part.
 */
public class VideoHostActivity extends UsersHostActivity {
    static final int SEAT_HEIGHT_DP = 90, TILE_WIDTH_DP = 160;
    RouterImpl router;
    LPError launchError;
    SeatLayer seatLayer;
    VideoDragLayer dragLayer;
    FrameLayout menuContainer;
    VideoMenuMoreWindow menu;
    final Map<String, VideoContainerWindow> tiles = new LinkedHashMap<>();
    private final List<IRoomStatusListener> roomStatusListeners = new ArrayList<>();
    private boolean roomActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        seatLayer = new SeatLayer(this);
        root.addView(seatLayer, new FrameLayout.LayoutParams(-1, UtilsKt.getDp(SEAT_HEIGHT_DP)));
        dragLayer = new VideoDragLayer(this);
        dragLayer.setSeatContainerWidth(UtilsKt.getDp(SEAT_HEIGHT_DP));
        root.addView(dragLayer, new FrameLayout.LayoutParams(-1, -1));
        seatLayer.setVideoDragLayer(dragLayer);
        menuContainer = new FrameLayout(this);
        root.addView(menuContainer, new FrameLayout.LayoutParams(-1, -1));
        setContentView(root);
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
                router.getSubjectByKey(EventKey.ShowVideoMenu).ofType(VideoMenuControlModel.class).subscribe(VideoHostActivity.this::showMenu);
                roomActive = true;
                seat(new LPMediaModel(liveRoom.getCurrentUser(), false, false));
                for (IMediaModel media : liveRoom.getSpeakQueueVM().getActiveUserList()) {
                    if (!tiles.containsKey(media.getUser().getUserId())) seat(media);
                }
                liveRoom.getSpeakQueueVM().getObservableOfSpeakResponse().observeOn(AndroidSchedulers.mainThread())
                        .subscribe(VideoHostActivity.this::onMediaChange);
                for (IRoomStatusListener listener : new ArrayList<>(roomStatusListeners)) listener.onRoomStatusChange(true);
            }
        });
    }

    private void seat(IMediaModel media) {
        VideoWindow window = VideoWindow.newInstance(this, router);
        VideoContainerWindow container = new VideoContainerWindow(this, window, false);
        container.initMediaModel(media);
        container.bindToSeat(seatLayer);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UtilsKt.getDp(TILE_WIDTH_DP), UtilsKt.getDp(SEAT_HEIGHT_DP));
        lp.leftMargin = tiles.size() * UtilsKt.getDp(TILE_WIDTH_DP);
        seatLayer.addView(container.getView(), lp);
        tiles.put(media.getUser().getUserId(), container);
        if (window.isLocalVideo()) window.publishLocalStream();
        else window.changeVideoState(media);
    }

    private void onMediaChange(IMediaModel media) {
        VideoContainerWindow container = tiles.get(media.getUser().getUserId());
        if (container == null || container.getVideoWindow().isLocalVideo()) return;
        VideoWindow window = container.getVideoWindow();
        window.changeVideoState(media);
        window.setVideoOn(media.isVideoOn());
        window.setAudioOn(media.isAudioOn());
    }

    /** What GroupClassActivity's menu container does with ShowVideoMenu. */
    private void showMenu(VideoMenuControlModel model) {
        if (menu != null) {
            menuContainer.removeView(menu.getView());
            menu.onDestroy();
            menu = null;
        }
        if (model.isShow() && router.getLiveRoom().isClassStarted()) {
            menu = new VideoMenuMoreWindow(this, 80, model);
            menuContainer.addView(menu.getView());
        }
    }

    @Override
    public IRouter getRouter() {
        return router;
    }

    @Override
    public LiveRoom getLiveRoom() {
        return router == null ? null : router.getLiveRoom();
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
