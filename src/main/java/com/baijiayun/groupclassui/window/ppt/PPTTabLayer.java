/*
 * Builds a tab strip for the PPT windows, only for admins and only while one window is maximised
 * in the sync layer or full screen. refreshTabs rebuilds everything from router state on every
 * call: the PPTWindows queue, the full-screen and max-screen windows and FullScreenWidth. When no
 * window is maximised, or there is only one, it hides itself and gives each window its own title
 * bar back. refreshBtn swaps the two header button icons, and its buttons exist only after a
 * refreshTabs that reached the header build. show toggles visibility under the same guards.
 */
package com.baijiayun.groupclassui.window.ppt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.layer.BaseLayerOfProfessionalClass;
import com.baijiayun.liveuibase.toolbox.browser.Tuple;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Description PPT信息的页签展示。<br/>
 */
public class PPTTabLayer extends BaseLayerOfProfessionalClass {

    /**
     * Width of one tab in dp before it is shrunk to fit the available width.
     */
    private static final int TAB_WIDTH = 200;

    private final Context context;

    public PPTTabLayer(Context context) {
        this(context, null);
    }

    public PPTTabLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPTTabLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public PPTTabLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Recreated by every refreshTabs, and refreshBtn uses them, so refreshBtn has no effect before
     * that.
     */
    private ImageView ivMaxFull;
    private ImageView ivMaxSync;

    public void refreshTabs() {
        //只有管理员才能操作
        if (!BaseUtilsKt.isAdmin(router.getLiveRoom())) {
            return;
        }
        
        // A new header is inflated on every refresh, and the old one is removed below.
        View fullView = View.inflate(context, R.layout.bjy_group_layout_ppt_tab, null);
        ivMaxFull = fullView.findViewById(R.id.window_titled_max_in_full_layer);
        ivMaxSync = fullView.findViewById(R.id.window_titled_max_in_sync_layer);

        LinearLayout tabContainer = fullView.findViewById(R.id.window_titled_title_container);

        // 清除View
        this.removeAllViews();
        tabContainer.removeAllViews();

        // 获取所有的 PPTWindow
        ConcurrentLinkedQueue<PPTWindow> queue = router.getQueueByKey(EventKey.PPTWindows, PPTWindow.class);

        // 如果没有 PPTWindow，则直接隐藏自己即可
        if (queue == null || queue.isEmpty()) {
            setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) this, View.GONE);
            return;
        }

        // 获取当前最大化的那个
        PPTWindow full = router.getValueByKey(EventKey.FullScreenPPTWindow, PPTWindow.class);
        PPTWindow maxSync = router.getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class);
        // With nothing maximised the windows use their own title bars, so the strip is not needed.
        if (full == null && maxSync == null) {
            for (PPTWindow w : queue) {
                w.showTitle();
            }
            setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) this, View.GONE);
            return;
        }

        List<PPTWindow> list = new ArrayList<>(queue);
        // A single window keeps its own title, and no tabs are shown.
        if (list.size() == 1) {
            PPTWindow window = list.get(0);
            if (window != null)
                window.showTitle();
            setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) this, View.GONE);
            return;
        }

        // The strip replaces the per-window titles while two or more windows are shown under a
        // maximised one.
        for (PPTWindow w : list) {
            w.hideTitle();
        }
        setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) this, View.VISIBLE);

        // Built once and reused as the background of the active tab across refreshes.
        if (tabSelectedDrawable == null) {
            tabSelectedDrawable = new DrawableBuilder().solidColor(0x66313847)
                    .cornerRadii(UtilsKt.getDp(6), UtilsKt.getDp(6), 0, 0)
                    .build();
        }
        int childCount = list.size();
        int fullWidth = router.getValueByKey(EventKey.FullScreenWidth, Integer.class, 0) - UtilsKt.getDp(100);
        int tabWidth = UtilsKt.getDp(TAB_WIDTH);
        // Tabs shrink evenly when they would overflow. For example, with 900 px available and 200
        // dp equal to 400 px, 3 tabs need 1200 px, so each tab gets 300 px.
        if (fullWidth > 0 && tabWidth * childCount > fullWidth) {
            tabWidth = fullWidth / childCount;
        }

        // The full-screen window takes precedence: it becomes the highlighted tab and the target
        // of the tab clicks and header buttons.
        if (full != null) {
            maxSync = full;
        }

        refreshBtn(full != null);

        int position = 0;
        View lastViewDiv = null;
        for (PPTWindow window : list) {
            View itemView = View.inflate(context, R.layout.bjy_group_item_ppt_title, null);
            // The last tab has no divider after it.
            if (position == childCount - 1) {
                View viewDiv = itemView.findViewById(R.id.view_div);
                viewDiv.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(viewDiv, View.INVISIBLE);
            }
            // The active tab hides the dividers on both of its sides: its own and, through
            // lastViewDiv, the one of the tab before it.
            if (window == maxSync && (maxSync.isMaxInSync() || maxSync.isMaxInFull())) {
                View viewDiv = itemView.findViewById(R.id.view_div);
                viewDiv.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(viewDiv, View.INVISIBLE);
                if (lastViewDiv != null) {
                    lastViewDiv.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(lastViewDiv, View.INVISIBLE);
                }
                itemView.setBackground(tabSelectedDrawable);
            } else {
                itemView.setBackground(null);
            }
            TextView tvTitle = itemView.findViewById(R.id.tv_title);
            tvTitle.setText(window.getDocName());
            // Closing a maximised window first switches to the last other window in the list, then
            // closes it. For example, with [A, B, C] and C maximised, the view switches to B. With
            // A maximised, it switches to C. A window that is not maximised is closed directly.
            itemView.findViewById(R.id.iv_close).setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                if (window.isMaxInSync() || window.isMaxInFull()) {
                    //删除tab
                    if (list.isEmpty() || list.size() <= 1) {
                        return;
                    }
                    List<PPTWindow> tempList = new ArrayList<>(list);
                    if (tempList.remove(window)) {
                        PPTWindow newActive = tempList.get(tempList.size() - 1);
                        if (newActive == window) {
                            return;
                        }
                        //切换window
                        window.switchTab(newActive);
                    }
                }
                //关闭 window
                router.getSubjectByKey(EventKey.ClosePPTWindow).onNext(new Tuple(window.getId()));
            });
            // Captures the window that was active when the strip was built. Tab clicks ask that
            // window to switch to the clicked one until the next refresh rebuilds the strip.
            PPTWindow activeWindow = maxSync;
            itemView.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                activeWindow.switchTab(window);
            });
            // Each tab has the fixed computed width and fills the strip's height.
            tabContainer.addView(itemView, tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            lastViewDiv = itemView.findViewById(R.id.view_div);
            position++;
        }
        // The header is a 30 dp strip at the top of this layer.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UtilsKt.getDp(30));
        params.gravity = Gravity.TOP;
        this.addView(fullView, params);
        // An effectively final copy so the two button lambdas can capture it.
        PPTWindow finalMaxSync = maxSync;
        // The full button toggles between full screen and its reset. setReceiveOrder(false) is
        // called before every change, on both buttons.
        ivMaxFull.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            finalMaxSync.setReceiveOrder(false);
            if (finalMaxSync.isMaxInFull()) {
                finalMaxSync.resetInFull();
            } else {
                finalMaxSync.maxInFull();
            }
        });

        ivMaxSync.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            finalMaxSync.setReceiveOrder(false);
            finalMaxSync.resetInSync();
        });
    }

    protected Drawable fullDrawable;
    protected Drawable fullResetDrawable;

    protected Drawable maxResetDrawable;

    /**
     * In full-screen mode the sync button is hidden and the full button shows the reset icon.
     * Otherwise both are visible with their normal icons.
     */
    public void refreshBtn(boolean full) {
        //只有管理员才能操作
        if (!BaseUtilsKt.isAdmin(router.getLiveRoom())) {
            return;
        }

        // All three drawables are loaded together on the first call, so checking one of them is
        // enough.
        if (fullDrawable == null) {
            initDrawables();
        }
        if (full) {
            if (ivMaxSync != null) {
                ivMaxSync.setVisibility(INVISIBLE);
                ivMaxFull.setImageDrawable(fullResetDrawable);
            }
        } else {
            if (ivMaxSync != null) {
                ivMaxSync.setVisibility(VISIBLE);
                ivMaxSync.setImageDrawable(maxResetDrawable);
                ivMaxFull.setImageDrawable(fullDrawable);
            }
        }
    }

    private void initDrawables() {
        fullDrawable = ContextCompat.getDrawable(context, R.drawable.ic_title_full_to_full_layer);
        fullResetDrawable = ContextCompat.getDrawable(context, R.drawable.ic_title_full_reset_to_sync_layer);
        maxResetDrawable = ContextCompat.getDrawable(context, R.drawable.ic_title_max_reset_to_sync_layer);
    }

    /**
     * Not admin-gated. With no windows or none maximised the layer stays GONE even when show is
     * true.
     */
    public void show(boolean show) {
        ConcurrentLinkedQueue<PPTWindow> queue = router.getQueueByKey(EventKey.PPTWindows, PPTWindow.class);

        // 如果没有 PPTWindow，则直接隐藏自己即可
        if (queue == null || queue.isEmpty()) {
            setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) this, View.GONE);
            return;
        }

        // 获取当前最大化的那个
        PPTWindow full = router.getValueByKey(EventKey.FullScreenPPTWindow, PPTWindow.class);
        PPTWindow maxSync = router.getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class);
        if (full == null && maxSync == null) {
            setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) this, View.GONE);
            return;
        }
        int visibility = show ? View.VISIBLE : View.GONE;
        setVisibility(visibility);
        VdsAgent.onSetViewVisibility((View) this, visibility);
    }

    protected Drawable tabSelectedDrawable;

    @Override
    protected boolean isDestroyRouter() {
        return false;
    }
}
