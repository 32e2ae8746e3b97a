/*
 * The shared blackboard area of the classroom. Every user's board shows the same placed video
 * windows: initView follows the room's player-view updates (which carry the whole set of placed
 * windows, as fractions of the board) and puts a video tile for each at its place, filling the
 * board when it is maximised; windows no longer in the set are taken away. The board's colour
 * follows the courseware's day or night mode. Under them lies the blackboard (BlackboardLayer),
 * over them the document windows (PPTLayer) and the courseware management panel (CoursewareLayer);
 * the boards draw with the room's shared paint. The toolbox's windows open over it all in a
 * ToolboxLayer.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.layer.BlackboardLayer;
import com.baijiayun.groupclassui.layer.CoursewareLayer;
import com.baijiayun.groupclassui.layer.PPTLayer;
import com.baijiayun.groupclassui.layer.ToolboxLayer;
import com.baijiayun.groupclassui.util.FECompatUtil;
import com.baijiayun.groupclassui.window.video.VideoWindow;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class SyncContainer extends FrameLayout {
    private final Map<String, VideoWindow> placed = new HashMap<>();
    private Disposable playerViews;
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
        playerViews = router.getLiveRoom().getMediaVM().getObservableOfPlayerViewUpdate()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(model -> place(model.all));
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

    private void place(Set<LPPlayerViewUpdateModel.PlayerPosition> all) {
        Map<String, LPPlayerViewUpdateModel.PlayerPosition> positions = new HashMap<>();
        if (all != null) for (LPPlayerViewUpdateModel.PlayerPosition position : all) positions.put(position.id, position);
        for (Iterator<Map.Entry<String, VideoWindow>> it = placed.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, VideoWindow> entry = it.next();
            if (positions.containsKey(entry.getKey())) continue;
            removeView(entry.getValue().getView());
            entry.getValue().onDestroy();
            it.remove();
        }
        for (LPPlayerViewUpdateModel.PlayerPosition position : positions.values()) {
            VideoWindow window = placed.get(position.id);
            if (window == null) {
                IMediaModel media = findMedia(position.id);
                if (media == null) continue;
                window = VideoWindow.newInstance(getContext(), router);
                window.setMediaModel(media);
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
        if (playerViews != null) playerViews.dispose();
        place(null);
        if (toolboxLayer != null) {
            toolboxLayer.release();
            removeView(toolboxLayer);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
