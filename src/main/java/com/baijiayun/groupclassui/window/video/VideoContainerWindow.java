/*
 * Wraps a VideoWindow's view in a titled, draggable window and turns taps, moves, scales and
 * button clicks into router events keyed by EventKey. The constructor chooses between blackboard
 * mode, which adds a shadow and shows the scale icon to admins, and seat mode. In seat mode a long
 * press hands the window to the bound SeatLayer's drag layer, which enlarges it and follows the
 * finger. The start and end scales for that drag depend on the room template and on whether the
 * device is a pad. bindToSeat must be called before seat-mode touches do anything, and
 * initMediaModel or setMediaModel must run before showPlaceholder.
 */
package com.baijiayun.groupclassui.window.video;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GestureDetectorCompat;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.layer.SeatLayer;
import com.baijiayun.groupclassui.util.FECompatUtil;
import com.baijiayun.groupclassui.window.BaseTitledWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.liveuibase.base.BaseWindow;
import com.baijiayun.liveuibase.utils.ShadowUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.ref.WeakReference;

/**
 * Window Container to show VideoWindow
 */
public class VideoContainerWindow extends BaseTitledWindow {

    /**
     * The wrapped window. backToSeat replaces it and onDestroy sets it to null.
     */
    private VideoWindow videoWindow;
    private boolean isJoinBlackboard;
    private IMediaModel iMediaModel;
    private FrameLayout flContainer;
    private final String TAG = VideoWindow.class.getCanonicalName();
    /**
     * Set only by bindToSeat. While it is null the seat-mode touch listener swallows every event.
     */
    private WeakReference<SeatLayer> seatLayerWeakReference;
    /**
     * startScale goes to startEnlarge when a long press begins, and endScale goes to
     * scrollEndEnlarge on release. Both are fixed in the constructor.
     */
    private float startScale ,endScale;

    public static final float PRESS_SCALE_RATIO = 1.2F;
    //看课班 窗口放大倍数
    public static final float JOIN_BLACKBOARD_RATIO = 1.7F;

    public static final float ONE2ONE_PRESS_SCALE_RATIO = 1.1F;
    public static final float ONE2ONE_JOIN_SCALE_RATIO_PAD = 1.3F;

    /**
     * Defaults to blackboard mode.
     */
    public VideoContainerWindow(Context context, VideoWindow videoWindow) {
        this(context, videoWindow, true);
    }

    public VideoContainerWindow(Context context, VideoWindow window, boolean joinBlackboard) {
        super(context);
        this.videoWindow = window;
        this.isJoinBlackboard = joinBlackboard;
        // In blackboard mode only admins see the scale icon, and boundView becomes a shadowed
        // wrapper around view with an 8dp shadow.
        showTopContainer(false);
        if (isJoinBlackboard) {
            showScaleIcon(isAdmin());
            window.setJoinBlackboard(true);
            boundView = ShadowUtil.setViewBoundShadow(view, UtilsKt.getDp(8), Color.parseColor("#000F0F0F"),
                    Color.parseColor("#0C0F0F0F"), ShadowUtil.Create());
        } else {
            showScaleIcon(false);
        }
        initView();
        initListener();
        // For one-on-one rooms the seat placeholder takes half the width and height. Scales are
        // 1.1 to 1.1 on phones and 1.1 to 1.3 on pads. All other templates use 1.2 to 1.7.
        if (iRouter.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) $.id(R.id.window_video_container_to_seat_placeholder).view().getLayoutParams();
            layoutParams.matchConstraintPercentWidth = 0.5F;
            layoutParams.matchConstraintPercentHeight = 0.5F;
            startScale = ONE2ONE_PRESS_SCALE_RATIO;
            endScale = ONE2ONE_PRESS_SCALE_RATIO;
            if (DisplayUtils.isPad(context)){
                endScale = ONE2ONE_JOIN_SCALE_RATIO_PAD;
            }
            ((TextView) $.id(R.id.window_video_resume_button).view()).setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        } else {
            startScale = PRESS_SCALE_RATIO;
            endScale = JOIN_BLACKBOARD_RATIO;
        }
    }

    @Override
    protected void onCreateContentView(Context context) {
        // The base shadow is turned off here. The blackboard shadow comes from the ShadowUtil
        // wrapper built in the constructor.
        setNeedShowShadow(false);
        dragScaleRelativeLayout.setForceNotConsume(true);
        LayoutInflater.from(context).inflate(R.layout.bjy_group_window_video_container, rlContentContainer);
    }

    /**
     * Each max/reset override runs the base step, then hides the matching max button and keeps
     * dragScaleRelativeLayout visible. VdsAgent gets each visibility change.
     */
    @Override
    public void maxInSync() {
        super.maxInSync();
        ivMaxSync.setVisibility(View.GONE);
        dragScaleRelativeLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(dragScaleRelativeLayout, View.VISIBLE);
    }

    @Override
    public void resetInSync() {
        super.resetInSync();
        ivMaxSync.setVisibility(View.GONE);
        dragScaleRelativeLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(dragScaleRelativeLayout, View.VISIBLE);
    }

    @Override
    public void maxInFull() {
        super.maxInFull();
        ivMaxFull.setVisibility(View.GONE);
        dragScaleRelativeLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(dragScaleRelativeLayout, View.VISIBLE);
    }

    @Override
    public void resetInFull() {
        super.resetInFull();
        ivMaxFull.setVisibility(View.GONE);
        dragScaleRelativeLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(dragScaleRelativeLayout, View.VISIBLE);
    }

    /**
     * Unlike the other overrides this does not call super. It hides the drag layout and sets the
     * flag. If the window is maximized in full screen, it asks the router to turn full screen off.
     */
    @Override
    public void minInSync() {
        dragScaleRelativeLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(dragScaleRelativeLayout, View.GONE);
        isMinInSync = true;
        if (isMaxInFull) {
            iRouter.getSubjectByKey(EventKey.SetFullScreenWindowOff).onNext(this);
        }
    }

    /**
     * Undoes only the visibility and flag set by minInSync.
     */
    @Override
    public void resetMinInSync() {
        dragScaleRelativeLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(dragScaleRelativeLayout, View.VISIBLE);
        isMinInSync = false;
    }

    /**
     * If the video view is null, flContainer stays unset. Detaching calls removeAllViews on the
     * old parent, which drops every child of that parent, not just this view. Both -1 values are
     * MATCH_PARENT.
     */
    private void initView() {
        if (videoWindow.getView() == null)
            return;
        flContainer = (FrameLayout) $.id(R.id.window_video_container_fl).view();
        if (videoWindow.getView() != null && videoWindow.getView().getParent() != null) {
            ((ViewGroup) videoWindow.getView().getParent()).removeAllViews();
        }
        flContainer.addView(videoWindow.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initListener() {
        // Used only in blackboard mode; seat-mode taps go through GestureListener. The menu opens
        // 40dp right and 2dp below the touch. Only admins then publish StickVideoWindow with the
        // converted position.
        setOnSingleTapListener(event -> {
            if (!isJoinBlackboard)
                return;
            if (videoWindow != null && videoWindow.isShowMenu() && isJoinedBlackboard() && videoWindow.getView() != null) {
                videoWindow.showMenu((int) event.getRawX() + UtilsKt.getDp(40), (int) event.getRawY() + UtilsKt.getDp(2));
            }
            if (!isAdmin())
                return;
            iRouter.getSubjectByKey(EventKey.StickVideoWindow).onNext(getPlayerPosition());
        });

        // Moves and scales both publish the same MoveVideoWindow event carrying the current
        // position.
        setOnWindowRepositionListener(new BaseWindow.OnWindowRepositionListener() {
            @Override
            public void onWindowMove(int x, int y) {
                iRouter.getSubjectByKey(EventKey.MoveVideoWindow).onNext(getPlayerPosition());
            }

            @Override
            public void OnWindowScale(int ratioWidth, int top) {
                iRouter.getSubjectByKey(EventKey.MoveVideoWindow).onNext(getPlayerPosition());
            }
        });

        // Only admins can close. The event carries the raw media id, not the converted one.
        ivClose.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            if (!isAdmin())
                return;
            iRouter.getSubjectByKey(EventKey.CloseVideoWindow).onNext(videoWindow.getMediaId());
        });

        // Any user can trigger this. It publishes RemoveAllBlackboardVideoWindow with false.
        $.id(R.id.window_video_resume_button).view().setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            iRouter.getSubjectByKey(EventKey.RemoveAllBlackboardVideoWindow).onNext(false);
        });

        // Sends the same CloseVideoWindow event as the close icon, also only for admins.
        $.id(R.id.window_video_container_back_to_seat).clicked(view -> {
            VdsAgent.lambdaOnClick(view);
            if (!isAdmin())
                return;
            iRouter.getSubjectByKey(EventKey.CloseVideoWindow).onNext(videoWindow.getMediaId());
        });

        // Seat mode only. The listener returns true for every event, so the window consumes all
        // touches itself.
        if (!isJoinBlackboard) {
            GestureListener listener = new GestureListener(this);
            GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(getView().getContext(), listener);
            getView().setOnTouchListener((view, motionEvent) -> {
                // Returning before bindToSeat means the gesture detector never sees events, so no
                // long press can start.
                if (seatLayerWeakReference == null) return true;
                SeatLayer layer = seatLayerWeakReference.get();
                // A MOVE before a long press returns early and skips the detector. Once the long
                // press is flagged, moves drive scrollVideo. On UP or CANCEL the flag is reset and
                // the drag layer finishes at endScale.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (!listener.isLongPress) {
                            return true;
                        } else {
                            if (layer.getDragLayer() != null)
                                layer.getDragLayer().scrollVideo(motionEvent.getRawX(), motionEvent.getRawY());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (listener.isLongPress) {
                            listener.isLongPress = false;
                            if (layer.getDragLayer() != null)
                                layer.getDragLayer().scrollEndEnlarge(endScale);
                        }
                        break;
                }
                // The detector is fed only while the layer is in board layout. Otherwise taps and
                // long presses are never recognized.
                if (layer.isBoardLayout()) {
                    gestureDetectorCompat.onTouchEvent(motionEvent);
                }
                return true;
            });
        }
    }

    public VideoWindow getVideoWindow() {
        return videoWindow;
    }

    /**
     * Adopts the returned window and reparents its view into flContainer. It also clears the
     * window's blackboard flag, so isJoinedBlackboard becomes false. Admins lose the back-to-seat
     * button and placeholder, and the seat name is always hidden.
     */
    public void backToSeat(VideoWindow window) {
        if (window.getView() == null)
            return;
        this.videoWindow = window;
        if (window.getView().getParent() != null) {
            ((ViewGroup) window.getView().getParent()).removeAllViews();
        }
        flContainer.addView(window.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        window.setJoinBlackboard(false);
        if (isAdmin()) {
            $.id(R.id.window_video_container_back_to_seat).visibility(View.GONE);
            $.id(R.id.window_video_container_to_seat_placeholder).visibility(View.GONE);
        }
        $.id(R.id.window_video_container_seat_name).gone();
    }


    /**
     * Reads iMediaModel, so a model must have been set first. If the media belongs to the current
     * user and that user is a Teacher, only the back-to-seat button is shown. Otherwise the
     * placeholder and seat name are shown.
     */
    public void showPlaceholder() {
        if (iMediaModel.getUser().getUserId().equals(iRouter.getLiveRoom().getCurrentUser().getUserId()) && iMediaModel.getUser().getType() == LPConstants.LPUserType.Teacher) {
            $.id(R.id.window_video_container_back_to_seat).visibility(View.VISIBLE);
        } else {
            $.id(R.id.window_video_container_to_seat_placeholder).visibility(View.VISIBLE);
            $.id(R.id.window_video_container_seat_name).visible();
        }
    }


    /**
     * Unlike setMediaModel, this also passes the model to the wrapped window and fills the seat
     * name text with the encoded user name.
     */
    public void initMediaModel(IMediaModel iMediaModel) {
        videoWindow.setMediaModel(iMediaModel);
        this.iMediaModel = iMediaModel;
        $.id(R.id.window_video_container_seat_name).text(context.getString(R.string.bjysc_seat_placeholder_tip, UtilsKt.getEncodePhoneNumber(iMediaModel.getUser().getName())));
    }

    public void setMediaModel(IMediaModel iMediaModel){
        this.iMediaModel = iMediaModel;
    }

    public @Nullable
    IMediaModel getMediaModel() {
        return this.iMediaModel;
    }

    /**
     * Held weakly so the container does not keep the layer alive.
     */
    public void bindToSeat(SeatLayer layer) {
        seatLayerWeakReference = new WeakReference<>(layer);
    }

    /**
     * Reads the wrapped window's flag, not the isJoinBlackboard field. The field is fixed at
     * construction, while this flag changes in backToSeat.
     */
    public boolean isJoinedBlackboard() {
        return videoWindow != null && videoWindow.isJoinBlackboard();
    }

    /**
     * Checking first makes VdsAgent hear only real visibility changes; hideResumeButton does the
     * same.
     */
    public void showResumeButton() {
        if ($.id(R.id.window_video_resume_button).view().getVisibility() != View.VISIBLE) {
            View resumeButton = $.id(R.id.window_video_resume_button).view();
            resumeButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(resumeButton, View.VISIBLE);
        }
    }

    public void hideResumeButton() {
        if ($.id(R.id.window_video_resume_button).view().getVisibility() != View.GONE) {
            View resumeButton = $.id(R.id.window_video_resume_button).view();
            resumeButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(resumeButton, View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the wrapped window before the base teardown and drops the reference.
        if (videoWindow != null)
            videoWindow.onDestroy();
        videoWindow = null;
        super.onDestroy();
    }


    @Override
    protected LPPlayerViewUpdateModel.PlayerPosition getPlayerPosition(){
        // Keeps the base geometry and replaces only the id with FECompatUtil's conversion of the
        // media id. The Stick and Move events carry this value.
        LPPlayerViewUpdateModel.PlayerPosition playerPosition = super.getPlayerPosition();
        playerPosition.id = FECompatUtil.getIOSMediaIdFromMediaId(videoWindow.getMediaId());
        return playerPosition;
    }

    /**
     * Inner class, so it reads the container's videoWindow, scales and seat layer directly.
     * isLongPress is shared with the touch listener, which clears it on UP.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        boolean isLongPress = false;
        WeakReference<VideoContainerWindow> containerWindowWeakReference;

        GestureListener(VideoContainerWindow vw) {
            containerWindowWeakReference = new WeakReference<>(vw);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Shows the menu only while not joined to the blackboard, which mirrors the
            // blackboard-mode tap handler.
            if (videoWindow != null && videoWindow.isShowMenu() && !isJoinedBlackboard()) {
                videoWindow.showMenu((int) e.getRawX() + UtilsKt.getDp(40), (int) e.getRawY() + UtilsKt.getDp(2));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            Log.d(TAG, "onLongPress: start....");
            // Ignored for a window already on the blackboard, and for Student and Assistant users.
            if (videoWindow != null && videoWindow.isJoinBlackboard()) return;
            if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student || iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant)
                return;
            SeatLayer layer = seatLayerWeakReference.get();
            if (layer.getDragLayer() != null) {
                VideoContainerWindow window = containerWindowWeakReference.get();
                layer.getDragLayer().startEnlarge(startScale, window, e.getRawX(), e.getRawY());
            }
            // The flag is set even if the drag layer is null, so later moves and the UP are still
            // routed as a drag. It is set after startEnlarge: taking the tile from its seat cancels
            // the seat's touch on it, and that cancel must not end the drag just begun.
            isLongPress = true;
        }
    }
}
