/*
 * Builds a layer that stacks a full-size background image, the blackboard window's view and a
 * group label, and keeps the label in step with the live room's group updates. initView creates a
 * fresh BlackImageWindow, sizes the whiteboard, and posts the background load so it runs after
 * layout. Group updates arrive on the main thread and either show a label naming the user's group
 * or clear it, sending reminder text through the router's ReminderMessage subject. The
 * showGroupLabel flag is shared between these paths and decides whether a reminder fires, and
 * teardown happens on disconnect or destroy.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.glide.Glide;
import com.baijiayun.glide.request.target.SimpleTarget;
import com.baijiayun.glide.request.transition.Transition;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.blackboard.BlackImageWindow;
import com.baijiayun.groupclassui.window.blackboard.BlackboardListener;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.liveuibase.utils.ShadowUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BlackboardLayer extends BaseLayerOfProfessionalClass implements BlackboardListener {
    private BlackImageWindow blackImageWindow;
    private RelativeLayout groupLabel;
    /**
     * True while the group label is on screen, so reminders are sent only when the label appears
     * or disappears, not on every update.
     */
    private boolean showGroupLabel;
    private Disposable disposableOfGroupUpdate;
    /**
     * Kept so unSubscribe can clear a pending Glide bitmap load.
     */
    private SimpleTarget<Bitmap> simpleTarget;
    /**
     * Holds the posted background step so unSubscribe can remove it before it runs.
     */
    private Runnable runnable;
    private ImageView bgLayout;
    /**
     * Only stored by setShapePaint; it reaches a window only when initView next creates one.
     */
    private ShapePaint shapePaint;
    /**
     * Measured layer height times the configured page count, e.g. 600 px with 3 pages gives 1800
     * px.
     */
    private int whiteboardHeight = 0;

    public BlackboardLayer(Context context) {
        super(context);
    }

    public void initView() {
        // Clearing views and destroying the old window first lets initView be called again without
        // stacking duplicate children or keeping the previous window alive.
        removeAllViews();
        if (blackImageWindow != null) {
            blackImageWindow.onDestroy();
        }
        blackImageWindow = new BlackImageWindow(getContext());
        blackImageWindow.initListener();
        bgLayout = new ImageView(getContext());
        bgLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added before the blackboard view so the background draws behind it; groupLabel is added
        // last so it sits on top.
        addView(bgLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(blackImageWindow.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        initWhiteboardViewHeight();
        if (shapePaint != null) {
            blackImageWindow.setShapePaint(shapePaint);
        }
        groupLabel = new RelativeLayout(getContext());
        addView(groupLabel);

        RxUtils.dispose(disposableOfGroupUpdate);
        disposableOfGroupUpdate = router
                .getLiveRoom()
                .getOnlineUserVM()
                .getObservableOfOnGroupItem()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpGroupItemList -> {
                    // The label shows only when the user has a non-zero group and the room is in
                    // media-group mode; any other state clears it.
                    if (router.getLiveRoom().getCurrentUser().getGroup() != 0 && router.getLiveRoom().getOnlineUserVM().isMediaGroup()) {
                        for (LPGroupItem item : lpGroupItemList) {
                            // The first item whose id matches the user's group and has a model
                            // sets the label; if none matches, the label is left as it was.
                            if (item.id == router.getLiveRoom().getCurrentUser().getGroup() && item.groupItemModel != null) {
                                addText(getContext().getString(R.string.bjy_group_locate, item.groupItemModel.name));
                                break;
                            }
                        }
                    } else {
                        // Called before showGroupLabel is reset so it still sees whether a label
                        // had been shown.
                        showGroupToast(lpGroupItemList);
                        groupLabel.removeAllViews();
                        groupLabel.setVisibility(GONE);
                        VdsAgent.onSetViewVisibility((View) groupLabel, GONE);
                        showGroupLabel = false;
                    }
                });
    }

    /**
     * Sums member counts over all groups; for students whose label was shown it reports "group
     * end" when the total is 0 or the list is empty, else "group remove". E.g. two groups with
     * count 0 give 0, so the end message is sent.
     */
    private void showGroupToast(List<LPGroupItem> lpGroupItemList) {
        int count = 0;
        for (LPGroupItem item : lpGroupItemList) {
            count += item.count;
        }
        if (router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student) {
            if (count == 0 || lpGroupItemList.size() == 0) {
                if (showGroupLabel) {
                    router.getSubjectByKey(EventKey.ReminderMessage)
                            .onNext(getContext().getString(R.string.bjy_group_group_end));
                }
            } else {
                if (showGroupLabel) {
                    router.getSubjectByKey(EventKey.ReminderMessage)
                            .onNext(getContext().getString(R.string.bjy_group_group_remove));
                }
            }
        }
    }

    private void addText(String text) {
        // Reminder only on the hidden-to-shown change; later calls just replace the text.
        if (!showGroupLabel) {
            router.getSubjectByKey(EventKey.ReminderMessage)
                    .onNext(getContext().getString(R.string.bjy_group_set_group));
        }
        showGroupLabel = true;
        groupLabel.removeAllViews();
        groupLabel.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility((View) groupLabel, VISIBLE);

        Drawable drawable = new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(getContext(), R.attr.base_theme_brand_container_color))
                .bottomRightRadius(getContext().getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                .build();
        groupLabel.setBackground(drawable);

        //组信息
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(12);
        textView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(getContext(), R.attr.base_theme_window_assistant_text_color));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMarginStart(UtilsKt.getDp(10));
        layoutParams.setMarginEnd(UtilsKt.getDp(10));
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Measuring with unspecified specs gives the text's natural single-line width; the label
        // adds 20 dp for the 10 dp start and end margins, e.g. 80 px text plus 20 dp.
        textView.measure(0, 0);
        int width = textView.getMeasuredWidth();
        FrameLayout.LayoutParams groupLabelLayParams = new FrameLayout.LayoutParams(width + UtilsKt.getDp(20), getContext().getResources().getDimensionPixelSize(R.dimen.bjysc_remind_label_height));

        groupLabel.setLayoutParams(groupLabelLayParams);
        groupLabel.addView(textView, layoutParams);
        ShadowUtil.setViewBoundShadow(groupLabel);
    }

    @Override
    public boolean onRoomStatusChange(boolean connected) {
        // Teardown runs only when the base class reports a real change and the room is now
        // disconnected; the method returns true either way.
        if (super.onRoomStatusChange(connected)) {
            if (!connected) {
                unSubscribe();
            }
        }
        return true;
    }

    private void unSubscribe() {
        LPLogger.d("wtf", "blackboardLayer unSubscribe");
        // Removing the posted background step stops it from running after the window below is
        // destroyed and nulled.
        removeCallbacks(runnable);
        RxUtils.dispose(disposableOfGroupUpdate);
        if (blackImageWindow != null) {
            blackImageWindow.onDestroy();
        }
        blackImageWindow = null;
        // Clearing the target cancels an in-flight background load so its callback no longer sets
        // the image.
        Glide.with(getContext().getApplicationContext()).clear(simpleTarget);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unSubscribe();
    }

    private void initWhiteboardViewHeight() {
        if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
            // Before layout getMeasuredHeight returns 0, which makes this 0; the posted
            // initWhiteboardBackground repeats the calculation after layout.
            whiteboardHeight = getMeasuredHeight() * router.getLiveRoom().getPartnerConfig().live1v1BlackboardPages;
        } else {
            whiteboardHeight = getMeasuredHeight() * router.getLiveRoom().getPartnerConfig().liveBlackboardPages;
        }

        blackImageWindow.initWhiteBoardHeight(whiteboardHeight);
        bgLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getMeasuredHeight()));
        // Posting defers the background work until the view has been laid out and measured.
        post(runnable = this::initWhiteboardBackground);
    }

    private void initWhiteboardBackground() {
        // Guards against running once the router has gone.
        if (router == null) return;
        String bgUrl = router.getLiveRoom().getWhiteboardBackgroundUrl();
        if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
            whiteboardHeight = getMeasuredHeight() * router.getLiveRoom().getPartnerConfig().live1v1BlackboardPages;
        } else {
            whiteboardHeight = getMeasuredHeight() * router.getLiveRoom().getPartnerConfig().liveBlackboardPages;
        }
        bgLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getMeasuredHeight()));
        blackImageWindow.initWhiteBoardHeight(whiteboardHeight);
        // A default whiteboard or a missing URL falls back to the theme's blackboard color instead
        // of loading an image.
        if (router.getLiveRoom().isDefaultWhiteBoard() || TextUtils.isEmpty(bgUrl)) {
            ColorDrawable drawable = new ColorDrawable(ThemeDataUtil.getColorFromThemeConfigByAttrId(
                    getContext(), R.attr.base_theme_blackboard_color));
            bgLayout.setImageDrawable(drawable);
        } else {
            simpleTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    final BitmapDrawable whiteboardBackgroundDrawable = new BitmapDrawable(getResources(), resource);
                    // Repeating tiles let a small image fill the whole background area.
                    whiteboardBackgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    bgLayout.setImageDrawable(whiteboardBackgroundDrawable);
                }
            };
            Glide.with(getContext()).asBitmap().load(bgUrl).into(simpleTarget);
        }
    }

    @Override
    public void scrollTo(float ratio) {
        blackImageWindow.scrollTo(ratio);
    }

    @Override
    public BlackImageWindow getBlackImageWindow() {
        return blackImageWindow;
    }

    @Override
    public void setShapePaint(ShapePaint shapePaint) {
        // Not pushed to the current window; takes effect at the next initView.
        this.shapePaint = shapePaint;
    }
}
