/*
 * Builds a tile for each user already active, then follows the room's add and remove streams. Each
 * tile is wrapped in its own cell, and the cells are this layer's children. Measuring and layout
 * reuse the placeholder layer's grid, with the room's maximum number of active users as the seat
 * count. The constructor needs a context that is a RouterListener with a live room, and onDestroy
 * disposes the streams for good.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.container.VideoContainerListener;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.window.video.VideoContainerWindow;
import com.baijiayun.groupclassui.window.video.VideoWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.models.LPMediaModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The study room's seat videos: one tile per student on stage, in the cells of the seat
 * placeholders (the room's seat count), added and removed as students take and leave seats.
 * Each change tells the room (EventKey.NoteSelfActive) whether the current user is seated. Outside
 * the gallery modes the tiles are hidden, as the room shows the blackboard then.
 */
public class StudyRoomLayer extends SeatLayer {
    private final IRouter router;
    /**
     * Keyed by user id, which is also how duplicates are detected and how a leaving user's tile is
     * found.
     */
    private final Map<String, VideoContainerWindow> tiles = new LinkedHashMap<>();
    /** Each tile sits in its own cell, so the shadow the tile puts beside it stays in the tile's cell. */
    private final Map<String, FrameLayout> cells = new LinkedHashMap<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private VideoContainerListener listener;

    public StudyRoomLayer(Context context) {
        super(context);
        router = ((RouterListener) context).getRouter();
        // Users already on stage get tiles before the streams are subscribed.
        for (IUserModel user : router.getLiveRoom().getOnlineUserVM().getActiveUserList()) addTile(user);
        disposables.add(router.getLiveRoom().getOnlineUserVM().getPublishSubjectOfActiveUserAdd()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::addTile));
        disposables.add(router.getLiveRoom().getOnlineUserVM().getPublishSubjectOfActiveUserRemove()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::removeTile));
        switchStudyRoomMode(router.getLiveRoom().getStudyRoomVM().getStudyRoomMode());
    }

    public void setLisenter(VideoContainerListener listener) {
        this.listener = listener;
    }

    private void addTile(IUserModel user) {
        // Teachers get no tile, and a user who already has one is skipped.
        if (user.getType() == LPConstants.LPUserType.Teacher || tiles.containsKey(user.getUserId())) return;
        IMediaModel media = null;
        // The user's media model comes from the speak queue, and the last match wins. With no
        // match, a model is built from the user alone.
        for (IMediaModel m : router.getLiveRoom().getSpeakQueueVM().getActiveUserList()) {
            if (m.getUser().getUserId().equals(user.getUserId())) media = m;
        }
        VideoContainerWindow tile = new VideoContainerWindow(getContext(), VideoWindow.newInstance(getContext(), router));
        tile.initMediaModel(media == null ? new LPMediaModel(user, false, false) : media);
        tile.bindToSeat(this);
        tiles.put(user.getUserId(), tile);
        FrameLayout cell = new FrameLayout(getContext());
        cell.addView(tile.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cells.put(user.getUserId(), cell);
        // Cells are laid out in the order they were added. Removing one moves every later tile
        // back by one cell.
        addView(cell);
        noteSelfActive();
    }

    private void removeTile(IUserModel user) {
        VideoContainerWindow tile = tiles.remove(user.getUserId());
        if (tile == null) return;
        // The cell is removed, not the tile, since the cell is what this layer holds.
        removeView(cells.remove(user.getUserId()));
        tile.onDestroy();
        noteSelfActive();
    }

    private void noteSelfActive() {
        // Sends true when the current user has a tile, and false otherwise.
        router.getSubjectByKey(EventKey.NoteSelfActive).onNext(tiles.containsKey(router.getLiveRoom().getCurrentUser().getUserId()));
    }

    public void switchStudyRoomMode(LPConstants.StudyRoomMode mode) {
        setVisibility(mode.isGalleryLayout() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // Cell size follows the seat count, not the number seated. For example, 6 seats give 3
        // columns and 2 rows, each cell a third of the width and half of the height.
        StudyRoomPlaceholderLayer.measureGrid(this, router.getLiveRoom().getMaxActiveUsers(), widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        StudyRoomPlaceholderLayer.layoutGrid(this, router.getLiveRoom().getMaxActiveUsers());
    }

    public void onDestroy() {
        // dispose, unlike clear, leaves the container unable to take new subscriptions, so the
        // layer cannot be restarted.
        disposables.dispose();
        for (VideoContainerWindow tile : tiles.values()) tile.onDestroy();
        tiles.clear();
        cells.clear();
        removeAllViews();
    }
}
