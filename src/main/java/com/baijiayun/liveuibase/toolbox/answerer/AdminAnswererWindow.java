/*
 * Drives a teacher-side quiz panel through four stacked pages inside ll_container: composing a
 * question, watching it run, viewing results and rankings, and a per-student answer list. The
 * child index of each page equals its STATUS_ constant, so changeWindow only hides the child at
 * currentWindowStatus and shows the child at the target index. User actions go out as requests on
 * the live room's toolbox view model. The window then reacts to the start, end, update, pull, rank
 * and award streams subscribed in init, all observed on the main thread. Every subscription is
 * collected in disposables and released in onDestroy, together with the countdown timer held
 * separately in timeDisposable.
 */
package com.baijiayun.liveuibase.toolbox.answerer;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.drawable.StateListDrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.query.QueryPlus;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.bjyutils.widgets.SimpleTextWatcher;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.GroupItem;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livebase.widgets.dialog.CommonDialog;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerRecordModel;
import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPUserAnswerDetail;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.BaseAdapter;
import com.baijiayun.liveuibase.base.BaseWindow;
import com.baijiayun.liveuibase.base.ViewHolder;
import com.baijiayun.liveuibase.toolbox.answerer.barchart.AnswererBarChart;
import com.baijiayun.liveuibase.toolbox.answerer.ranking.RankingAdapter;
import com.baijiayun.liveuibase.toolbox.answerer.ranking.SelectAllView;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AdminAnswererWindow extends BaseWindow {
    /**
     * Bounds for the option count. Twelve cells A to L are always built, whole rows of four are
     * shown or hidden, and the add and remove buttons are disabled at these limits.
     */
    private static final int OPTIONS_COUNT_MAX = 12;
    private static final int OPTIONS_COUNT_DEFAULT = 4;
    private static final int OPTIONS_COUNT_MIN = 2;
    /**
     * Countdown bounds in minutes; publish multiplies the entered value by 60 to get the duration.
     */
    private static final int TIME_MINUTE_MIN = 1;
    private static final int TIME_MINUTE_MAX = 999;
    /**
     * Seconds left in a running answer. The one-second timer in initAnsweringView decrements it
     * and ends the answer once it is zero.
     */
    private long duration;
    /**
     * Number of visible option cells. changeItemView keeps it between OPTIONS_COUNT_MIN and
     * OPTIONS_COUNT_MAX, and reset sets it back to OPTIONS_COUNT_DEFAULT.
     */
    private int optionsCount;
    /**
     * One flag per option cell marking it as a correct answer. initItemView fills it with twelve
     * false entries, so indexes beyond optionsCount exist but belong to hidden cells.
     */
    private List<Boolean> checkList;
    private QueryPlus questionQuery, optionsQuery, judgementQuery, answeringQuery, situationQuery;
    private ClickListener clickListener;
    private boolean isJudgement;
    /**
     * True when at least one entry of checkList is set; publish refuses a choice question without
     * it.
     */
    private boolean hasSetRightAnswer;
    /**
     * Group filter for the ranking. Id 0 stands for all groups and is sent as-is with rank
     * requests.
     */
    private GroupItem selectedItem = new GroupItem(0);
    /**
     * Holds a STATUS_ constant that doubles as the child index of the page currently visible in
     * ll_container.
     */
    private int currentWindowStatus;
    /**
     * Answer records keyed by answer id. Each pull response replaces it, and the detail list reads
     * it.
     */
    private Map<Object, LPAnswerRecordModel> recordMap;
    private RecordAdapter detailAdapter;
    /**
     * True while the judgement question shows the two edit boxes for typing a custom pair of
     * labels instead of the fixed label texts.
     */
    private boolean isCustomEdit;

    public static final int STATUS_ANSWER_BEFORE = 0;
    public static final int STATUS_ANSWERING = 1;
    public static final int STATUS_ANSWERED = 2;
    public static final int STATUS_ANSWER_DETAIL = 3;

    @IntDef({STATUS_ANSWER_BEFORE, STATUS_ANSWERING, STATUS_ANSWERED, STATUS_ANSWER_DETAIL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WindowStatus {
    }

    /**
     * End time taken from the answer-end event; generateResultView subtracts the answer's
     * timeStart from it to show the time used.
     */
    private long endTimeMillis;

    private IUserModel currentUser;
    private CommonDialog remindDialog;
    /**
     * Full judgement type menu: the resource entries with custom entries inserted from index 1.
     * The last entry is the one showJudgementMenu treats as opening custom editing.
     */
    private List<String> judgementTypes;
    /**
     * The menu actually shown: judgementTypes minus the type currently selected, except after
     * choosing custom editing, when it holds the full list.
     */
    private List<String> activeJudegementTypes;
    /**
     * Which judgement side is marked as correct; clickJudgementOption keeps at most one of isRight
     * and isWrong true.
     */
    private boolean isRight;
    private boolean isWrong;
    /**
     * Guards the one-time subscription of the end and revoke buttons, because initAnsweringView
     * runs again for every answer that starts.
     */
    private boolean isFirstInit;

    private List<LPGroupItem> lpGroupItems;
    private RankingAdapter rankingAdapter;
    private EditText etRemark, etCountDown;
    /**
     * Whether the situation page shows the ranking tab rather than the result tab. It starts
     * false, matching the result tab being selected first.
     */
    private boolean isRanking;
    private TabLayout tabLayout;
    private CompositeDisposable disposables;
    private Disposable timeDisposable;
    private LPAnswerModel lpAnswerModel;
    /**
     * Award type key, used both in the local award counts and in the award request.
     */
    private final String AWARD_TYPE = "praise";
    /**
     * Award counts per user id. They are merged from the room's stored award value and from award
     * events, and incremented locally before each praise request so the whole map can be sent.
     */
    private HashMap<String, LPAwardUserInfo> record = new HashMap<>();

    /**
     * Any tab change re-requests the ranking with the tab's size limit and the current group
     * filter. Reselecting the same tab does nothing, which is why chooseSituationContentView
     * requests directly when tab 1 is already chosen.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            requestAnswerRankList(getRangeFromSelectedTab(), currentUser.getNumber(), selectedItem.id);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Starting with a model, used when an answer is already running, opens straight on the
     * answering page. The model is assigned before init because init and initSituationView both
     * read it.
     */
    public AdminAnswererWindow(Context context, LPAnswerModel model) {
        super(context);
        this.context = context;
        lpAnswerModel = model;
        init();
    }

    public AdminAnswererWindow(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Toggles one option cell between correct and not correct; each cell gets its own instance
     * holding its index and views.
     */
    class ClickListener implements View.OnClickListener {
        private int index;
        private ImageView imageView;
        private TextView textView;

        public ClickListener(int index, ImageView imageView, TextView view) {
            this.index = index;
            this.imageView = imageView;
            this.textView = view;
        }

        @Override
        public void onClick(View v) {
            // Flips the stored flag first, then paints from it. A correct cell shows its check
            // mark, white text and a filled circle; otherwise the mark is hidden and the text sits
            // in an outlined ring.
            boolean isSelected = !checkList.get(index);
            checkList.set(index, isSelected);
            imageView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            textView.setTextColor(ContextCompat.getColor(context, isSelected ? R.color.base_white : R.color.base_theme_live_product));
            textView.setBackground((isSelected ? new DrawableBuilder().oval().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)) : new DrawableBuilder().oval().strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).strokeWidth(UtilsKt.getDp(2))).build());
            // Rebuilds the answer summary and the publish button state from the whole checkList.
            checkOptionsSettingAnswer();
        }
    }

    /**
     * Builds all four pages once, wires their buttons, and subscribes to the room streams that
     * move the window between pages.
     */
    private void init() {
        disposables = new CompositeDisposable();
        isFirstInit = true;
        optionsCount = OPTIONS_COUNT_DEFAULT;
        // Copied into a mutable list so custom types can be inserted at index 1, after the first
        // resource entry.
        judgementTypes = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.base_judgement_type)));
        judgementTypes.addAll(1, BaseUtilsKt.getAnswerCustomerType());
        activeJudegementTypes = new ArrayList<>();
        activeJudegementTypes.addAll(judgementTypes);

        LinearLayout containerLay = $.id(R.id.ll_container).view();
        // While an answer runs, closing asks for confirmation, because confirming also revokes the
        // answer. On any other page the window closes directly.
        disposables.add($.id(R.id.iv_close).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
                    if (currentWindowStatus == STATUS_ANSWERING) {
                        showRemindDialog();
                    } else {
                        closeSelf();
                    }
                }));

        // The four pages are added at indexes 0 to 3 to match STATUS_ANSWER_BEFORE to
        // STATUS_ANSWER_DETAIL; only the question page starts visible.
        View vQuestion = View.inflate(context, R.layout.uibase_answerer_window_question, null);
        LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        containerLay.addView(vQuestion, 0, pageParams);

        View vAnswering = View.inflate(context, R.layout.uibase_answerer_window_answering, null);
        View end = vAnswering.findViewById(R.id.tv_end);
        end.setSelected(true);
        vAnswering.setVisibility(View.GONE);
        containerLay.addView(vAnswering, 1, pageParams);

        View vSituation = View.inflate(context, R.layout.bjy_base_answer_window_situation, null);
        vSituation.setVisibility(View.GONE);
        containerLay.addView(vSituation, 2, pageParams);

        View vDetail = View.inflate(context, R.layout.uibase_answerer_window_detail, null);
        vDetail.setVisibility(View.GONE);
        containerLay.addView(vDetail, 3, pageParams);

        // Only the question and situation pages are prepared here. The answering page is filled
        // per answer and the detail page on demand.
        initQuestionView(vQuestion);
        initSituationView(vSituation);

        currentWindowStatus = STATUS_ANSWER_BEFORE;
        // A model passed to the constructor means an answer is already running, so the answering
        // page is filled and shown immediately.
        if (lpAnswerModel != null) {
            initAnsweringView(lpAnswerModel);
            changeWindow(STATUS_ANSWERING);
        }

        // A started answer, including one published from this window, rebuilds the answering page
        // and switches to it; publish itself never changes the page.
        disposables.add(routerListener.getLiveRoom().getToolBoxVM().getObservableOfAnswerStart()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(model -> {
                    initAnsweringView(model);
                    changeWindow(STATUS_ANSWERING);
                }));

        disposables.add(routerListener.getLiveRoom().getToolBoxVM().getObservableOfAnswerEnd()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(model -> {
                    // Any end event stops the local countdown. A revoke sends the teacher back to
                    // editing. A normal end records the end time, shows results on the result tab,
                    // asks for the per-user records and closes a pending close confirmation. Both
                    // cases act only while the answering page is showing.
                    RxUtils.dispose(timeDisposable);
                    if (model.isRevoke) {
                        if (currentWindowStatus == STATUS_ANSWERING) {
                            reEdit();
                        }
                    } else {
                        if (currentWindowStatus == STATUS_ANSWERING) {
                            endTimeMillis = model.timeEnd;
                            changeWindow(STATUS_ANSWERED);
                            generateResultView(lpAnswerModel);
                            chooseSituationContentView(false);
                            requestAnswerPullReq(lpAnswerModel.id);
                            if (remindDialog != null) {
                                remindDialog.dismiss();
                            }
                        }
                    }
                }));

        // Live counts refresh the running page, or redraw the bar chart if the answer has already
        // ended.
        disposables.add(routerListener.getLiveRoom().getToolBoxVM().getObservableOfAnswerUpdate()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(model -> {
                    if (currentWindowStatus == STATUS_ANSWERING) {
                        changeAnsweringView(model);
                    }
                    if (currentWindowStatus == STATUS_ANSWERED) {
                        generateResultView(model);
                    }
                }));

        // Stores the records and, while results are showing, feeds the current answer's user
        // details to the ranking list. It always refreshes the empty state of the detail page, but
        // swaps the detail list data only while that page is visible.
        disposables.add(routerListener.getLiveRoom().getToolBoxVM().getObservableOfAnswerPullRes()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(recordMap -> {
                    this.recordMap = recordMap;
                    if (currentWindowStatus == STATUS_ANSWERED) {
                        if (rankingAdapter != null) {
                            LPAnswerRecordModel lpAnswerRecordModel = recordMap.get(lpAnswerModel.id);
                            if (lpAnswerRecordModel != null) {
                                rankingAdapter.updateDetail(lpAnswerRecordModel.userDetails);
                            }
                        }
                    }
                    List<LPUserAnswerDetail> list = getAllDetailDatas();
                    updateDetailUI(list.isEmpty());
                    if (currentWindowStatus == STATUS_ANSWER_DETAIL) {
                        if (detailAdapter != null) {
                            detailAdapter.setNewData(list);
                        }
                    }
                }));

        // Merges incoming award counts into record, so the next praise increments from the latest
        // numbers, and passes the award value to the ranking list.
        disposables.add(routerListener.getLiveRoom().getObservableOfAward().observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
            if (rankingAdapter != null) {
                record.putAll(data.value.getRecordAward());
                rankingAdapter.updateAward(data.value);
            }
        }));

        // Each rank response refreshes the groups, sets the ranking list's selection state back to
        // 0 and loads the new rows, before the empty-state views are updated.
        disposables.add(routerListener.getLiveRoom().getToolBoxVM().getObservableOfAnswerRankRes()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(model -> {
                    updateGroupList(getGroupList());
                    if (rankingAdapter != null) {
                        rankingAdapter.selectAll(0);
                        rankingAdapter.callBackSelected(0);
                        rankingAdapter.setRankList(model.rankList);
                    }
                    boolean empty = model.rankList == null || model.rankList.isEmpty();
                    updateRankListUI(empty);
                }));

        // Read last; the tab listener and the group menu send the user's number with rank
        // requests.
        currentUser = routerListener.getLiveRoom().getCurrentUser();
    }

    /**
     * True when the room has group user publishing enabled and my-group publishing disabled. The
     * group selector and group column are shown only in that case and only when groups exist.
     */
    private boolean enableGroupForMine() {
        return (routerListener.getLiveRoom() != null && routerListener.getLiveRoom().getOnlineUserVM().enableGroupUserPublic()) && !routerListener.getLiveRoom().getOnlineUserVM().enableMyGroupUsersPublish();
    }

    /**
     * Shows the no-data image and text on the detail page, child 3 of ll_container, when the
     * merged list is empty.
     */
    private void updateDetailUI(boolean empty) {
        QueryPlus queryPlus = QueryPlus.with(((ViewGroup) $.id(R.id.ll_container).view()).getChildAt(3));
        queryPlus.id(R.id.no_data_iv).visibility(empty ? View.VISIBLE : View.GONE);
        queryPlus.id(R.id.no_data_tv).visibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * With groups available and group mode on, the tabs, praise button and group selector stay
     * visible even with no rows, so the teacher can switch group. Otherwise the tabs and praise
     * button hide when empty. The select-all box is invisible when there are no rows, no adapter,
     * or isPraisedFull is true.
     */
    private void updateRankListUI(boolean empty) {
        QueryPlus queryPlus = QueryPlus.with(situationQuery.id(R.id.ll_ranking_container).view());
        if (!lpGroupItems.isEmpty() && enableGroupForMine()) {
            queryPlus.id(R.id.tops_tab_layout).visibility(View.VISIBLE);
            queryPlus.id(R.id.iv_praise).visibility(View.VISIBLE);
            queryPlus.id(R.id.ll_group_selector).visibility(View.VISIBLE);
            queryPlus.id(R.id.view_all_select).visibility((empty || rankingAdapter == null || rankingAdapter.isPraisedFull()) ? View.INVISIBLE : View.VISIBLE);
            queryPlus.id(R.id.tv_column_group_all).visibility(empty ? View.GONE : View.VISIBLE);
            queryPlus.id(R.id.tv_column_group_name).visibility(empty ? View.GONE : View.VISIBLE);
        } else {
            queryPlus.id(R.id.tops_tab_layout).visibility(empty ? View.GONE : View.VISIBLE);
            queryPlus.id(R.id.iv_praise).visibility(empty ? View.GONE : View.VISIBLE);
            queryPlus.id(R.id.ll_group_selector).visibility(View.INVISIBLE);
            queryPlus.id(R.id.view_all_select).visibility((empty || rankingAdapter == null || rankingAdapter.isPraisedFull()) ? View.INVISIBLE : View.VISIBLE);
            queryPlus.id(R.id.tv_column_group_all).visibility(empty ? View.GONE : View.VISIBLE);
            queryPlus.id(R.id.tv_column_group_name).visibility(View.GONE);
        }
        queryPlus.id(R.id.iv_ranking_no_data).visibility(empty ? View.VISIBLE : View.GONE);
        queryPlus.id(R.id.tv_ranking_no_data).visibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Wires the question page: the remark and countdown fields with their watchers, the add and
     * remove minute buttons, publish, reset and the choice/judgement tabs. It then builds both
     * question bodies.
     */
    private void initQuestionView(View vQuestion) {
        questionQuery = QueryPlus.with(vQuestion);
        etRemark = questionQuery.id(R.id.et_remark).view();
        etRemark.addTextChangedListener(remarkWatcher);
        etCountDown = questionQuery.id(R.id.et_countdown).view();
        // The countdown starts at the minimum, so the minus button starts disabled.
        etCountDown.setText(String.valueOf(TIME_MINUTE_MIN));
        questionQuery.id(R.id.iv_sub).enable(false);
        etCountDown.addTextChangedListener(countDownWatcher);


        Switch sw = questionQuery.id(R.id.sw_show_answer).view();
        View tvOptions = questionQuery.id(R.id.tv_options).view();
        tvOptions.setSelected(true);
        View tvShow = questionQuery.id(R.id.tv_show_answer).view();
        // The label beside the show-answer switch follows its checked state; publish reads the
        // switch itself.
        sw.setOnCheckedChangeListener((buttonView, isChecked) -> tvShow.setSelected(isChecked));

        disposables.add(questionQuery.id(R.id.iv_add).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> changeCountDown(true)));

        disposables.add(questionQuery.id(R.id.iv_sub).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> changeCountDown(false)));

        disposables.add(questionQuery.id(R.id.tv_publish).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> publish()));

        disposables.add(questionQuery.id(R.id.tv_reset).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> reset()));

        // The choice and judgement bodies both exist at once; these tabs only swap their
        // visibility through chooseQuestionContentView.
        disposables.add(questionQuery.id(R.id.tv_options).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> chooseQuestionContentView(false)));
        disposables.add(questionQuery.id(R.id.tv_judgement).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> chooseQuestionContentView(true)));
        LinearLayout llOptionsContainer = questionQuery.id(R.id.ll_options_container).view();
        LinearLayout llJudementContainer = questionQuery.id(R.id.ll_judgement_container).view();

        generateOptionsView(llOptionsContainer);
        generateJudgementView(llJudementContainer);
    }

    /**
     * Empty judgement circle: a ring in the theme colour, used whenever a side is not marked
     * correct.
     */
    private Drawable getJudgementDrawable(Context context) {
        return new DrawableBuilder().oval().strokeWidth(UtilsKt.getDp(2)).strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build();
    }

    /**
     * Fills the answering page for a model and restarts the countdown. A null model is logged and
     * leaves the page untouched.
     */
    private void initAnsweringView(LPAnswerModel model) {
        if (model == null) {
            LPLogger.e("initAnsweringView lpAnswerModel is null");
            return;
        }
        duration = model.duration;
        lpAnswerModel = model;
        // The previous timer is disposed first so two answers never count down at once.
        RxUtils.dispose(timeDisposable);
        // Ticks each second: at zero it ends the answer, otherwise it decrements and shows the
        // time left. With duration 60 the first tick shows 00:59, the sixtieth leaves duration at
        // 0, and the sixty-first calls end, which also stops the timer.
        timeDisposable = Observable.interval(1, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            if (duration <= 0) {
                end();
            }
            if (duration > 0) {
                --duration;
                answeringQuery.id(R.id.tv_endtime_tip).text(context.getString(R.string.base_answerer_endtime_countdown, getTimeString(duration)));
            }
        });

        // Child 1 of ll_container is the answering page. Its query object is created here, so
        // changeAnsweringView relies on this method having run first.
        ViewGroup answeringView = (ViewGroup) ((ViewGroup) $.id(R.id.ll_container).view()).getChildAt(1);
        answeringQuery = QueryPlus.with(answeringView);
        answeringQuery.id(R.id.tv_remark).text(lpAnswerModel.getDescription());
        answeringQuery.id(R.id.tv_remark).visibility(TextUtils.isEmpty(lpAnswerModel.getDescription()) ? View.GONE : View.VISIBLE);
        answeringQuery.id(R.id.tv_endtime_tip).text(context.getString(R.string.base_answerer_endtime_countdown, getTimeString(lpAnswerModel.duration)));
        answeringQuery.id(R.id.tv_submit_count).text(context.getString(R.string.base_answerer_publish_submit_count, lpAnswerModel.userParticipateCount, lpAnswerModel.userSubmitCount));
        RelativeLayout parentView = (RelativeLayout) answeringQuery.id(R.id.ll_options_container).view();
        // Option views from an earlier answer are removed before the new ones are added.
        parentView.removeAllViews();
        if (isFirstInit) {
            isFirstInit = false;
            disposables.add(answeringQuery.id(R.id.tv_end).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> end()));
            disposables.add(answeringQuery.id(R.id.tv_revoke).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> revoke()));
        }
        List<LPAnswerSheetOptionModel> list = lpAnswerModel.options;
        int total = lpAnswerModel.options.size();
        // A judgement answer must have exactly two options: the first for the right-hand label and
        // the second for the wrong-hand one. Any other count is logged and leaves the options area
        // empty.
        if (lpAnswerModel.isJudgement()) {
            if (lpAnswerModel.options == null || lpAnswerModel.options.size() != 2) {
                LPLogger.e("initAnsweringView options count onError");
                return;
            }
            View v = View.inflate(context, R.layout.uibase_answerer_layout_judgement, null);
            QueryPlus q = QueryPlus.with(v);
            q.id(R.id.ll_judgement_type).gone();
            q.id(R.id.tv_setting_answer).gone();
            q.id(R.id.tv_count_right).visible();
            q.id(R.id.tv_count_wrong).visible();
            Drawable optionEmpty = getJudgementDrawable(context);
            q.id(R.id.iv_option_wrong).view().setBackground(optionEmpty);
            q.id(R.id.iv_option_right).view().setBackground(optionEmpty);

            // The side marked correct gets a filled circle with a white icon and its check mark,
            // while the other side's icon is tinted the theme colour.
            if (lpAnswerModel.options.get(0).isRight) {
                q.id(R.id.iv_check_right).visible();
                ((AppCompatImageView) q.id(R.id.iv_option_right).view()).setColorFilter(ContextCompat.getColor(context, R.color.base_white));
                q.id(R.id.iv_option_right).view().setBackground(new DrawableBuilder().oval().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build());
                ((AppCompatImageView) q.id(R.id.iv_option_wrong).view()).setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));
            }
            if (lpAnswerModel.options.get(1).isRight) {
                q.id(R.id.iv_check_wrong).visible();
                ((AppCompatImageView) q.id(R.id.iv_option_wrong).view()).setColorFilter(ContextCompat.getColor(context, R.color.base_white));
                q.id(R.id.iv_option_wrong).view().setBackground(new DrawableBuilder().oval().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build());
                ((AppCompatImageView) q.id(R.id.iv_option_right).view()).setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));
            }
            q.id(R.id.tv_option_right).text(lpAnswerModel.options.get(0).text);
            q.id(R.id.tv_option_wrong).text(lpAnswerModel.options.get(1).text);
            q.id(R.id.tv_count_right).text(context.getString(R.string.base_answerer_count, lpAnswerModel.options.get(0).selectedCount));
            q.id(R.id.tv_count_wrong).text(context.getString(R.string.base_answerer_count, lpAnswerModel.options.get(1).selectedCount));
            parentView.addView(v);
        } else {
            LinearLayout linearLayout = null;
            for (int i = 0; i < total; i++) {
                LPAnswerSheetOptionModel optionModel = list.get(i);
                View view = View.inflate(context, R.layout.uibase_answerer_item_check_option, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_option);
                textView.setBackground(getOptionStateListDrawable(context));
                ImageView imageView = view.findViewById(R.id.iv_check);
                TextView count = view.findViewById(R.id.tv_count);
                count.setVisibility(View.VISIBLE);
                count.setText(context.getString(R.string.base_answerer_count, optionModel.selectedCount));
                imageView.setVisibility(optionModel.isRight ? View.VISIBLE : View.INVISIBLE);
                textView.setText(optionModel.text);
                textView.setTextColor(ContextCompat.getColor(context, optionModel.isRight ? R.color.base_white : R.color.base_theme_live_product));
                textView.setBackground(optionModel.isRight ? new DrawableBuilder().oval().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build() : getOptionStateListDrawable(context));

                // A new row starts at indexes 0, 4 and 8, and the first two rows get ids so later
                // rows can anchor to them. Row 0 is centred, the row started at 4 goes below row
                // 0, and the row started at 8 goes below the second row, each aligned to the start
                // of the row above.
                if (i % 4 == 0) {
                    linearLayout = new LinearLayout(context);
                    if (i == 0) {
                        linearLayout.setId(R.id.bjy_base_answering_question_options_line_1);
                    }
                    if (i == 4) {
                        linearLayout.setId(R.id.bjy_base_answering_question_options_line_2);
                    }
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setGravity(Gravity.START);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (i > 1) {
                        layoutParams.addRule(RelativeLayout.BELOW, i < 8 ? R.id.bjy_base_answering_question_options_line_1 : R.id.bjy_base_answering_question_options_line_2);
                        layoutParams.addRule(RelativeLayout.ALIGN_START, i < 8 ? R.id.bjy_base_answering_question_options_line_1 : R.id.bjy_base_answering_question_options_line_2);
                    } else {
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    }
                    parentView.addView(linearLayout, layoutParams);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = UtilsKt.getDp(20);
                layoutParams.rightMargin = UtilsKt.getDp(2);
                layoutParams.topMargin = UtilsKt.getDp(4);
                linearLayout.addView(view, layoutParams);
            }
        }

    }

    /**
     * Updates the counts on the running page in place, without rebuilding, by walking the views
     * created by initAnsweringView in option order.
     */
    private void changeAnsweringView(LPAnswerModel model) {
        lpAnswerModel = model;
        answeringQuery.id(R.id.tv_submit_count).text(context.getString(R.string.base_answerer_publish_submit_count, lpAnswerModel.userParticipateCount, lpAnswerModel.userSubmitCount));
        ViewGroup parent = (ViewGroup) answeringQuery.id(R.id.ll_options_container).view();
        if (lpAnswerModel.isJudgement()) {
            // A judgement page holds a single child, so any other child count is logged and
            // skipped.
            if (parent.getChildCount() != 1) {
                LPLogger.w("changeAnsweringView parentView childCount onError");
                return;
            }
            QueryPlus q = QueryPlus.with(parent.getChildAt(0));
            q.id(R.id.tv_count_right).text(context.getString(R.string.base_answerer_count, model.options.get(0).selectedCount));
            q.id(R.id.tv_count_wrong).text(context.getString(R.string.base_answerer_count, model.options.get(1).selectedCount));
        } else {
            if (parent.getChildCount() <= 0) {
                LPLogger.w("changeAnsweringView parentView childCount onError");
                return;
            }
            List<LPAnswerSheetOptionModel> options = lpAnswerModel.options;
            int lineCount = parent.getChildCount();
            // Up to three rows are refreshed; with any more rows the method logs and returns.
            if (lineCount > 3) {
                LPLogger.w("changeAnsweringView parentView childCount onError");
                return;
            }
            // Row 0 cells map to options from 0 onward, and row 1 cells continue from the number
            // of cells in row 0. With six options, row 1 cell 1 reads option 5.
            ViewGroup lineFirstLayout = (ViewGroup) parent.getChildAt(0);
            for (int i = 0; i < lineFirstLayout.getChildCount(); i++) {
                TextView tvCount = lineFirstLayout.getChildAt(i).findViewById(R.id.tv_count);
                tvCount.setText(context.getString(R.string.base_answerer_count, options.get(i).selectedCount));
            }

            if (lineCount >= 2) {
                ViewGroup lineSecondLayout = (ViewGroup) parent.getChildAt(1);
                for (int i = 0; i < lineSecondLayout.getChildCount(); i++) {
                    TextView tvCount = lineSecondLayout.getChildAt(i).findViewById(R.id.tv_count);
                    tvCount.setText(context.getString(R.string.base_answerer_count, options.get(lineFirstLayout.getChildCount() + i).selectedCount));
                }
            }

            // Row 2 cells continue from the cells in rows 0 and 1.
            if (lineCount == 3) {
                ViewGroup lineSecondLayout = (ViewGroup) parent.getChildAt(1);
                ViewGroup lineThirdLayout = (ViewGroup) parent.getChildAt(2);
                int offset = lineFirstLayout.getChildCount() + lineSecondLayout.getChildCount();
                for (int i = 0; i < lineThirdLayout.getChildCount(); i++) {
                    TextView tvCount = lineThirdLayout.getChildAt(i).findViewById(R.id.tv_count);
                    tvCount.setText(context.getString(R.string.base_answerer_count, options.get(offset + i).selectedCount));
                }
            }
        }
    }

    /**
     * Asks for the answer to end as revoked; the page change happens when the end event arrives in
     * init.
     */
    private void revoke() {
        routerListener.getLiveRoom().getToolBoxVM().requestAnswerEnd(true, 0);
    }

    /**
     * Stops the local timer and asks for a normal end; the results page is shown when the end
     * event arrives.
     */
    private void end() {
        RxUtils.dispose(timeDisposable);
        routerListener.getLiveRoom().getToolBoxVM().requestAnswerEnd(false, 0);
    }

    /**
     * Wires the situation page: the rule button and the result and ranking tabs. It then inflates
     * the result and ranking bodies into their containers.
     */
    private void initSituationView(View vSituation) {
        situationQuery = QueryPlus.with(vSituation);
        // The result tab starts selected, matching isRanking being false.
        situationQuery.id(R.id.tv_result).setSelected(true);
        disposables.add(situationQuery.id(R.id.tv_rule_description).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> showRulePopWindow()));
        disposables.add(situationQuery.id(R.id.tv_result).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> chooseSituationContentView(false)));
        disposables.add(situationQuery.id(R.id.tv_ranking).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> chooseSituationContentView(true)));

        View result = View.inflate(context, R.layout.uibase_answerer_window_result, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        ((LinearLayout) situationQuery.id(R.id.ll_result_container).view()).addView(result, params);
        initResultView();

        View ranking = View.inflate(context, R.layout.bjy_base_answer_window_ranking, null);
        ((LinearLayout) situationQuery.id(R.id.ll_ranking_container).view()).addView(ranking, params);
        initRankingView();

        // A model supplied at construction already has results to draw.
        if (lpAnswerModel != null) {
            generateResultView(lpAnswerModel);
        }
    }

    /**
     * Shows the ranking rule text in a focusable popup under the rule button, hiding the keyboard
     * first.
     */
    private void showRulePopWindow() {
        hideInput(context, view);
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(UtilsKt.getDp(185));
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
                .strokeColor(ContextCompat.getColor(context, R.color.base_main_color_layer_10))
                .strokeWidth(UtilsKt.getDp(1))
                .build());

        Drawable drawableTrue = ContextCompat.getDrawable(context, R.drawable.base_answer_true_icon);
        Drawable drawableFalse = ContextCompat.getDrawable(context, R.drawable.base_answer_false_icon);
        int drawableSize = UtilsKt.getDp(14);
        // The icons need explicit bounds before an ImageSpan can draw them.
        drawableTrue.setBounds(0, 0, drawableSize, drawableSize);
        drawableFalse.setBounds(0, 0, drawableSize, drawableSize);
        TextView textView = new TextView(context);
        textView.setText("1、答题排名按照学生答题正确总数由高到低向下依次进行排列。\n2、单次答题出完排名后，一人只能获赞一次，获赞后复选框禁用，下次答题结束出排名时恢复。\n");
        textView.append("3、");
        // The two spaces are the character range that the icon span replaces inline.
        SpannableString ss = new SpannableString("  ");
        ss.setSpan(new ImageSpan(drawableTrue, ImageSpan.ALIGN_BOTTOM), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(ss);
        textView.append("代表本次答题正确，");
        ss = new SpannableString("  ");
        ss.setSpan(new ImageSpan(drawableFalse, ImageSpan.ALIGN_BOTTOM), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(ss);
        textView.append("代表本次答题错误。");
        textView.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_assistant_text_color));
        textView.setTextSize(13f);
        int padding = 8;
        textView.setPadding(padding, padding, padding, padding);
        popupWindow.setContentView(textView);
        // The rule button is highlighted while the popup is open and restored to the assistant
        // text colour on dismiss.
        situationQuery.id(R.id.tv_rule_description).textColor(R.color.base_theme_live_product);
        popupWindow.setOnDismissListener(() -> situationQuery.id(R.id.tv_rule_description).setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_assistant_text_color)));
        View tv = situationQuery.id(R.id.tv_rule_description).view();
        popupWindow.showAsDropDown(tv, 0, 0, Gravity.END);
    }

    /**
     * The detail button builds a fresh detail list and switches to it; re-edit discards the
     * results and returns to composing.
     */
    private void initResultView() {
        situationQuery.id(R.id.ll_result_container).view().findViewById(R.id.tv_detail).setOnClickListener(v -> {
            generateDetailView();
            changeWindow(STATUS_ANSWER_DETAIL);
            detailAdapter.notifyDataSetChanged();
        });
        situationQuery.id(R.id.ll_result_container).view().findViewById(R.id.tv_reedit).setOnClickListener(v -> reEdit());
    }

    /**
     * Redraws the result chart from a model and keeps that model as the current answer.
     */
    private void generateResultView(LPAnswerModel model) {
        lpAnswerModel = model;
        QueryPlus query = QueryPlus.with(situationQuery.id(R.id.ll_result_container).view());
        AnswererBarChart answererBarChart = query.id(R.id.barChart).view();
        query.id(R.id.tv_remark).visibility(TextUtils.isEmpty(lpAnswerModel.getDescription()) ? View.GONE : View.VISIBLE);
        query.id(R.id.tv_remark).text(lpAnswerModel.getDescription());
        // Time used is the span from timeStart to the end event's time in seconds, formatted by
        // getTimeStringAppend with the label prefix.
        query.id(R.id.tv_use_time).text(getTimeStringAppend((endTimeMillis - lpAnswerModel.timeStart) / 1000, context.getString(R.string.base_answer_record_use_time)));
        query.id(R.id.tv_publish_count).text(context.getString(R.string.base_answerer_publish_count, lpAnswerModel.userParticipateCount));
        List<LPAnswerSheetOptionModel> list = lpAnswerModel.options;
        int total = list.size();
        String[] horizontalAxis = new String[total];
        float[] percentage = new float[total];
        List<String> selectedAxis = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            LPAnswerSheetOptionModel item = list.get(i);
            horizontalAxis[i] = item.text;
            // Each bar is the share of submitters who chose the option: 3 of 12 gives 25.0. With
            // no submissions every bar is 0, which avoids a division by zero.
            percentage[i] = lpAnswerModel.userSubmitCount == 0 ? 0F : item.selectedCount * 100F / lpAnswerModel.userSubmitCount;
            if (item.isRight) {
                selectedAxis.add(item.text);
            }
        }
        // Integer correct rate: 7 correct of 9 submitted gives 700 / 9 = 77.
        int rate = lpAnswerModel.userSubmitCount == 0 ? 0 : lpAnswerModel.userCorrectCount * 100 / lpAnswerModel.userSubmitCount;
        answererBarChart.setHorizontalAxis(horizontalAxis);
        answererBarChart.setDataList(percentage);
        answererBarChart.setSelectedAxis(selectedAxis);
        answererBarChart.setCountString(context.getString(R.string.base_answerer_submit_count, lpAnswerModel.userSubmitCount));
        answererBarChart.setRateString(context.getString(R.string.base_answerer_right_rate, rate));
        query.id(R.id.barChart).visible();
        answererBarChart.requestLayout();
        answererBarChart.invalidate();
    }

    /**
     * Wires the ranking body: the tab listener, praise, group selector and select-all. It then
     * creates the ranking adapter with the groups, the group filter and the stored award value.
     */
    private void initRankingView() {
        QueryPlus query = QueryPlus.with(situationQuery.id(R.id.ll_ranking_container).view());
        tabLayout = query.id(R.id.tops_tab_layout).view();
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        query.id(R.id.iv_praise).clicked(v -> {
            if (rankingAdapter != null) {
                // Praise applies to the wait-praise list only. When that list is empty, a hint is
                // shown unless isPraisedFull is true.
                List<String> selectCheckedList = rankingAdapter.getWaitPraiseList();
                if (selectCheckedList.size() == 0) {
                    if (!rankingAdapter.isPraisedFull()) {
                        showToastMessage("请勾选后再点赞");
                    }
                    return;
                }
                // The request gets its own copy of the ids.
                ArrayList<String> list = new ArrayList<>(selectCheckedList);
                for (String id : selectCheckedList) {
                    // Each user's count goes up by one in record, along with the praise type
                    // count: no entry gives count 1 and praise 1, while an entry with 2 and 2
                    // becomes 3 and 3. The id is then passed to praisedUser.
                    LPAwardUserInfo info = record.get(id);
                    if (info == null) {
                        Map<String, Integer> map = new HashMap<>();
                        map.put(AWARD_TYPE, 1);
                        info = new LPAwardUserInfo(1, map);
                    } else {
                        info.count = info.count + 1;
                        Map<String, Integer> typeCountMap = info.typeCount;
                        if (typeCountMap == null) {
                            typeCountMap = new HashMap<>();
                            typeCountMap.put(AWARD_TYPE, 1);
                        } else {
                            Integer value = typeCountMap.get(AWARD_TYPE);
                            if (value == null) {
                                typeCountMap.put(AWARD_TYPE, 1);
                            } else {
                                typeCountMap.put(AWARD_TYPE, value + 1);
                            }
                        }
                        info.typeCount = typeCountMap;
                    }
                    record.put(id, info);
                    rankingAdapter.praisedUser(id);
                }
                // Sends the praised ids together with the whole updated count map.
                requestAward(AWARD_TYPE, list, record);
            }
        });
        query.id(R.id.ll_group_selector).clicked(v -> showGroupMenu());

        // Select-all switches from 0 to 2, and any other state goes to 0; the adapter then
        // receives that state.
        query.id(R.id.view_all_select).clicked(v -> {
            SelectAllView view = (SelectAllView) v;
            if (view.getSelectedStatus() == 0) {
                view.setSelectStatus(2);
            } else {
                view.setSelectStatus(0);
            }
            if (rankingAdapter != null) {
                rankingAdapter.selectAll(view.getSelectedStatus());
            }
        });
        ((SelectAllView) query.id(R.id.view_all_select).view()).setSelectStatus(0);
        updateGroupList(getGroupList());
        // The callback receives a select-all state from the adapter. A value of -1 hides the box;
        // any other value is applied to it.
        rankingAdapter = new RankingAdapter(context, lpGroupItems, selectedItem, getAwardValue(), selectStatus -> {
            SelectAllView selectAllView = query.id(R.id.view_all_select).view();
            // -1 means the select-all box should be hidden
            if (selectStatus == -1) {
                selectAllView.setVisibility(View.INVISIBLE);
            } else {
                selectAllView.setSelectStatus(selectStatus);
            }
        });
        RecyclerView recyclerView = query.id(R.id.recycler_view_group).view();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(rankingAdapter);
    }

    /**
     * Opens a drop-down of groups under the selector, with an extra id 0 entry at the end for all
     * groups. Choosing an entry other than the current one updates the label and requests the
     * ranking for that group.
     */
    private void showGroupMenu() {

        if (lpGroupItems.isEmpty()) {
            return;
        }
        QueryPlus query = QueryPlus.with(situationQuery.id(R.id.ll_ranking_container).view());
        query.id(R.id.iv_group_selector).view().animate().rotation(180f);
        List<GroupItem> groups = new ArrayList<>();
        for (LPGroupItem lpGroupItem : lpGroupItems) {
            groups.add(lpGroupItem.groupItemModel);
        }
        GroupItem groupItem = new GroupItem(0);
        groupItem.name = "全部分组";
        groups.add(groupItem);
        // An id 0 filter is replaced by the menu's own id 0 entry, so the filter carries that
        // entry's name.
        if (selectedItem.id == 0) {
            selectedItem = groupItem;
        }
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(query.id(R.id.ll_group_selector).view().getWidth());
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.base_common_stronger_layer_bg_with_stroke));
        BaseAdapter groupListAdapter = new BaseAdapter<GroupItem>(context, R.layout.bjy_base_answer_window_ranking_group_menu, groups) {
            private final int normalColor = ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color);
            private final int selectedColor = ContextCompat.getColor(context, R.color.bjy_live_product_blue);

            @Override
            public void convert(ViewHolder holder, GroupItem groupItem, int position) {
                holder.getConvertView().setBackground(new DrawableBuilder()
                        .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
                        .strokeColor(ContextCompat.getColor(context, R.color.base_main_color_layer_10))
                        .strokeWidth(UtilsKt.getDp(1))
                        .build());
                TextView answerMenu = holder.getView(R.id.answer_menu_tv);
                // The entry whose id matches the filter is highlighted.
                answerMenu.setTextColor(groupItem.id == selectedItem.id ? selectedColor : normalColor);
                answerMenu.setText(groupItem.name);
            }
        };
        ListView listView = new ListView(context);
        listView.setDividerHeight(0);
        listView.setAdapter(groupListAdapter);
        listView.setOnItemClickListener((parent, view, pos, id) -> {
            if (groups.get(pos).id == selectedItem.id) {
                return;
            }
            selectedItem = groups.get(pos);
            query.id(R.id.tv_group_selector).text(selectedItem.name);
            requestAnswerRankList(getRangeFromSelectedTab(), currentUser.getNumber(), groups.get(pos).id);
            popupWindow.dismiss();
        });
        popupWindow.setContentView(listView);
        popupWindow.setOnDismissListener(() -> query.id(R.id.iv_group_selector).view().animate().rotation(0f));
        View v = query.id(R.id.ll_group_selector).view();
        popupWindow.showAsDropDown(v);
    }

    /**
     * Stores the groups and shows the group selector and column only when groups exist and group
     * mode is on; the adapter gets the same list and filter.
     */
    private void updateGroupList(List<LPGroupItem> list) {
        lpGroupItems = list;
        QueryPlus query = QueryPlus.with(situationQuery.id(R.id.ll_ranking_container).view());
        if (lpGroupItems.isEmpty() || !enableGroupForMine()) {
            query.id(R.id.ll_group_selector).invisible();
            query.id(R.id.tv_column_group_name).invisible();
        } else {
            query.id(R.id.ll_group_selector).visible();
            query.id(R.id.tv_column_group_name).visible();
        }
        if (rankingAdapter != null) {
            rankingAdapter.updateGroups(lpGroupItems, selectedItem);
        }
    }

    /**
     * Room groups without the id 0 entry; empty when there is no room.
     */
    private List<LPGroupItem> getGroupList() {
        List<LPGroupItem> groupList = new ArrayList<>();
        if (routerListener.getLiveRoom() != null && !routerListener.getLiveRoom().getOnlineUserVM().getGroupList().isEmpty()) {
            for (LPGroupItem lpGroupItem : routerListener.getLiveRoom().getOnlineUserVM().getGroupList()) {
                if (lpGroupItem.id != 0) {
                    groupList.add(lpGroupItem);
                }
            }
        }
        return groupList;
    }

    /**
     * Reads the room's award value and merges its per-user counts into record. Returns null when
     * there is no room or no award value.
     */
    private LPInteractionAwardModel.AwardValue getAwardValue() {
        if (routerListener.getLiveRoom() == null || routerListener.getLiveRoom().getAwardValue() == null) {
            return null;
        }
        LPInteractionAwardModel.AwardValue value = routerListener.getLiveRoom().getAwardValue().value;
        record.putAll(value.getRecordAward());
        return value;
    }

    protected void requestAward(String type, List<String> users, HashMap<String, LPAwardUserInfo> record) {
        if (routerListener.getLiveRoom() != null) {
            routerListener.getLiveRoom().requestAward("-1", users, type, record);
        }
    }

    /**
     * Tab positions 0 to 4 map to ranking sizes 5, 10, 20, 50 and 100; any other position,
     * including none selected, gives 10.
     */
    private int getRangeFromSelectedTab() {
        switch (tabLayout.getSelectedTabPosition()) {
            case 0: {
                return 5;
            }
            case 1: {
                return 10;
            }
            case 2: {
                return 20;
            }
            case 3: {
                return 50;
            }
            case 4: {
                return 100;
            }
            default: {
                return 10;
            }
        }
    }

    private void requestAnswerRankList(int range, String number, int selGroupId) {
        if (routerListener.getLiveRoom() != null) {
            routerListener.getLiveRoom().getToolBoxVM().requestAnswerRankList(range, number, selGroupId);
        }
    }

    private void requestAnswerPullReq(String answerId) {
        if (routerListener.getLiveRoom() != null) {
            routerListener.getLiveRoom().getToolBoxVM().requestAnswerPullReq(answerId);
        }
    }

    /**
     * Switches the situation page between result and ranking; asking for the tab already shown
     * does nothing.
     */
    private void chooseSituationContentView(boolean isRanking) {
        if (this.isRanking == isRanking) {
            return;
        }
        situationQuery.id(R.id.ll_result_container).visibility(isRanking ? View.GONE : View.VISIBLE);
        situationQuery.id(R.id.ll_ranking_container).visibility(isRanking ? View.VISIBLE : View.GONE);
        situationQuery.id(R.id.tv_rule_description).visibility(isRanking ? View.VISIBLE : View.GONE);
        this.isRanking = isRanking;
        TextView tvResult = situationQuery.id(R.id.tv_result).view();
        tvResult.setSelected(!isRanking);
        TextView tvRanking = situationQuery.id(R.id.tv_ranking).view();
        tvRanking.setSelected(isRanking);
        if (isRanking) {
            tvResult.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_negative_text_color));
            if (!lpGroupItems.isEmpty() && selectedItem == null) {
                TextView tvGroupName = situationQuery.id(R.id.ll_ranking_container).view().findViewById(R.id.tv_group_selector);
                tvGroupName.setText("全部分组");
            }
            // Selecting tab 1 fires the tab listener, which requests the ranking. When tab 1 is
            // already selected that listener would not fire, so the request is made here.
            if (tabLayout.getSelectedTabPosition() == 1) {
                requestAnswerRankList(getRangeFromSelectedTab(), currentUser.getNumber(), selectedItem.id);
            } else {
                tabLayout.selectTab(tabLayout.getTabAt(1));
            }
        } else {
            tvResult.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_positive_text_color));
        }
    }

    /**
     * The detail page is child 3 of ll_container. Its buttons, correct-answer line and list
     * adapter are set up anew on each visit.
     */
    private void generateDetailView() {
        QueryPlus query = QueryPlus.with(((ViewGroup) $.id(R.id.ll_container).view()).getChildAt(3));
        query.id(R.id.tv_reedit).clicked(v -> reEdit());
        query.id(R.id.tv_return).clicked(v -> changeWindow(STATUS_ANSWERED));
        query.id(R.id.tv_right_answer).text(context.getString(R.string.base_answerer_right, getRightAnswer()));
        ListView listView = query.id(R.id.listView).view();
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(context, R.color.base_divider_line_other)));
        listView.setDividerHeight(2);
        detailAdapter = new RecordAdapter(context, getAllDetailDatas());
        listView.setAdapter(detailAdapter);
    }

    /**
     * Joins the texts of the correct options, each followed by a space: with A and C correct it
     * returns "A C ".
     */
    private String getRightAnswer() {
        StringBuilder stringBuilder = new StringBuilder();
        int total = lpAnswerModel.options.size();
        for (int i = 0; i < total; i++) {
            LPAnswerSheetOptionModel item = lpAnswerModel.options.get(i);
            if (item.isRight) {
                stringBuilder.append(item.text);
                stringBuilder.append(" ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * The users' records for the current answer, each enriched with group details. The list is
     * empty when nothing has been pulled yet or the answer has no entry.
     */
    private List<LPUserAnswerDetail> getDetailDatas() {
        List<LPUserAnswerDetail> list = new LinkedList<>();
        if (recordMap != null) {
            LPAnswerRecordModel lpAnswerRecordModel = recordMap.get(lpAnswerModel.id);
            if (lpAnswerRecordModel != null && lpAnswerRecordModel.userDetails != null) {
                for (Map.Entry<Object, LPUserAnswerDetail> userAnswerDetailEntry : lpAnswerRecordModel.userDetails.entrySet()) {
                    list.add(replaceUser(userAnswerDetailEntry.getValue()));
                }
            }
        }
        return list;
    }

    /**
     * Copies the group id and group item from the online student with the same number; a detail
     * with no match is returned unchanged.
     */
    private LPUserAnswerDetail replaceUser(LPUserAnswerDetail model) {
        List<LPUserModel> totalStudentList = getStudentList();
        for (LPUserModel item : totalStudentList) {
            if (item.number.equals(model.user.number)) {
                model.user.groupId = item.groupId;
                model.user.groupItem = item.groupItem;
                break;
            }
        }
        return model;
    }

    /**
     * Builds one row per student. With no records every row is blank, and when the record and
     * student counts are equal the records are used directly. Otherwise a blank row is made for
     * each student and filled from the record with the same user id, so 5 students and 3 records
     * give 5 rows with 3 filled.
     */
    private List<LPUserAnswerDetail> getAllDetailDatas() {
        List<LPUserAnswerDetail> temp = new ArrayList<>();
        List<LPUserAnswerDetail> list = getDetailDatas();
        List<LPUserModel> students = getStudentList();
        if (list.isEmpty()) {
            for (LPUserModel student : students) {
                LPUserAnswerDetail lpUserAnswerDetail = new LPUserAnswerDetail();
                lpUserAnswerDetail.user = student;
                temp.add(lpUserAnswerDetail);
            }

        } else if (students.size() == list.size()) {
            temp.addAll(list);
        } else {
            for (LPUserModel student : students) {
                LPUserAnswerDetail lpUserAnswerDetail = new LPUserAnswerDetail();
                lpUserAnswerDetail.user = student;
                temp.add(lpUserAnswerDetail);
            }
            for (LPUserAnswerDetail detail : temp) {
                for (LPUserAnswerDetail model : list) {
                    if (detail.user.userId.equals(model.user.userId)) {
                        detail.copy(model);
                    }
                }

            }
        }
        return temp;
    }

    /**
     * Non-teacher, non-assistant users from every group, each tagged with its group. When the
     * groups yield none, the room's plain student list is used.
     */
    private List<LPUserModel> getStudentList() {
        List<LPUserModel> students = new ArrayList<>();
        for (LPGroupItem item : routerListener.getLiveRoom().getOnlineUserVM().getGroupList()) {
            for (LPUserModel model : item.userModelList) {
                if (model.getType() != LPConstants.LPUserType.Teacher && model.getType() != LPConstants.LPUserType.Assistant) {
                    model.groupItem = item.groupItemModel;
                    students.add(model);
                }
            }
        }
        if (students.isEmpty()) {
            List<LPUserModel> list = routerListener.getLiveRoom().getOnlineUserVM().getStudentList();
            if (list != null && !list.isEmpty()) {
                students.addAll(list);
            }
        }
        return students;
    }

    /**
     * Builds the choice-question body with its add and remove option buttons; each change also
     * resizes the window.
     */
    private void generateOptionsView(LinearLayout llOptionsContainer) {
        View optionView = View.inflate(context, R.layout.uibase_answerer_layout_options, null);
        optionsQuery = QueryPlus.with(optionView);
        optionsQuery.id(R.id.tv_setting_answer).text(getString(R.string.base_timer_setting_answer));
        RelativeLayout optionsContainer = (RelativeLayout) optionsQuery.id(R.id.ll_options_container).view();
        disposables.add(optionsQuery.id(R.id.iv_add).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
                    changeItemView(optionsContainer, true);
                    updateOptionsContainerHeight(false);
                }));
        disposables.add(optionsQuery.id(R.id.iv_sub).clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> {
                    changeItemView(optionsContainer, false);
                    updateOptionsContainerHeight(false);
                }));
        LinearLayout.LayoutParams optionsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        optionsParams.gravity = Gravity.CENTER_HORIZONTAL;
        llOptionsContainer.addView(optionView, optionsParams);
        initItemView(optionsContainer);
    }

    /**
     * The window gets the taller height only for choice questions with more than eight options,
     * the point where the third row shows; judgement questions always use the normal height.
     */
    private void updateOptionsContainerHeight(boolean isJudgement) {
        ViewGroup.LayoutParams layoutParams = $.contentView().getLayoutParams();
        layoutParams.height = (optionsCount > OPTIONS_COUNT_DEFAULT * 2 && !isJudgement) ?
                context.getResources().getDimensionPixelSize(R.dimen.bjy_base_default_answer_teacher_height_max) :
                context.getResources().getDimensionPixelSize(R.dimen.bjy_base_default_answer_teacher_height);
        $.contentView().setLayoutParams(layoutParams);
    }

    /**
     * Creates all twelve option cells A to L, in three rows of four, inside the container. It
     * resets checkList to twelve false flags and hides rows 1 and 2, so only A to D show.
     */
    private void initItemView(RelativeLayout optionsContainer) {
        checkList = new ArrayList<>();
        char c = 'A';
        LinearLayout lineLayout = null;
        for (int i = 0; i < OPTIONS_COUNT_MAX; i++) {
            View item = View.inflate(context, R.layout.uibase_answerer_item_check_option, null);
            QueryPlus itemQuery = QueryPlus.with(item);
            itemQuery.id(R.id.tv_option).text(String.valueOf(c));
            itemQuery.id(R.id.tv_option).view().setBackground(getOptionStateListDrawable(context));
            ImageView imageView = itemQuery.id(R.id.iv_check).view();
            TextView textView = itemQuery.id(R.id.tv_option).view();
            textView.setTextColor(ContextCompat.getColor(context, R.color.base_theme_live_product));
            clickListener = new ClickListener(i, imageView, textView);
            itemQuery.id(R.id.tv_option).clicked(clickListener);
            itemQuery.id(R.id.iv_check).clicked(clickListener);
            checkList.add(i, false);
            c++;
            // Row 0 is centred. The rows started at 4 and 8 sit below rows 0 and 1 and align to
            // their start, which needs the ids set here.
            if (i % 4 == 0) {
                lineLayout = new LinearLayout(context);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                lineLayout.setGravity(Gravity.START);
                if (i == 0) {
                    lineLayout.setId(R.id.bjy_base_question_options_line_1);
                }
                if (i == 4) {
                    lineLayout.setId(R.id.bjy_base_question_options_line_2);
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    layoutParams.addRule(RelativeLayout.BELOW, i < 8 ? R.id.bjy_base_question_options_line_1 : R.id.bjy_base_question_options_line_2);
                    layoutParams.addRule(RelativeLayout.ALIGN_START, i < 8 ? R.id.bjy_base_question_options_line_1 : R.id.bjy_base_question_options_line_2);
                } else {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                optionsContainer.addView(lineLayout, layoutParams);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = UtilsKt.getDp(8);
            layoutParams.rightMargin = UtilsKt.getDp(8);
            layoutParams.topMargin = UtilsKt.getDp(2);
            layoutParams.bottomMargin = UtilsKt.getDp(2);
            lineLayout.addView(item, layoutParams);
        }
        View vTwo = optionsContainer.getChildAt(1);
        vTwo.setVisibility(View.GONE);
        View vThree = optionsContainer.getChildAt(2);
        vThree.setVisibility(View.GONE);
    }

    /**
     * Adds or removes one option. Removing clears the correct flag of the last visible option
     * before the count drops, so that cell is no longer counted in the summary.
     */
    private void changeItemView(RelativeLayout optionsContainer, boolean isAdd) {
        if (isAdd) {
            ++optionsCount;
        } else {
            checkList.set(optionsCount - 1, false);
            checkOptionsSettingAnswer();
            --optionsCount;
        }
        // The buttons are disabled and greyed at the limits, which keeps optionsCount within 2 to
        // 12.
        optionsQuery.id(R.id.iv_add).enable(optionsCount != OPTIONS_COUNT_MAX);
        optionsQuery.id(R.id.iv_sub).enable(optionsCount != OPTIONS_COUNT_MIN);
        ((AppCompatImageView) optionsQuery.id(R.id.iv_sub).view()).setColorFilter(ContextCompat.getColor(context, optionsCount == OPTIONS_COUNT_MIN ? R.color.base_toolbar_text_size_preview_bg : R.color.base_theme_live_product));
        ((AppCompatImageView) optionsQuery.id(R.id.iv_add).view()).setColorFilter(ContextCompat.getColor(context, optionsCount == OPTIONS_COUNT_MAX ? R.color.base_toolbar_text_size_preview_bg : R.color.base_theme_live_product));
        // Rows follow the count: row 1 shows above four options and row 2 above eight. At four or
        // fewer both are hidden and their cells repainted as unmarked.
        if (optionsCount > OPTIONS_COUNT_DEFAULT) {
            View vTwo = optionsContainer.getChildAt(1);
            vTwo.setVisibility(View.VISIBLE);
            View vThree = optionsContainer.getChildAt(2);
            int viewFlag = optionsCount > OPTIONS_COUNT_DEFAULT * 2 ? View.VISIBLE : View.GONE;
            vThree.setVisibility(viewFlag);
        } else {
            LinearLayout lineOne = (LinearLayout) optionsContainer.getChildAt(1);
            lineOne.setVisibility(View.GONE);
            setItemsTextColorAndBg(lineOne);
            LinearLayout lineTwo = (LinearLayout) optionsContainer.getChildAt(2);
            lineTwo.setVisibility(View.GONE);
            setItemsTextColorAndBg(lineTwo);
        }

        // Finds the last row in use and how many of its cells show: 3 options gives row 0 with 3,
        // 6 gives row 1 with 2, and 10 gives row 2 with 2.
        int line = 0;
        int count = optionsCount;
        if (optionsCount > OPTIONS_COUNT_DEFAULT) {
            line = optionsCount > OPTIONS_COUNT_DEFAULT * 2 ? 2 : 1;
            count = optionsCount > OPTIONS_COUNT_DEFAULT * 2 ? optionsCount - OPTIONS_COUNT_DEFAULT * 2 : optionsCount - OPTIONS_COUNT_DEFAULT;
        }

        LinearLayout lineLayout = (LinearLayout) optionsContainer.getChildAt(line);
        int total = lineLayout.getChildCount();
        // Each row built by initItemView holds four cells; a row of any other size is left as it
        // is.
        if (total != OPTIONS_COUNT_DEFAULT) {
            return;
        }

        for (int i = 0; i < count; i++) {
            View view = lineLayout.getChildAt(i);
            view.setVisibility(View.VISIBLE);
        }
        // Hidden cells of the row also lose their check mark.
        for (int i = count; i < OPTIONS_COUNT_DEFAULT; i++) {
            View view = lineLayout.getChildAt(i);
            view.setVisibility(View.GONE);
            view = lineLayout.getChildAt(i).findViewById(R.id.iv_check);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Repaints every cell of a row as unmarked: check hidden, theme-coloured text in an outlined
     * ring.
     */
    private void setItemsTextColorAndBg(LinearLayout line) {
        for (int i = 0; i < line.getChildCount(); i++) {
            View v = line.getChildAt(i).findViewById(R.id.iv_check);
            v.setVisibility(View.INVISIBLE);
            ((TextView) line.getChildAt(i).findViewById(R.id.tv_option)).setTextColor(ContextCompat.getColor(context, R.color.base_theme_live_product));
            ((TextView) line.getChildAt(i).findViewById(R.id.tv_option)).setBackground(new DrawableBuilder().oval().strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).strokeWidth(UtilsKt.getDp(2)).build());
        }
    }

    /**
     * Builds the judgement body. The first menu type is shown and removed from the active menu,
     * both sides start unmarked, and the label editors, type menu and side buttons are wired.
     */
    private void generateJudgementView(LinearLayout llJudgement) {
        View judgementView = View.inflate(context, R.layout.uibase_answerer_layout_judgement, null);
        judgementQuery = QueryPlus.with(judgementView);
        judgementQuery.id(R.id.tv_judgement_type).text(activeJudegementTypes.remove(0));
        CharSequence answerSettingSpannString = getJudgementSettingAnswer();
        judgementQuery.id(R.id.tv_setting_answer).text(answerSettingSpannString);

        Drawable optionEmpty = getJudgementDrawable(context);
        judgementQuery.id(R.id.iv_option_right).view().setBackground(optionEmpty);
        judgementQuery.id(R.id.iv_option_wrong).view().setBackground(optionEmpty);
        ((AppCompatImageView) judgementQuery.id(R.id.iv_option_right).view()).setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));
        ((AppCompatImageView) judgementQuery.id(R.id.iv_option_wrong).view()).setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));

        EditText etRight = judgementQuery.id(R.id.et_option_right).view();
        EditText etWrong = judgementQuery.id(R.id.et_option_wrong).view();

        // When an edit box loses focus with only the other box filled, a hint is shown. With both
        // filled, the pair is saved as a custom type: the right-hand box saves only while custom
        // editing is on, the wrong-hand box whenever both are filled.
        etRight.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (!TextUtils.isEmpty(etWrong.getText()) && TextUtils.isEmpty(etRight.getText())) {
                    showToastMessage(getString(R.string.base_answerer_setting_edit_tip));
                    return;
                }
                if (isCustomEdit && !TextUtils.isEmpty(etRight.getText()) && !TextUtils.isEmpty(etWrong.getText())) {
                    setCustomJudgementType(etRight, etWrong);
                }
            }
        });

        etWrong.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (!TextUtils.isEmpty(etRight.getText()) && TextUtils.isEmpty(etWrong.getText())) {
                    showToastMessage(getString(R.string.base_answerer_setting_edit_tip));
                    return;
                }

                if (!TextUtils.isEmpty(etRight.getText()) && !TextUtils.isEmpty(etWrong.getText())) {
                    setCustomJudgementType(etRight, etWrong);
                }
            }
        });


        disposables.add(judgementQuery.id(R.id.ll_judgement_type).clicks().throttleFirst(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> showJudgementMenu()));
        // The publish button starts selected here; for judgement questions its look is not tied to
        // hasSetRightAnswer.
        TextView tvPublish = questionQuery.id(R.id.tv_publish).view();
        tvPublish.setSelected(true);
        disposables.add(judgementQuery.id(R.id.iv_option_right).clicks().throttleFirst(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> clickJudgementOption(true)));
        disposables.add(judgementQuery.id(R.id.iv_option_wrong).clicks().throttleFirst(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(unit -> clickJudgementOption(false)));
        LinearLayout.LayoutParams judgementParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        judgementParams.gravity = Gravity.CENTER_HORIZONTAL;
        llJudgement.addView(judgementView, judgementParams);
    }

    /**
     * Marks one side correct and the other not; clicking a marked side again unmarks it. The
     * marked side gets a filled circle and a white icon, the other a ring and a theme icon, and
     * the answer summary is rebuilt.
     */
    private void clickJudgementOption(boolean isRight) {
        if (isRight) {
            this.isRight = !this.isRight;
            this.isWrong = false;
            judgementQuery.id(R.id.iv_check_right).visibility(this.isRight ? View.VISIBLE : View.INVISIBLE);
            judgementQuery.id(R.id.iv_check_wrong).invisible();
            CharSequence spannableString = getJudgementSettingAnswer();
            judgementQuery.id(R.id.tv_setting_answer).text(spannableString);
            ((AppCompatImageView) judgementQuery.id(R.id.iv_option_right).view()).setColorFilter(ContextCompat.getColor(context, this.isRight ? R.color.base_white : R.color.base_theme_live_product));
            ((AppCompatImageView) judgementQuery.id(R.id.iv_option_wrong).view()).setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));
            if (this.isRight) {
                ((AppCompatImageView) judgementQuery.id(R.id.iv_option_right).view()).setBackgroundDrawable(new DrawableBuilder().oval().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build());
            } else {
                ((AppCompatImageView) judgementQuery.id(R.id.iv_option_right).view()).setBackgroundDrawable(new DrawableBuilder().oval().strokeWidth(UtilsKt.getDp(2)).strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build());
            }
            ((AppCompatImageView) judgementQuery.id(R.id.iv_option_wrong).view()).setBackgroundDrawable(new DrawableBuilder().oval().strokeWidth(UtilsKt.getDp(2)).strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build());
        } else {
            isWrong = !isWrong;
            this.isRight = false;
            judgementQuery.id(R.id.iv_check_wrong).visibility(isWrong ? View.VISIBLE : View.INVISIBLE);
            judgementQuery.id(R.id.iv_check_right).invisible();
            CharSequence spannableString = getJudgementSettingAnswer();
            judgementQuery.id(R.id.tv_setting_answer).text(spannableString);
            ((AppCompatImageView) judgementQuery.id(R.id.iv_option_wrong).view()).setColorFilter(ContextCompat.getColor(context, isWrong ? R.color.base_white : R.color.base_theme_live_product));
            ((AppCompatImageView) judgementQuery.id(R.id.iv_option_right).view()).setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));
            if (isWrong) {
                ((AppCompatImageView) judgementQuery.id(R.id.iv_option_wrong).view()).setBackgroundDrawable(new DrawableBuilder().oval().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build());
            } else {
                ((AppCompatImageView) judgementQuery.id(R.id.iv_option_wrong).view()).setBackgroundDrawable(new DrawableBuilder().oval().strokeWidth(UtilsKt.getDp(2)).strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build());
            }
            ((AppCompatImageView) judgementQuery.id(R.id.iv_option_right).view()).setBackgroundDrawable(new DrawableBuilder().oval().strokeWidth(UtilsKt.getDp(2)).strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build());
        }
    }

    /**
     * Saves the two typed labels as a new type "right/wrong". Equal labels are rejected with a
     * hint and nothing changes.
     */
    private void setCustomJudgementType(EditText etRight, EditText etWrong) {
        if (etRight.getText().toString().equals(etWrong.getText().toString())) {
            showToastMessage("两个选项不能相同");
            return;
        }
        judgementQuery.id(R.id.tv_option_right).text(etRight.getText());
        judgementQuery.id(R.id.tv_option_wrong).text(etWrong.getText());

        // 自定义类型设置完成后，显示文字并隐藏输入框
        judgementQuery.id(R.id.tv_option_right).visible();
        judgementQuery.id(R.id.tv_option_wrong).visible();
        judgementQuery.id(R.id.et_option_right).invisible();
        judgementQuery.id(R.id.et_option_wrong).invisible();

        // The type label is the two trimmed texts joined by "/", the same form that
        // showJudgementMenu and getJudgementSettingAnswer split on.
        String text = etRight.getText().toString().trim().concat("/").concat(etWrong.getText().toString().trim());
        judgementQuery.id(R.id.tv_judgement_type).text(text);
        CharSequence spannableString = getJudgementSettingAnswer();
        judgementQuery.id(R.id.tv_setting_answer).text(spannableString);
        // With five entries, the entry at index 1 is dropped from both lists before the new type
        // is inserted before the last entry; otherwise it is just inserted there. The custom
        // entries are then stored through setAnswerCustomerType.
        int size = judgementTypes.size();
        if (size == 5) {
            judgementTypes.remove(1);
            judgementTypes.add(judgementTypes.size() - 1, text);
            activeJudegementTypes.remove(1);
        } else {
            judgementTypes.add(size - 1, text);
        }
        BaseUtilsKt.setAnswerCustomerType(getAddTypes());
        // Clearing the boxes and leaving edit mode stops the touch handler and the focus listeners
        // from saving again.
        etRight.setText("");
        etWrong.setText("");
        isCustomEdit = false;
    }

    /**
     * Custom types only: the list without its first and last entries, or the list unchanged when
     * it has two entries or fewer.
     */
    private List<String> getAddTypes() {
        List<String> list = new ArrayList<>(judgementTypes);
        if (list.size() > 2) {
            list.remove(0);
            list.remove(list.size() - 1);
        }
        return list;
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the judgement type drop-down under the type button, rotating its arrow while the
     * drop-down is open.
     */
    private void showJudgementMenu() {
        hideInput(context, view);
        judgementQuery.id(R.id.iv_judgement_type).view().animate().rotation(180f);
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(judgementQuery.id(R.id.ll_judgement_type).view().getWidth());
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.base_common_stronger_layer_bg_with_stroke));
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.uibase_item_judgement_menu, activeJudegementTypes);
        ListView listView = new ListView(context);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, pos, id) -> {
            // The last entry turns the fixed labels into edit boxes and restores the full menu;
            // setCustomJudgementType saves the new type later.
            if (pos == activeJudegementTypes.size() - 1) {
                // 改变四个控件的可见性，使其可编辑
                judgementQuery.id(R.id.tv_option_right).invisible();
                judgementQuery.id(R.id.tv_option_wrong).invisible();
                judgementQuery.id(R.id.et_option_right).visible();
                judgementQuery.id(R.id.et_option_wrong).visible();
                isCustomEdit = true;
                judgementQuery.id(R.id.tv_judgement_type).text(activeJudegementTypes.get(pos));
                activeJudegementTypes.clear();
                activeJudegementTypes.addAll(judgementTypes);
            } else {
                String text = activeJudegementTypes.get(pos);
                judgementQuery.id(R.id.tv_judgement_type).text(text);

                // Any other entry is split on "/" into the right and wrong labels. The menu then
                // lists every type except the chosen one, and custom editing, if on, is left.
                String[] arr = new String[2];
                try {
                    arr = text.split("/");
                } catch (Exception e) {
                    e.printStackTrace();
                    arr[0] = "";
                    arr[1] = "";
                }
                judgementQuery.id(R.id.tv_option_right).text(arr[0]);
                judgementQuery.id(R.id.tv_option_wrong).text(arr[1]);

                CharSequence spannableString = getJudgementSettingAnswer();
                judgementQuery.id(R.id.tv_setting_answer).text(spannableString);
                activeJudegementTypes.clear();
                activeJudegementTypes.addAll(judgementTypes);
                activeJudegementTypes.remove(text);

                if (isCustomEdit) {
                    // 从编辑状态切换为普通状态
                    judgementQuery.id(R.id.tv_option_right).visible();
                    judgementQuery.id(R.id.tv_option_wrong).visible();
                    judgementQuery.id(R.id.et_option_right).invisible();
                    judgementQuery.id(R.id.et_option_wrong).invisible();
                    isCustomEdit = false;
                }
            }
            popupWindow.dismiss();
        });
        popupWindow.setContentView(listView);
        popupWindow.setOnDismissListener(() -> judgementQuery.id(R.id.iv_judgement_type).view().animate().rotation(0f));
        View v = judgementQuery.id(R.id.ll_judgement_type).view();
        popupWindow.showAsDropDown(v);
    }

    /**
     * Summary line for the judgement answer: the placeholder when no side is marked, otherwise the
     * marked side's half of the current type label. With type "P/Q" and the right side marked it
     * names "P". The text after the full-width colon is recoloured.
     */
    private CharSequence getJudgementSettingAnswer() {
        if (!isRight && !isWrong) {
            return getString(R.string.base_timer_setting_answer);
        }
        String content = "";
        try {
            String[] arr = ((TextView) judgementQuery.id(R.id.tv_judgement_type).view()).getText().toString().trim().split("/");
            content = isRight ? arr[0] : arr[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        String countString = context.getString(R.string.base_timer_setted_answer, content);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(countString);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_assistant_text_color));
        int prefixIndex = countString.indexOf("：");
        if (prefixIndex != -1) {
            spannableString.setSpan(colorSpan, prefixIndex + 1, countString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Steps the countdown by one minute. Text that cannot be parsed counts as the minimum, and
     * results are floored at the minimum: from 1, minus gives 1 with the minus button disabled.
     */
    private void changeCountDown(boolean isAdd) {
        String countString = etCountDown.getText().toString();
        int count;
        try {
            count = Integer.parseInt(countString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            count = TIME_MINUTE_MIN;
        }
        count = isAdd ? ++count : --count;
        count = count <= TIME_MINUTE_MIN ? TIME_MINUTE_MIN : count;
        questionQuery.id(R.id.iv_add).enable(count != TIME_MINUTE_MAX);
        questionQuery.id(R.id.iv_sub).enable(count != TIME_MINUTE_MIN);
        etCountDown.setText(String.valueOf(count));
    }

    /**
     * Validates and sends a new answer. A choice question needs a correct option; a judgement
     * question needs a marked side and must not be in custom editing.
     */
    private void publish() {
        if (!hasSetRightAnswer && !isJudgement) {
            showToastMessage(getString(R.string.base_timer_setting_answer));
            return;
        }
        if (isJudgement && !this.isWrong && !this.isRight) {
            showToastMessage(getString(R.string.base_timer_setting_answer));
            return;
        }

        if (isJudgement && isCustomEdit) {
            showToastMessage(getString(R.string.base_answerer_setting_edit_tip));
            return;
        }

        LPAnswerModel p = new LPAnswerModel();
        p.setType(isJudgement);
        try {
            // Minutes entered become seconds: "5" gives 300, and text that cannot be parsed falls
            // back to 60.
            p.duration = Integer.parseInt(etCountDown.getText().toString()) * 60L;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            p.duration = TIME_MINUTE_MIN * 60L;
        }
        // Newlines in the remark become spaces, so the description stays on one line.
        p.setDescription(etRemark.getText().toString().trim().replace("\n", " "));
        p.timeStart = System.currentTimeMillis();
        if (isJudgement) {
            p.options = this.getJudgementOptionList();
        } else {
            p.options = this.getSheetOptionList();
        }
        Switch sw = questionQuery.id(R.id.sw_show_answer).view();
        p.isShowAnswer = sw.isChecked();
        // Only a request is sent; the window moves to the answering page when the start event
        // arrives.
        routerListener.getLiveRoom().getToolBoxVM().requestAnswerStart(p);
    }

    /**
     * One option per visible cell, labelled from 'A', with the correct flag taken from checkList:
     * optionsCount 3 gives A, B and C.
     */
    private List<LPAnswerSheetOptionModel> getSheetOptionList() {
        List<LPAnswerSheetOptionModel> list = new ArrayList<>();
        for (int i = 0; i < optionsCount; i++) {
            LPAnswerSheetOptionModel optionModel = new LPAnswerSheetOptionModel();
            optionModel.isRight = checkList.get(i);
            optionModel.isCorrect = optionModel.isRight;
            optionModel.text = String.valueOf((char) ('A' + i));
            list.add(optionModel);
        }
        return list;
    }

    /**
     * Option background: an outlined ring normally and a solid red fill in the selected state.
     */
    private Drawable getOptionStateListDrawable(Context context) {
        Drawable selected = new DrawableBuilder().oval().solidColor(ContextCompat.getColor(context, R.color.base_toolbar_red)).build();
        Drawable drawable = new DrawableBuilder().oval().strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).strokeWidth(UtilsKt.getDp(2)).build();
        return new StateListDrawableBuilder().normal(drawable).selected(selected).build();
    }

    /**
     * Two options built from the displayed labels, the first for the right-hand side and the
     * second for the wrong-hand side, the order initAnsweringView reads them in.
     */
    private List<LPAnswerSheetOptionModel> getJudgementOptionList() {
        List<LPAnswerSheetOptionModel> list = new ArrayList<>();
        LPAnswerSheetOptionModel optionRight = new LPAnswerSheetOptionModel();
        LPAnswerSheetOptionModel optionWrong = new LPAnswerSheetOptionModel();
        TextView optionRightTV = judgementQuery.id(R.id.tv_option_right).view();
        TextView optionWrongTV = judgementQuery.id(R.id.tv_option_wrong).view();
        optionRight.text = optionRightTV.getText().toString().trim();
        optionRight.isRight = isRight;
        optionRight.isCorrect = isRight;
        optionWrong.text = optionWrongTV.getText().toString().trim();
        optionWrong.isRight = isWrong;
        optionWrong.isCorrect = isWrong;
        list.add(optionRight);
        list.add(optionWrong);
        return list;
    }

    /**
     * Returns to the composing page with cleared inputs, sets the ranking's select-all box back to
     * 0 and visible, and resets the ranking adapter.
     */
    private void reEdit() {
        changeWindow(STATUS_ANSWER_BEFORE);
        reset();
        SelectAllView sv = QueryPlus.with(situationQuery.id(R.id.ll_ranking_container).view())
                .id(R.id.view_all_select).view();
        sv.setSelectStatus(0);
        sv.setVisibility(View.VISIBLE);
        if (rankingAdapter != null) {
            rankingAdapter.reset();
        }
    }

    /**
     * Clears the composing page. The option cells are rebuilt so all marks and checkList entries
     * reset, the count returns to four, the judgement marks clear, and the remark and countdown
     * return to their defaults.
     */
    private void reset() {
        RelativeLayout optionsContainer = (RelativeLayout) optionsQuery.id(R.id.ll_options_container).view();
        optionsContainer.removeAllViews();
        initItemView(optionsContainer);

        // Set after the rebuild, which leaves only row 0's four cells showing, matching this
        // count.
        optionsCount = OPTIONS_COUNT_DEFAULT;

        updateOptionsContainerHeight(isJudgement);

        optionsQuery.id(R.id.iv_add).enable(true);
        optionsQuery.id(R.id.iv_sub).enable(true);
        optionsQuery.id(R.id.tv_setting_answer).text(getString(R.string.base_timer_setting_answer));

        isRight = false;
        isWrong = false;
        judgementQuery.id(R.id.iv_check_right).invisible();
        judgementQuery.id(R.id.iv_check_wrong).invisible();
        judgementQuery.id(R.id.iv_option_right).background(getJudgementDrawable(context));
        judgementQuery.id(R.id.iv_option_wrong).background(getJudgementDrawable(context));
        ((AppCompatImageView) judgementQuery.id(R.id.iv_option_wrong).view()).setColorFilter(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color));
        ((AppCompatImageView) judgementQuery.id(R.id.iv_option_right).view()).setColorFilter(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color));
        CharSequence str = getJudgementSettingAnswer();
        judgementQuery.id(R.id.tv_setting_answer).text(str);
        etRemark.setText("");
        etCountDown.setText(String.valueOf(TIME_MINUTE_MIN));
        TextView view = questionQuery.id(R.id.tv_publish).view();
        // Only choice questions clear the publish button's selected look, until an option is
        // marked again.
        if (!isJudgement) {
            view.setSelected(false);
        }
        hasSetRightAnswer = false;
    }

    /**
     * Swaps between the choice and judgement bodies; asking for the body already shown does
     * nothing.
     */
    private void chooseQuestionContentView(boolean isJudgement) {
        if (this.isJudgement == isJudgement) {
            return;
        }
        questionQuery.id(R.id.ll_options_container).visibility(isJudgement ? View.GONE : View.VISIBLE);
        questionQuery.id(R.id.ll_judgement_container).visibility(isJudgement ? View.VISIBLE : View.GONE);
        this.isJudgement = isJudgement;
        TextView tvJudgement = questionQuery.id(R.id.tv_judgement).view();
        tvJudgement.setSelected(isJudgement);
        TextView tvOptions = questionQuery.id(R.id.tv_options).view();
        tvOptions.setSelected(!isJudgement);
        TextView tvPublish = questionQuery.id(R.id.tv_publish).view();
        if (isJudgement) {
            tvOptions.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_negative_text_color));
            tvPublish.setSelected(true);
            updateOptionsContainerHeight(true);
        } else {
            tvOptions.setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_dialog_positive_text_color));
            // For choice questions, publish looks ready only once a correct option is marked.
            tvPublish.setSelected(hasSetRightAnswer);
            updateOptionsContainerHeight(false);
        }
    }

    /**
     * Shows the page whose child index equals status and hides the current one. An out-of-range
     * status, the status already shown, or a missing child is logged and ignored. Entering the
     * composing page clears it.
     */
    private void changeWindow(@WindowStatus int status) {
        if (status > STATUS_ANSWER_DETAIL || status < 0) {
            LPLogger.w("status onError");
            return;
        }
        if (status == currentWindowStatus) {
            LPLogger.w("currentWindowStatus is in effect");
            return;
        }
        LinearLayout containerLay = $.id(R.id.ll_container).view();
        if (status >= containerLay.getChildCount()) {
            LPLogger.w("status onError");
            return;
        }
        View vCurrent = containerLay.getChildAt(currentWindowStatus);
        vCurrent.setVisibility(View.GONE);
        View vTarget = containerLay.getChildAt(status);
        vTarget.setVisibility(View.VISIBLE);
        currentWindowStatus = status;
        if (status == STATUS_ANSWER_BEFORE) {
            reset();
        }
    }

    private void closeSelf() {
        routerListener.onDismissAnswerer();
    }

    /**
     * Stops the timer, asks for the answer to end as revoked, requests destruction of the answerer
     * component and then dismisses the window.
     */
    private void closeWindowWhenAnswering() {
        RxUtils.dispose(timeDisposable);
        routerListener.getLiveRoom().getToolBoxVM().requestAnswerEnd(true, 0);
        routerListener.getLiveRoom().getToolBoxVM().requestComponentDestroy(LPConstants.ComponentType.Answerer);
        closeSelf();
    }

    /**
     * Built once and reused: confirming closes through closeWindowWhenAnswering, and cancelling
     * does nothing.
     */
    private void showRemindDialog() {
        if (remindDialog == null) {
            remindDialog = new CommonDialog(context, CommonDialog.ChoiceMode.Double_Blue);
            WindowManager.LayoutParams params = remindDialog.getWindow().getAttributes();
            if (params != null) {
                params.width = UtilsKt.getDp(330);
                params.height = UtilsKt.getDp(190);
            }
            remindDialog.setMainDisplayText(context.getString(R.string.base_answering_close_remind));
            remindDialog.setNegative("取消", null);
            remindDialog.setPositive("确认", (dialog, which) -> closeWindowWhenAnswering());
        }

        if (!remindDialog.isShowing()) {
            remindDialog.show();
        }
    }

    @Override
    protected boolean onTouchEvent(View v, MotionEvent event) {
        // While custom labels are being typed, a press outside both boxes with both filled clears
        // their focus, which fires the focus listeners that save the custom type.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isCustomEdit) {
                EditText etRight = judgementQuery.id(R.id.et_option_right).view();
                EditText etWrong = judgementQuery.id(R.id.et_option_wrong).view();
                if (isTouchOutside(etRight, event) && isTouchOutside(etWrong, event) && !TextUtils.isEmpty(etRight.getText()) && !TextUtils.isEmpty(etWrong.getText())) {
                    etRight.clearFocus();
                    etWrong.clearFocus();
                }
            }
        }
        return super.onTouchEvent(v, event);
    }

    /**
     * True when the event point lies outside the view's bounds, measured from the view's position
     * in the window.
     */
    private boolean isTouchOutside(View v, MotionEvent event) {
        int[] location = {0, 0};
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        return !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom);
    }

    private String getTimeString(long time) {
        return getTimeStringAppend(time, "");
    }

    /**
     * Splits a count into minutes and remainder, each padded to two digits and prefixed with
     * prefix: 125 gives "02:05", and 0 gives an empty string.
     */
    private String getTimeStringAppend(long totalSeconds, String prefix) {
        StringBuilder sb = new StringBuilder();
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        if (totalSeconds != 0) {
            sb.append(prefix).append(minutes > 9 ? "" : "0").append(minutes).append(":").append(seconds > 9 ? "" : "0").append(seconds);
        }
        return sb.toString();
    }

    /**
     * Scans all twelve flags, not only the visible cells, and builds a list of correct labels such
     * as "A C ". If any flag is set, the summary shows them with the part after the full-width
     * colon recoloured and publish is selected; otherwise the placeholder returns and publish is
     * unselected.
     */
    private void checkOptionsSettingAnswer() {
        int optionsCount = checkList.size();
        StringBuilder rightCharsBuilder = new StringBuilder();
        int count = 0;
        for (int i = 0; i < optionsCount; i++) {
            if (checkList.get(i)) {
                hasSetRightAnswer = true;
                rightCharsBuilder.append((char) ('A' + i)).append(" ");
            } else {
                count++;
            }
        }
        // Decided from the count of unset flags, so it ends true exactly when at least one of the
        // twelve is set.
        hasSetRightAnswer = optionsCount != count;
        TextView view = questionQuery.id(R.id.tv_publish).view();

        if (hasSetRightAnswer) {
            String countString = context.getString(R.string.base_timer_setted_answer, rightCharsBuilder.toString());
            SpannableStringBuilder spannableString = new SpannableStringBuilder(countString);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_assistant_text_color));
            int prefixIndex = countString.indexOf("：");
            if (prefixIndex != -1) {
                spannableString.setSpan(colorSpan, prefixIndex + 1, countString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            optionsQuery.id(R.id.tv_setting_answer).text(spannableString);
            view.setSelected(true);
        } else {
            optionsQuery.id(R.id.tv_setting_answer).text(getString(R.string.base_timer_setting_answer));
            view.setSelected(false);
        }
    }


    /**
     * Shows the remark length against 50, such as "12/50".
     */
    private final TextWatcher remarkWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            questionQuery.id(R.id.tv_remark_count).text(String.valueOf(s.length()).concat("/50"));
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Keeps the countdown a valid number. Empty or non-numeric text, and any value below the
     * minimum, is replaced by the minimum, and the minus and plus buttons are disabled at the
     * minimum and maximum.
     */
    private final TextWatcher countDownWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                etCountDown.setText(String.valueOf(TIME_MINUTE_MIN));
            }
            try {
                int num = Integer.parseInt(s.toString().trim());
                if (num < TIME_MINUTE_MIN) {
                    etCountDown.setText(String.valueOf(TIME_MINUTE_MIN));
                }
                questionQuery.id(R.id.iv_sub).enable(num != TIME_MINUTE_MIN);
                questionQuery.id(R.id.iv_add).enable(num != TIME_MINUTE_MAX);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                etCountDown.setText(String.valueOf(TIME_MINUTE_MIN));
                questionQuery.id(R.id.iv_sub).enable(false);
            }
        }
    };

    /**
     * Portrait gets a background with rounded top corners and no shadow; landscape uses the common
     * window background with a shadow.
     */
    @Override
    protected View onCreateView(Context context) {
        setNeedShowShadow(!DisplayUtils.isPortrait(context));
        View v = View.inflate(context, R.layout.uibase_answerer_window, null);
        if (DisplayUtils.isPortrait(context)) {
            v.setBackground(new DrawableBuilder().rectangle().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color)).cornerRadii(UtilsKt.getDp(12), UtilsKt.getDp(12), 0, 0).build());
        } else {
            v.setBackground(ThemeDataUtil.getCommonWindowBg(context));
        }
        return v;
    }

    /**
     * Disposes all subscriptions and the timer, then detaches the listeners registered in
     * initQuestionView and initRankingView before the base cleanup.
     */
    @Override
    public void onDestroy() {
        RxUtils.dispose(disposables);
        RxUtils.dispose(timeDisposable);
        selectedItem = null;
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        etRemark.removeTextChangedListener(remarkWatcher);
        etCountDown.removeTextChangedListener(countDownWatcher);
        super.onDestroy();
    }
}
