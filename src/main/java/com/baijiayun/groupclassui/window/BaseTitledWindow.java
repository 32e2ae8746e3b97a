package com.baijiayun.groupclassui.window;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.widget.DragScaleRelativeLayout;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.liveuibase.utils.ShadowUtil;

/**
 * A group class window with a title bar, content and footer in a frame that the user can drag and
 * resize inside its container. Besides its normal size it can be maximized over its container
 * ("in sync", the shared class screen), maximized full screen, or minimized to its title bar; the
 * title buttons switch between these. isReceiveOrder tells whether the current change came as an
 * order from the room rather than from this user. Subclasses fill the three parts in
 * onCreateTopView, onCreateContentView and onCreateFooterView, which run while the window is
 * made, before the subclass's own fields are set; this class's fields therefore have no initial
 * values that would undo what those methods set.
 */
public abstract class BaseTitledWindow extends InteractiveBaseWindow {

    protected DragScaleRelativeLayout dragScaleRelativeLayout;
    protected RelativeLayout rlTitleContainer;
    protected RelativeLayout rlContentContainer;
    protected RelativeLayout rlFooterContainer;
    /** Holds the content and its mask, between the title bar and the footer. */
    protected FrameLayout contentOuterContainer;
    private View contentMask;
    private boolean contentMaskHidden;
    protected TextView tvTitle;
    protected ImageView ivClose, ivMaxSync, ivMaxFull, minIv, ivScale;
    protected int maxDrawableId, maxResetDrawableId, fullDrawableId, fullResetDrawableId;
    protected Drawable maxDrawable, maxResetDrawable, fullDrawable, fullResetDrawable;
    protected boolean isMaxInSync, isMaxInFull, isMinInSync;
    protected boolean isReceiveOrder;
    /** Set by the PPT windows, which are listed and switched as tabs. */
    protected boolean isPPTWindow;
    /** The window's own bound shadow, when a subclass gives it one. */
    protected ShadowUtil.ShadowGroup boundView;
    /** The normal size and place, kept while the window is maximized or minimized. */
    protected ViewGroup.LayoutParams layoutParamsSmall;
    private boolean scaleDisabled;

    public BaseTitledWindow(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        dragScaleRelativeLayout = (DragScaleRelativeLayout) LayoutInflater.from(context).inflate(R.layout.bjy_group_window_titled, null);
        rlTitleContainer = dragScaleRelativeLayout.findViewById(R.id.window_titled_top_container);
        contentOuterContainer = dragScaleRelativeLayout.findViewById(R.id.window_titled_content_outer);
        rlContentContainer = dragScaleRelativeLayout.findViewById(R.id.window_titled_content_container);
        contentMask = dragScaleRelativeLayout.findViewById(R.id.window_titled_content_mask);
        rlFooterContainer = dragScaleRelativeLayout.findViewById(R.id.window_titled_footer_container);
        ivScale = dragScaleRelativeLayout.findViewById(R.id.window_titled_scale);
        dragScaleRelativeLayout.setScaleHandle(ivScale);
        dragScaleRelativeLayout.setCallback(new DragScaleRelativeLayout.Callback() {
            @Override
            public boolean canDrag() {
                return !isMaxInSync && !isMaxInFull;
            }

            @Override
            public boolean canScale() {
                return !scaleDisabled && !isMinInSync;
            }

            @Override
            public int[] adjustSize(int width, int height) {
                contentMask.setVisibility(contentMaskHidden ? View.GONE : View.VISIBLE);
                return adjustScaleSize(width, height);
            }

            @Override
            public void onMoved(int x, int y) {
                if (getOnWindowRepositionListener() != null) getOnWindowRepositionListener().onWindowMove(x, y);
            }

            @Override
            public void onScaled(int width, int height) {
                contentMask.setVisibility(View.GONE);
                if (getOnWindowRepositionListener() != null) getOnWindowRepositionListener().OnWindowScale(width, height);
            }
        });
        initDrawableIds();
        maxDrawable = ContextCompat.getDrawable(context, maxDrawableId);
        maxResetDrawable = ContextCompat.getDrawable(context, maxResetDrawableId);
        fullDrawable = ContextCompat.getDrawable(context, fullDrawableId);
        fullResetDrawable = ContextCompat.getDrawable(context, fullResetDrawableId);
        onCreateTopView(context);
        onCreateContentView(context);
        onCreateFooterView(context);
        initTopTitleView();
        return dragScaleRelativeLayout;
    }

    /** Picks the icons of the maximize buttons. */
    protected void initDrawableIds() {
        maxDrawableId = R.drawable.groupclassui_ic_window_max;
        maxResetDrawableId = R.drawable.groupclassui_ic_window_reset;
        fullDrawableId = R.drawable.groupclassui_ic_window_full;
        fullResetDrawableId = R.drawable.groupclassui_ic_window_reset;
    }

    /** The default title bar: title, minimize, maximize, full screen and close. */
    protected void onCreateTopView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bjy_group_window_titled_top, rlTitleContainer);
    }

    protected abstract void onCreateContentView(Context context);

    protected void onCreateFooterView(Context context) {
    }

    /** Finds the title bar's views and gives the buttons their default actions. */
    protected void initTopTitleView() {
        tvTitle = dragScaleRelativeLayout.findViewById(R.id.window_titled_title);
        ivClose = dragScaleRelativeLayout.findViewById(R.id.window_titled_close);
        ivMaxSync = dragScaleRelativeLayout.findViewById(R.id.window_titled_max_in_sync_layer);
        ivMaxFull = dragScaleRelativeLayout.findViewById(R.id.window_titled_max_in_full_layer);
        minIv = dragScaleRelativeLayout.findViewById(R.id.window_titled_min_in_sync_layer);
        if (ivMaxSync != null) {
            ivMaxSync.setImageDrawable(maxDrawable);
            ivMaxSync.setOnClickListener(v -> {
                isReceiveOrder = false;
                if (isMinInSync) resetMinInSync();
                else if (isMaxInSync) resetInSync();
                else maxInSync();
            });
        }
        if (ivMaxFull != null) {
            ivMaxFull.setImageDrawable(fullDrawable);
            ivMaxFull.setOnClickListener(v -> {
                isReceiveOrder = false;
                if (isMinInSync) resetMinInSync();
                else if (isMaxInFull) resetInFull();
                else maxInFull();
            });
        }
        if (minIv != null) minIv.setOnClickListener(v -> {
            isReceiveOrder = false;
            minInSync();
        });
    }

    @Override
    protected boolean onTouchEvent(View v, MotionEvent event) {
        if (dragScaleRelativeLayout.handleTouch(event)) return true;
        return !dragScaleRelativeLayout.isForceNotConsume() && super.onTouchEvent(v, event);
    }

    /** The size a resize to (width, height) gives; a subclass may keep a ratio. */
    protected int[] adjustScaleSize(int width, int height) {
        return new int[]{width, height};
    }

    public void title(String title) {
        if (tvTitle != null) tvTitle.setText(title);
    }

    /** The window's key in the room's window lists and orders. */
    public String getId() {
        return String.valueOf(System.identityHashCode(this));
    }

    public void setWindowLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (layoutParams != null && view.getLayoutParams() != layoutParams) view.setLayoutParams(layoutParams);
    }

    public void setCanScale(boolean canScale) {
        scaleDisabled = !canScale;
    }

    public void setReceiveOrder(boolean receiveOrder) {
        isReceiveOrder = receiveOrder;
    }

    /** Whether the last change came as the room's order (true) or from this user (false). */
    public boolean isReceiveOrder() {
        return isReceiveOrder;
    }

    public void showScaleIcon(boolean show) {
        ivScale.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showClose(boolean show) {
        if (ivClose != null) ivClose.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showFull(boolean show) {
        if (ivMaxFull != null) ivMaxFull.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showSync(boolean show) {
        if (ivMaxSync != null) ivMaxSync.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showTopContainer(boolean show) {
        rlTitleContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Stops dimming the content while the window is resized. */
    public void hideContentMask() {
        contentMaskHidden = true;
        contentMask.setVisibility(View.GONE);
    }

    public boolean isMaxInSync() {
        return isMaxInSync;
    }

    public boolean isMaxInFull() {
        return isMaxInFull;
    }

    public void maxInSync() {
        boolean wasFull = isMaxInFull;
        keepSmallLayout();
        isMaxInSync = true;
        isMaxInFull = false;
        fillParent();
        if (ivMaxSync != null) ivMaxSync.setImageDrawable(maxResetDrawable);
        if (ivMaxFull != null) ivMaxFull.setImageDrawable(fullDrawable);
        if (wasFull && iRouter != null) iRouter.getSubjectByKey(EventKey.SetFullScreenWindowOff).onNext(this);
        if (iRouter != null) iRouter.getSubjectByKey(EventKey.SetMaximumWindowOn).onNext(this);
    }

    /** Back to the normal size; a full-screen window (the PPT strip's reset) leaves full screen for its place. */
    public void resetInSync() {
        if (isMaxInFull) {
            resetInFull();
            return;
        }
        boolean wasMax = isMaxInSync;
        isMaxInSync = false;
        restoreSmallLayout();
        if (ivMaxSync != null) ivMaxSync.setImageDrawable(maxDrawable);
        if (wasMax && iRouter != null) iRouter.getSubjectByKey(EventKey.SetMaximumWindowOff).onNext(this);
    }

    /** Fills the container and tells the room screen that a window is full screen. */
    public void maxInFull() {
        keepSmallLayout();
        isMaxInFull = true;
        isMaxInSync = false;
        fillParent();
        if (ivMaxFull != null) ivMaxFull.setImageDrawable(fullResetDrawable);
        if (ivMaxSync != null) ivMaxSync.setImageDrawable(maxDrawable);
        if (iRouter != null) iRouter.getSubjectByKey(EventKey.SetFullScreenWindowOn).onNext(this);
    }

    public void resetInFull() {
        boolean wasFull = isMaxInFull;
        isMaxInFull = false;
        restoreSmallLayout();
        if (ivMaxFull != null) ivMaxFull.setImageDrawable(fullDrawable);
        if (wasFull && iRouter != null) iRouter.getSubjectByKey(EventKey.SetFullScreenWindowOff).onNext(this);
    }

    /**
     * Shrinks the window to its title bar at its normal place; a maximized window stays marked as
     * such and is maximized again when restored.
     */
    public void minInSync() {
        keepSmallLayout();
        isMinInSync = true;
        contentOuterContainer.setVisibility(View.GONE);
        rlFooterContainer.setVisibility(View.GONE);
        setVisible(minIv, false);
        setVisible(ivScale, false);
        setVisible(ivClose, false);
        if (ivMaxSync != null) ivMaxSync.setImageDrawable(maxDrawable);
        ViewGroup.LayoutParams lp = copy(layoutParamsSmall);
        if (lp != null) {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lp);
        }
        if (isMaxInFull && iRouter != null) iRouter.getSubjectByKey(EventKey.SetFullScreenWindowOff).onNext(this);
    }

    public void resetMinInSync() {
        contentOuterContainer.setVisibility(View.VISIBLE);
        rlFooterContainer.setVisibility(View.VISIBLE);
        setVisible(minIv, true);
        setVisible(ivScale, true);
        setVisible(ivClose, true);
        isMinInSync = false;
        if (isMaxInSync) maxInSync();
        else if (isMaxInFull) maxInFull();
        else restoreSmallLayout();
        bringToForeground();
    }

    /** Raises the window above the other windows of its container, when the user may. */
    public void bringToForeground() {
        if (canBringToForeground()) view.bringToFront();
    }

    protected boolean canBringToForeground() {
        return isAdmin();
    }

    /**
     * The window's place and size as fractions of its container, under the window's id, as the
     * room shares them.
     */
    protected LPPlayerViewUpdateModel.PlayerPosition getPlayerPosition() {
        LPPlayerViewUpdateModel.PlayerPosition position = new LPPlayerViewUpdateModel.PlayerPosition();
        position.id = getId();
        ViewGroup parent = getParentViewGroup();
        if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
            // Just after a move or resize the new place is in the layout params; the view is laid
            // out there on the next pass.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            boolean margins = lp instanceof ViewGroup.MarginLayoutParams;
            position.x = String.valueOf((float) (margins ? ((ViewGroup.MarginLayoutParams) lp).leftMargin : view.getLeft()) / parent.getWidth());
            position.y = String.valueOf((float) (margins ? ((ViewGroup.MarginLayoutParams) lp).topMargin : view.getTop()) / parent.getHeight());
            position.width = String.valueOf((float) (lp != null && lp.width > 0 ? lp.width : view.getWidth()) / parent.getWidth());
            position.height = String.valueOf((float) (lp != null && lp.height > 0 ? lp.height : view.getHeight()) / parent.getHeight());
        }
        return position;
    }

    private void keepSmallLayout() {
        if (!isMaxInSync && !isMaxInFull && !isMinInSync && view.getLayoutParams() != null) {
            layoutParamsSmall = copy(view.getLayoutParams());
        }
    }

    private void restoreSmallLayout() {
        if (layoutParamsSmall != null) view.setLayoutParams(copy(layoutParamsSmall));
    }

    private void fillParent() {
        ViewGroup.LayoutParams lp = copy(view.getLayoutParams() != null ? view.getLayoutParams() : layoutParamsSmall);
        if (lp == null) lp = new ViewGroup.MarginLayoutParams(0, 0);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (lp instanceof ViewGroup.MarginLayoutParams) ((ViewGroup.MarginLayoutParams) lp).setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);
        view.bringToFront();
    }

    private static ViewGroup.LayoutParams copy(ViewGroup.LayoutParams lp) {
        if (lp == null) return null;
        if (lp instanceof FrameLayout.LayoutParams) return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) lp);
        if (lp instanceof RelativeLayout.LayoutParams) return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) lp);
        if (lp instanceof ViewGroup.MarginLayoutParams) return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) lp);
        return new ViewGroup.LayoutParams(lp);
    }

    private static void setVisible(View v, boolean visible) {
        if (v != null) v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
