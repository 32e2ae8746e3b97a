/*
 * Overlay for a classroom screen that stacks short reminder labels, shows a briefly visible
 * blackboard page counter and, for teachers and permitted assistants, a start-class button. init
 * inflates the reminder container and adds the page counter badge. When the room reports ready,
 * onRoomStatusChange runs initListener once and subscribe on each accepted report. Together they
 * route router event subjects and live room observables into addMessage, addErrorMessage and the
 * page counter. Each label removes itself after three seconds unless it is the network reminder,
 * and onDestroy disposes the stored subscriptions and detaches the views.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;
import com.baijiayun.liveuibase.utils.ShadowUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

public class ReminderLayer extends BaseLayerOfProfessionalClass {

    /**
     * Labels stack top to bottom here; index 0 holds the newest label, or the pinned reconnect
     * label.
     */
    private LinearLayout reminderContainer;
    private FrameLayout bbPage;
    private TextView pageText;
    /**
     * Inflated only in initListener when isShowClassStart is true, so for other users it stays
     * null and showStartClassButton does nothing.
     */
    private LinearLayout containerClassStart;
    private LinearLayout interactiveClassStartClass;
    private Disposable disposableOfUserIn;
    private Disposable disposableOfMessage;
    private Disposable disposableOfErrorMessage;
    private Disposable disposableOfUpdateBlackboardPage;
    private Disposable disposableOfUserOut;
    private Disposable disposableOfSpeakApplyResResult;
    /**
     * Hides bbPage one second after the latest page update; each update replaces it, so rapid page
     * changes keep the badge visible.
     */
    private Disposable BBPageShowTimer;
    private Disposable disposableOfClassStart;
    /**
     * When true, ordinary messages are inserted at index 1 so the label at index 0 keeps its
     * place.
     */
    private boolean isShowWeakNetworkReminder = false;
    private boolean isInit;

    /**
     * Last reconnecting text shown; when non-empty, the next reconnect message replaces the last
     * reconnect label if it is still shown.
     */
    String preReconnectMessage = null;
    private View reconnectLabel;

    public ReminderLayer(Context context) {
        super(context);
    }

    public ReminderLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReminderLayer(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        // With a null root the layout's own root layout params are not applied, so addView gives
        // it this layer's default params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bjy_group_window_reminder, null);
        reminderContainer = view.findViewById(R.id.window_reminder_content);
        addView(view);
        // Added after the reminder view, so the badge draws above it.
        addBlackboardPageView();
    }

    @Override
    public boolean onRoomStatusChange(boolean isReady) {
        // Nothing happens unless the base class accepts the change and the room is ready; the
        // method returns true either way.
        if (super.onRoomStatusChange(isReady) && isReady) {
            // Listeners and the start button are built once, while subscribe runs on every
            // accepted ready report.
            if (!isInit) {
                initListener();
            }
            subscribe();
        }
        return true;
    }

    /** What subscribe took from the room ends with the room (subscribe takes it again on the next ready report). */
    @Override
    protected void onRoomInActive() {
        super.onRoomInActive();
        RxUtils.dispose(disposableOfUserIn);
        RxUtils.dispose(disposableOfUserOut);
        RxUtils.dispose(disposableOfClassStart);
        RxUtils.dispose(disposableOfSpeakApplyResResult);
    }

    public void showStartClassButton() {
        if (router.getLiveRoom().getStudyRoomVM().isStudyRoom()) {
            return;
        }
        if (containerClassStart == null) {
            return;
        }
        // A view that still has a parent can't be added again, so it is detached first; re-adding
        // also puts it on top of the other children.
        UtilsKt.removeViewFromParent(containerClassStart);
        addView(containerClassStart);
    }

    private boolean isShowClassStart() {
        // By operator precedence this reads as teacher, or assistant with
        // enableAssistantStartClass equal to 1; study rooms never qualify.
        return !router.getLiveRoom().getStudyRoomVM().isStudyRoom()
                && ((router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher
                || router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant
                && router.getLiveRoom().getPartnerConfig().enableAssistantStartClass == 1));
    }

    private void initListener() {
        isInit = true;
        if (isShowClassStart()) {
            containerClassStart = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bjy_group_item_start_class, null);
            interactiveClassStartClass = containerClassStart.findViewById(R.id.bjysc_start_class);

            Context context = interactiveClassStartClass.getContext();
            interactiveClassStartClass.setBackground(
                    new DrawableBuilder()
                            .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                            .cornerRadius(UtilsKt.getDp(4))
                            .build()
            );
            // Acts only when both recorder and player exist. It then requests class start, asks
            // for a preview doc sync and removes the button at once, without waiting for the
            // class-start event.
            interactiveClassStartClass.setOnClickListener(v -> {
                if (router.getLiveRoom().getRecorder() != null && router.getLiveRoom().getPlayer() != null) {
                    router.getLiveRoom().requestClassStart();
                    router.getSubjectByKey(EventKey.CheckSyncPreviewDoc).onNext(true);
                    if (containerClassStart.getParent() instanceof ViewGroup) {
                        ((ViewGroup) containerClassStart.getParent()).removeView(containerClassStart);
                    }
                }
            });
        }
        if (isShowClassStart()) {
            // If class has already started, the button is never attached.
            if (!router.getLiveRoom().isClassStarted()) {
                showStartClassButton();
            }
        }
        // Delivered on the main thread because addMessage and addErrorMessage change views.
        disposableOfMessage = router.getSubjectByKey(EventKey.ReminderMessage).ofType(String.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::addMessage);
        disposableOfErrorMessage = router.getSubjectByKey(EventKey.ReminderErrorMessage).ofType(String.class)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::addErrorMessage);

        // pageIndex is a fraction, where 0 maps to page 1 and 1 maps to the last page; for
        // example, 0.5 with 5 pages gives 0.5*4+1 = 3, shown as "3/5".
        disposableOfUpdateBlackboardPage = router.getSubjectByKey(EventKey.ReminderBlackboardPage).ofType(Float.class)
                .subscribe(pageIndex -> {
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    // Allows one decimal, so 0.3 with 5 pages shows "2.2/5" instead of rounding to
                    // a whole page.
                    numberFormat.setMaximumFractionDigits(1);
                    int pagCount;
                    // One-on-one rooms read their own configured page count; other templates use
                    // the general one.
                    if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
                        pagCount = router.getLiveRoom().getPartnerConfig().live1v1BlackboardPages;
                    } else {
                        pagCount = router.getLiveRoom().getPartnerConfig().liveBlackboardPages;
                    }
                    String text = numberFormat.format(pageIndex * (pagCount - 1) + 1) + "/" + pagCount;
                    pageText.setText(text);
                    bbPage.setBackground(getContext().getResources().getDrawable(R.drawable.bg_view_blackboard_page));
                    bbPage.setVisibility(router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE ? GONE : VISIBLE);
                    // This decides the final visibility: in one-on-one the badge shows only if
                    // more than one page is configured, and in other templates it always shows.
                    if (router.getLiveRoom().getSmallClassTemplateType() == LPConstants.SmallClassTemplateType.ONEONONE) {
                        bbPage.setVisibility(GONE);
                        if (router.getLiveRoom().getPartnerConfig().live1v1BlackboardPages > 1) {
                            bbPage.setVisibility(VISIBLE);
                        }
                    } else {
                        bbPage.setVisibility(VISIBLE);
                    }
                    // The previous hide timer is disposed so that an older timer can't hide the
                    // badge right after a newer update.
                    RxUtils.dispose(BBPageShowTimer);
                    BBPageShowTimer = Observable.timer(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> bbPage.setVisibility(View.GONE));
                });
    }

    private void subscribe() {
        // Admins get a notice each time a speak application result comes back not agreed.
        if (BaseUtilsKt.isAdmin(router.getLiveRoom())) {
            disposableOfSpeakApplyResResult = router.getLiveRoom().getSpeakQueueVM().getObservableOfSpeakApplyResResult().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(speakApplyResResultModel -> {
                        if (!speakApplyResResultModel.isApplyAgreed()) {
                            addMessage(getContext().getString(R.string.bjysc_speak_apply_res_result));
                        }
                    });
        }

        // Removes the start button when class starts by any means; filtered to teacher and
        // assistant, the only users who can have the button.
        disposableOfClassStart = router.getLiveRoom().getObservableOfClassStart()
                .filter(aVoid -> router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher || router.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant)
                .subscribe(aVoid -> {
                    if (containerClassStart != null && containerClassStart.getParent() != null) {
                        ((ViewGroup) containerClassStart.getParent()).removeView(containerClassStart);
                    }
                });

        // Only a teacher is told when users enter or leave; the name and the localized text are
        // joined with two spaces.
        disposableOfUserIn = router.getLiveRoom().getOnlineUserVM().getObservableOfUserIn().filter(iUserInModel -> router.getLiveRoom()
                .getCurrentUser().getType() == LPConstants.LPUserType.Teacher).subscribe(iUserInModel -> {
            String studentInMessage;
            studentInMessage = iUserInModel.getUser().getName() + "  " + getContext().getString(R.string.bjysc_enter_room);
            addMessage(studentInMessage);
        });
        disposableOfUserOut = router.getLiveRoom().getOnlineUserVM().getObservableOfUserOut().filter(iUserInModel -> router.getLiveRoom()
                .getCurrentUser().getType() == LPConstants.LPUserType.Teacher).subscribe(user -> {
            String studentOutMessage;
            studentOutMessage = user.getName() + "  " + getContext().getString(R.string.bjysc_leave_room);
            addMessage(studentOutMessage);
        });
    }

    /**
     * Builds a 60x20 dp badge centered horizontally 24 dp below the top, hidden until the first
     * page update; existing views are reused if already created.
     */
    private void addBlackboardPageView() {
        if (bbPage == null) {
            bbPage = new FrameLayout(getContext());
        }
        if (pageText == null) {
            pageText = new TextView(getContext());
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UtilsKt.getDp(60), UtilsKt.getDp(20));
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        bbPage.setVisibility(GONE);
        params.topMargin = UtilsKt.getDp(24);
        bbPage.setLayoutParams(params);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        pageText.setTextSize(12);
        pageText.setTextColor(Color.WHITE);
        bbPage.addView(pageText, layoutParams);
        addView(bbPage);
    }

    private void addMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Reconnecting messages always go to index 0. If an earlier reconnect label was recorded,
        // that label is removed first, so repeated reconnect updates replace each other
        // instead of stacking.
        if (message.startsWith(getContext().getString(R.string.reconnecting))) {
            if (!TextUtils.isEmpty(preReconnectMessage) && reconnectLabel != null) {
                reminderContainer.removeView(reconnectLabel);
            }
            reconnectLabel = newLabel(message, true);
            reminderContainer.addView(reconnectLabel, 0);
            preReconnectMessage = message;
        } else {
            // Caps ordinary messages at three by dropping the bottom label; for example, with
            // three labels shown, a new message removes the third and inserts at the top.
            if (reminderContainer.getChildCount() >= 3) {
                reminderContainer.removeViewAt(reminderContainer.getChildCount() - 1);
            }
            if (isShowWeakNetworkReminder) {
                reminderContainer.addView(newLabel(message, false), 1);
            } else {
                reminderContainer.addView(newLabel(message, false), 0);
            }
        }
    }

    /**
     * Error messages use the red style and the same three-label cap, always insert at index 0, and
     * leave preReconnectMessage untouched.
     */
    private void addErrorMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (reminderContainer.getChildCount() >= 3) {
            reminderContainer.removeViewAt(reminderContainer.getChildCount() - 1);
        }
        reminderContainer.addView(newLabel(message, true), 0);
    }

    /**
     * Builds one label sized from dimension resources with an 8 px bottom margin. Red background
     * and white text mark reconnect or error labels, while theme colors mark ordinary ones. The
     * label dismisses itself on click or after three seconds.
     */
    private RelativeLayout newLabel(String message, boolean isReconnMessage) {
        RelativeLayout labelView = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.bjysc_remind_label_width),
                getContext().getResources().getDimensionPixelSize(R.dimen.bjysc_remind_label_height));
        layoutParams.setMargins(0, 0, 0, 8);
        labelView.setLayoutParams(layoutParams);

        if (isReconnMessage) {
            labelView.setBackground(getContext().getResources().getDrawable(R.drawable.ic_window_reminder_red_bg));
        } else {
            labelView.setBackground(
                    new DrawableBuilder()
                            .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(getContext(), R.attr.base_theme_brand_container_color))
                            .cornerRadius(getContext().getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                            .build()
            );
        }
        labelView.setOnClickListener(v -> removeLabel(labelView, message));
        TextView label = new TextView(getContext());
        label.setText(message);
        label.setTextSize(12);
        label.setTextColor(isReconnMessage ? Color.WHITE : ThemeDataUtil.getColorFromThemeConfigByAttrId(getContext(), R.attr.base_theme_window_main_text_color));
        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        label.setLayoutParams(labelLayoutParams);
        // Margins are set on the same params object already attached, so they still take effect at
        // the next layout.
        labelLayoutParams.setMarginStart(UtilsKt.getDp(10));
        labelLayoutParams.setMarginEnd(UtilsKt.getDp(10));
        label.setSingleLine(true);
        // A single line with middle ellipsis keeps both the start and the end of long messages
        // visible.
        label.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        label.setGravity(Gravity.CENTER);
        label.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        labelView.addView(label);

        // If a click has already removed the label, removeLabel finds no parent when this timer
        // fires and does nothing.
        Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> removeLabel(labelView, message));
        ShadowUtil.setViewBoundShadow(labelView);
        return labelView;
    }

    private void removeLabel(View labelView, String message) {
        // The parent check makes removal a no-op for labels already detached, so the click and the
        // timer can both call this.
        if (labelView.getParent() instanceof ViewGroup) {
            // the network reminder label stays until it is removed elsewhere
            if (getContext().getString(R.string.bjysc_network_reminder).equals(message)) {
                return;
            }
            ((ViewGroup) labelView.getParent()).removeView(labelView);
        }
    }

    /**
     * Covers every stored subscription, including the pending page badge timer; the per-label
     * three-second timers are not held in fields.
     */
    private void unSubscribe() {
        RxUtils.dispose(disposableOfUserIn);
        RxUtils.dispose(disposableOfUserOut);
        RxUtils.dispose(disposableOfMessage);
        RxUtils.dispose(disposableOfErrorMessage);
        RxUtils.dispose(disposableOfUpdateBlackboardPage);
        RxUtils.dispose(BBPageShowTimer);
        RxUtils.dispose(disposableOfClassStart);
        RxUtils.dispose(disposableOfSpeakApplyResResult);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Subscriptions are disposed before the views are removed so no callback writes to
        // detached views afterwards.
        unSubscribe();
        removeAllViews();
        // bbPage is nulled so a later addBlackboardPageView would build a fresh badge.
        if (bbPage != null) {
            bbPage.removeAllViews();
            bbPage = null;
        }
    }
}
