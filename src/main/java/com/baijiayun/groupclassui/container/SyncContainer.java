/*
 * The shared blackboard area of the classroom. Every user's board shows the same placed video
 * windows: initView follows the room's player-view updates (which carry the whole set of placed
 * windows, as fractions of the board) and puts a video tile for each at its place, filling the
 * board when it is maximised; windows no longer in the set are taken away. An admin moves, scales,
 * raises and closes those windows; each move or close goes to the room as an update of the set.
 * The board's colour follows the courseware's day or night mode. Under them lie the blackboard
 * (BlackboardLayer) and the document windows (PPTLayer), over them the courseware management panel
 * (CoursewareLayer); the boards draw with the room's shared paint. The toolbox's windows open over
 * it all in a ToolboxLayer.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.layer.BlackboardLayer;
import com.baijiayun.groupclassui.layer.CoursewareLayer;
import com.baijiayun.groupclassui.layer.PPTLayer;
import com.baijiayun.groupclassui.layer.ToolboxLayer;
import com.baijiayun.groupclassui.util.FECompatUtil;
import com.baijiayun.groupclassui.window.video.VideoContainerWindow;
import com.baijiayun.groupclassui.window.video.VideoWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class SyncContainer extends FrameLayout {
    private final Map<String, VideoContainerWindow> placed = new HashMap<>();
    private final CompositeDisposable playerViews = new CompositeDisposable();
    private IRouter router;
    private BlackboardLayer blackboardLayer;
    private CoursewareLayer coursewareLayer;
    private ToolboxLayer toolboxLayer;

    public SyncContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        updatePPTView(false);
    }

    public void initView() {
        release();
        router = ((RouterListener) getContext()).getRouter();
        playerViews.add(router.getLiveRoom().getMediaVM().getObservableOfPlayerViewUpdate()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(model -> place(model.all)));
        playerViews.add(router.getSubjectByKey(EventKey.MoveVideoWindow).ofType(LPPlayerViewUpdateModel.PlayerPosition.class)
                .filter(position -> placed.containsKey(position.id)).subscribe(this::requestMove));
        playerViews.add(router.getSubjectByKey(EventKey.StickVideoWindow).ofType(LPPlayerViewUpdateModel.PlayerPosition.class)
                .filter(position -> placed.containsKey(position.id)).subscribe(this::raise));
        playerViews.add(router.getSubjectByKey(EventKey.CloseVideoWindow).ofType(String.class)
                .map(FECompatUtil::getIOSMediaIdFromMediaId).subscribe(this::requestClose));
        if (blackboardLayer == null) {
            blackboardLayer = new BlackboardLayer(getContext());
            addView(blackboardLayer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(new PPTLayer(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            coursewareLayer = new CoursewareLayer(getContext());
            coursewareLayer.setVisibility(GONE);
            addView(coursewareLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        blackboardLayer.setShapePaint(ShapePaint.of(router));
        blackboardLayer.initView();
        toolboxLayer = new ToolboxLayer(getContext(), this);
    }

    /** The placed windows' set, kept in the router as the activity keeps it when it places one. */
    private Set<LPPlayerViewUpdateModel.PlayerPosition> positions() {
        Set<LPPlayerViewUpdateModel.PlayerPosition> all = router.getSetByKey(EventKey.AllPlayerViewList, LPPlayerViewUpdateModel.PlayerPosition.class);
        return all == null ? new HashSet<>() : all;
    }

    private void request(LPConstants.LPPlayerAction action, String id, Set<LPPlayerViewUpdateModel.PlayerPosition> all) {
        router.setObjectByKey(EventKey.AllPlayerViewList, all);
        LPPlayerViewUpdateModel model = new LPPlayerViewUpdateModel();
        model.action = action;
        model.id = model.mediaId = id;
        model.all = all;
        router.getLiveRoom().getMediaVM().requestPlayerViewUpdate(model);
    }

    /** A window moved or scaled: its new place replaces the old one in the set. */
    private void requestMove(LPPlayerViewUpdateModel.PlayerPosition moved) {
        Set<LPPlayerViewUpdateModel.PlayerPosition> all = positions();
        all.remove(moved);
        all.add(moved);
        request(LPConstants.LPPlayerAction.UPDATE, moved.id, all);
    }

    /** An admin raised a placed window: it goes over the other placed windows, still under the courseware panel and the toolbox. */
    private void raise(LPPlayerViewUpdateModel.PlayerPosition position) {
        placed.get(position.id).getView().bringToFront();
        coursewareLayer.bringToFront();
        if (toolboxLayer.getParent() == this) toolboxLayer.bringToFront();
    }

    /** A window closed (back to its seat): it leaves the set. */
    private void requestClose(String id) {
        Set<LPPlayerViewUpdateModel.PlayerPosition> all = positions();
        LPPlayerViewUpdateModel.PlayerPosition position = new LPPlayerViewUpdateModel.PlayerPosition();
        position.id = id;
        if (all.remove(position) || placed.containsKey(id)) request(LPConstants.LPPlayerAction.REMOVE, id, all);
    }

    private void place(Set<LPPlayerViewUpdateModel.PlayerPosition> all) {
        Map<String, LPPlayerViewUpdateModel.PlayerPosition> positions = new HashMap<>();
        if (all != null) for (LPPlayerViewUpdateModel.PlayerPosition position : all) positions.put(position.id, position);
        for (Iterator<Map.Entry<String, VideoContainerWindow>> it = placed.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, VideoContainerWindow> entry = it.next();
            if (positions.containsKey(entry.getKey())) continue;
            removeView(entry.getValue().getView());
            entry.getValue().onDestroy();
            it.remove();
        }
        for (LPPlayerViewUpdateModel.PlayerPosition position : positions.values()) {
            VideoContainerWindow window = placed.get(position.id);
            if (window == null) {
                IMediaModel media = findMedia(position.id);
                if (media == null) continue;
                window = new VideoContainerWindow(getContext(), VideoWindow.newInstance(getContext(), router));
                window.initMediaModel(media);
                if (!window.getVideoWindow().isLocalVideo()) window.getVideoWindow().changeVideoState(media);
                placed.put(position.id, window);
                addView(window.getView(), indexOfChild(coursewareLayer));
            }
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (position.max != 1) {
                lp.width = (int) (Float.parseFloat(position.width) * getWidth());
                lp.height = (int) (Float.parseFloat(position.height) * getHeight());
                lp.leftMargin = (int) (Float.parseFloat(position.x) * getWidth());
                lp.topMargin = (int) (Float.parseFloat(position.y) * getHeight());
            }
            window.getView().setLayoutParams(lp);
        }
    }

    /** The stage media whose board id (the media id in the form every client uses) is the given one. */
    private IMediaModel findMedia(String id) {
        for (IMediaModel media : router.getLiveRoom().getSpeakQueueVM().getActiveUserList()) {
            if (id.equals(FECompatUtil.getIOSMediaIdFromMediaId(media.getMediaId()))) return media;
        }
        return null;
    }

    /** Redraws the board, so text left by a closed text box is drawn anew. */
    public void invalidateTextBoundary() {
        invalidate();
    }

    public void updatePPTView(Boolean isNightMode) {
        setBackgroundColor(Boolean.TRUE.equals(isNightMode) ? Color.parseColor("#1F2326") : Color.WHITE);
    }

    private void release() {
        playerViews.clear();
        place(null);
        if (toolboxLayer != null) {
            toolboxLayer.release();
            removeView(toolboxLayer);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        if (blackboardLayer != null) blackboardLayer.onDestroy();
        super.onDetachedFromWindow();
    }
}
