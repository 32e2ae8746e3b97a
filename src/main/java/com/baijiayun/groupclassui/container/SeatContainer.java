/*
 * The row of video seats over the blackboard in a normal class: one tile (a VideoContainerWindow
 * around a VideoWindow) for each user on stage, in the order they came up; a user going off stage
 * leaves the row. Long-pressed tiles are lifted into the drag layer the screen puts over the room.
 * An award the room gives counts on the user's tile and sends the screen the award notice
 * (ShowAward), flying to that tile.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.layer.BaseLayerOfProfessionalClass;
import com.baijiayun.groupclassui.layer.SeatLayer;
import com.baijiayun.groupclassui.layer.VideoDragLayer;
import com.baijiayun.groupclassui.model.NotifyAwardModel;
import com.baijiayun.groupclassui.window.video.VideoContainerWindow;
import com.baijiayun.groupclassui.window.video.VideoWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class SeatContainer extends BaseLayerOfProfessionalClass implements VideoContainerListener {
    private final Map<String, VideoContainerWindow> tiles = new LinkedHashMap<>();
    /** Each tile sits in its own frame cell of the row, so the shadow the tile puts beside it overlays the cell instead of taking a share of the row. */
    private final Map<String, FrameLayout> cells = new LinkedHashMap<>();
    private SeatLayer seatLayer;
    private LinearLayout row;
    private VideoDragLayer videoDragLayer;

    public SeatContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initVideo() {
        release();
        router = ((RouterListener) getContext()).getRouter();
        seatLayer = new SeatLayer(getContext());
        row = new LinearLayout(getContext());
        // The one-on-one template gives the seats a column beside the board.
        if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) row.setOrientation(LinearLayout.VERTICAL);
        // A seat for each user the room lets on stage and one for the teacher, seated or not.
        row.setWeightSum(router.getLiveRoom().getMaxActiveUsers() + 1);
        seatLayer.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(seatLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoDragLayer = new VideoDragLayer(getContext());
        videoDragLayer.setSeatContainerWidth(getHeight());
        seatLayer.setVideoDragLayer(videoDragLayer);
        for (IUserModel user : router.getLiveRoom().getOnlineUserVM().getActiveUserList()) seat(user);
        compositeDisposable.add(router.getLiveRoom().getOnlineUserVM().getPublishSubjectOfActiveUserAdd()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::seat));
        compositeDisposable.add(router.getLiveRoom().getOnlineUserVM().getPublishSubjectOfActiveUserRemove()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(user -> unseat(user.getUserId())));
        compositeDisposable.add(router.getLiveRoom().getSpeakQueueVM().getObservableOfSpeakResponse()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onMediaChange));
        compositeDisposable.add(router.getSubjectByKey(EventKey.PlayerViewHide).ofType(VideoWindow.class).subscribe(window -> {
            FrameLayout cell = cells.get(window.getUserId());
            if (cell != null) cell.setVisibility(window.isShowWindow() ? VISIBLE : GONE);
        }));
        // The local tile goes to the blackboard, maximised, while the user shares the screen.
        compositeDisposable.add(router.getLiveRoom().getRecorder().getObservableOfScreenShare()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(on -> router.getSubjectByKey(EventKey.ScreenShare).onNext(on)));
        compositeDisposable.add(router.getLiveRoom().getObservableOfAward()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::notifyAward));
    }

    /** A user on stage turned camera or microphone on or off: the remote tile pulls what is on now. */
    private void onMediaChange(IMediaModel media) {
        VideoContainerWindow tile = tiles.get(media.getUser().getUserId());
        if (tile == null || tile.getVideoWindow() == null || tile.getVideoWindow().isLocalVideo()) return;
        tile.getVideoWindow().changeVideoState(media);
        tile.getVideoWindow().setVideoOn(media.isVideoOn());
        tile.getVideoWindow().setAudioOn(media.isAudioOn());
    }

    private void notifyAward(LPInteractionAwardModel award) {
        for (String number : award.value.to) {
            IUserModel user = router.getLiveRoom().getOnlineUserVM().getUserByNumber(number);
            if (user == null) continue;
            FrameLayout cell = cells.get(user.getUserId());
            int[] location = null;
            if (cell != null) cell.getLocationOnScreen(location = new int[2]);
            LPAwardUserInfo info = award.value.recordAward.get(number);
            int count = info == null ? 1 : info.count;
            VideoContainerWindow tile = tiles.get(user.getUserId());
            if (tile != null && tile.getVideoWindow() != null) tile.getVideoWindow().setAwardCount(count);
            router.getSubjectByKey(EventKey.ShowAward).onNext(new NotifyAwardModel(user, count, location, award.value.awardType));
        }
    }

    private void seat(IUserModel user) {
        if (tiles.containsKey(user.getUserId())) return;
        IMediaModel media = null;
        for (IMediaModel model : router.getLiveRoom().getSpeakQueueVM().getActiveUserList()) {
            if (model.getUser().getUserId().equals(user.getUserId())) media = model;
        }
        VideoContainerWindow tile = new VideoContainerWindow(getContext(), VideoWindow.newInstance(getContext(), router), false);
        tile.initMediaModel(media != null ? media : new LPMediaModel(user, false, false));
        tile.bindToSeat(seatLayer);
        // An admin's tap on a student's award area gives that student the award.
        if (BaseUtilsKt.isAdmin(router.getLiveRoom())) tile.getVideoWindow().setAwardClickListener((awarded, key) ->
                router.getLiveRoom().requestAward("-1", Collections.singletonList(awarded.getNumber()), key, null));
        FrameLayout cell = new FrameLayout(getContext());
        cell.addView(tile.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tiles.put(user.getUserId(), tile);
        cells.put(user.getUserId(), cell);
        boolean column = row.getOrientation() == LinearLayout.VERTICAL;
        row.addView(cell, new LinearLayout.LayoutParams(column ? LayoutParams.MATCH_PARENT : 0, column ? 0 : LayoutParams.MATCH_PARENT, 1));
        // The local user's tile publishes the camera (and microphone, as the role decides); a
        // remote user's tile pulls the stream.
        if (tile.getVideoWindow().isLocalVideo()) tile.getVideoWindow().publishLocalStream();
        else tile.getVideoWindow().changeVideoState(tile.getMediaModel());
        // The tile shows its user's group; in a media group, a student sees no tile of another group.
        LPGroupItem group = router.getLiveRoom().getOnlineUserVM().getGroupMap().get(user.getGroup());
        if (group != null && group.groupItemModel != null) {
            tile.getVideoWindow().setGroupItem(group.groupItemModel);
            tile.getVideoWindow().setGroupColor(group.groupItemModel.color);
            cell.setVisibility(tile.getVideoWindow().isShowWindow() ? VISIBLE : GONE);
        }
    }

    /** A tile dropped below the seats goes to the blackboard: the drag layer covers the screen the seats are laid out on. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (videoDragLayer != null) videoDragLayer.setSeatContainerWidth(bottom);
    }

    private void unseat(String userId) {
        VideoContainerWindow tile = tiles.remove(userId);
        if (tile == null) return;
        row.removeView(cells.remove(userId));
        tile.onDestroy();
    }

    /** The room's subscriptions and tiles go with the room (left, kicked out). */
    @Override
    protected void onRoomInActive() {
        super.onRoomInActive();
        release();
    }

    @Override
    public VideoDragLayer getVideoDragLayer() {
        return videoDragLayer;
    }

    @Override
    public void switchLayoutMode(boolean isBoardLayout) {
        // The row stays in both layouts; the seat layer reads the layout when a tile is dragged.
    }

    @Override
    public void switchStudyRoomMode(LPConstants.StudyRoomMode roomMode) {
    }

    @Override
    public void release() {
        compositeDisposable.clear();
        for (String userId : tiles.keySet().toArray(new String[0])) unseat(userId);
        if (videoDragLayer != null) videoDragLayer.onDestroy();
        removeAllViews();
    }
}
