package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.window.video.VideoContainerWindow;

/**
 * The layer over the classroom into which a teacher lifts a seated video tile. startEnlarge takes
 * the tile out of its seat at the same place on screen, enlarged; scrollVideo makes it follow the
 * finger; scrollEndEnlarge drops it: it grows to the drop scale and goes back to its seat, and when
 * it was dropped below the seats (on the blackboard) the tile is sent to the blackboard, where the
 * room shows it in a window of its own.
 */
public class VideoDragLayer extends FrameLayout {
    private static final long DROP_MILLIS = 150;
    private VideoContainerWindow dragging;
    private ViewGroup seat;
    private int seatIndex;
    private ViewGroup.LayoutParams seatParams;
    private float lastX, lastY;
    /** How far the seats reach down from the top of this layer. */
    private int seatContainerWidth;

    public VideoDragLayer(Context context) {
        this(context, null);
    }

    public VideoDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeatContainerWidth(int seatContainerWidth) {
        this.seatContainerWidth = seatContainerWidth;
    }

    public void startEnlarge(float scale, VideoContainerWindow window, float rawX, float rawY) {
        View view = window.getView();
        if (dragging != null || !(view.getParent() instanceof ViewGroup)) return;
        int[] at = new int[2], me = new int[2];
        view.getLocationOnScreen(at);
        getLocationOnScreen(me);
        seat = (ViewGroup) view.getParent();
        seatIndex = seat.indexOfChild(view);
        seatParams = view.getLayoutParams();
        LayoutParams lp = new LayoutParams(view.getWidth(), view.getHeight());
        lp.leftMargin = at[0] - me[0];
        lp.topMargin = at[1] - me[1];
        seat.removeView(view);
        addView(view, lp);
        // Taken from its seat, the tile is no longer the gesture's target: the seat hands it the rest of the gesture.
        seat.setOnTouchListener((v, event) -> view.dispatchTouchEvent(event));
        view.setScaleX(scale);
        view.setScaleY(scale);
        dragging = window;
        lastX = rawX;
        lastY = rawY;
    }

    public void scrollVideo(float rawX, float rawY) {
        if (dragging == null) return;
        View view = dragging.getView();
        view.setTranslationX(view.getTranslationX() + rawX - lastX);
        view.setTranslationY(view.getTranslationY() + rawY - lastY);
        lastX = rawX;
        lastY = rawY;
    }

    public void scrollEndEnlarge(float scale) {
        if (dragging == null) return;
        VideoContainerWindow window = dragging;
        dragging = null;
        int[] me = new int[2];
        getLocationOnScreen(me);
        if (lastY - me[1] > seatContainerWidth && getContext() instanceof RouterListener && window.getVideoWindow() != null) {
            ((RouterListener) getContext()).getRouter().getSubjectByKey(EventKey.VideoWindowToBlackboard).onNext(window.getVideoWindow());
        }
        View view = window.getView();
        ViewGroup toSeat = seat;
        if (toSeat != null) toSeat.setOnTouchListener(null);
        int index = seatIndex;
        ViewGroup.LayoutParams params = seatParams;
        view.animate().scaleX(scale).scaleY(scale).setDuration(DROP_MILLIS).withEndAction(() -> {
            removeView(view);
            view.setScaleX(1);
            view.setScaleY(1);
            view.setTranslationX(0);
            view.setTranslationY(0);
            if (toSeat != null) toSeat.addView(view, Math.min(index, toSeat.getChildCount()), params);
        });
    }

    public void onDestroy() {
        dragging = null;
        seat = null;
        removeAllViews();
    }
}
