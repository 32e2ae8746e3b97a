/*
 * Shows a student answer-sheet window. It builds selectable option buttons: a grid of four per
 * row, or a two-button true/false row for judgement questions. The student's choices are kept as
 * isActive flags on the option models, and later the sheet is replaced by a result view that
 * compares those choices with the correct ones. The presenter created in the constructor receives
 * this window as its view, and the contract methods below rebuild, count down, lock, reset or
 * finish the sheet. Each option click updates the shared models and pushes the list through a
 * stored RxJava emitter, whose filter decides whether submit is enabled. In TV mode the same
 * listeners are driven by key events, with explicit focus neighbours instead of touch clicks.
 */
package com.baijiayun.liveuibase.toolbox.answerer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baijiayun.bjyutils.drawable.DrawableBuilder;
import com.baijiayun.bjyutils.drawable.StateListDrawableBuilder;
import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.query.QueryPlus;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.BaseWindow;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AnswererWindow extends BaseWindow implements AnswererContract.View {
    /**
     * True while the sheet is editable and the submit button sends answers. It becomes false after
     * a successful submit, when the same button instead unlocks the sheet for changes.
     */
    private boolean canSubmit = true;
    private final AnswererContract.Presenter presenter;
    /**
     * Check mark and label of the option currently chosen in single-choice mode, kept so the next
     * choice can clear them. The image view's tag holds that option's model.
     */
    private ImageView singleCheckedImageView;
    private TextView singleCheckedTextView;

    /**
     * answerQuery wraps the result layout from onShowAnswer, and studentQuery wraps the answering
     * layout from initView. timeDownClose, doOnClose and onReset use studentQuery, so they expect
     * initView to have run first.
     */
    private QueryPlus answerQuery;
    private QueryPlus studentQuery;
    private TextView tvSubmit;
    private TextView tvEndTimeTip;
    private TextView tvRemark;
    /**
     * Emitter of the observable created in initView. ClickListener pushes the option list through
     * it after every click so the submit button's enabled state is recomputed.
     */
    private ObservableEmitter<List<LPAnswerSheetOptionModel>> emitter;
    private final int commonMargin = UtilsKt.getDp(8);
    /**
     * Holds only the most recently built listener, because it is overwritten for every option.
     * Each option view keeps its own listener through its click or key listener.
     */
    private ClickListener clickListener;

    public AnswererWindow(Context context, LPAnswerModel answerModel) {
        super(context);
        // The presenter gets this window as its view before it receives the answer model.
        presenter = new AnswererPresenter(this, routerListener);
        presenter.setAnswererDatas(answerModel);
        allowTouch = true;
    }

    @Override
    protected View onCreateView(Context context) {
        // Portrait gets a background with only the two top corners rounded by 12dp. Landscape uses
        // the shared focusable background in the same window color.
        setNeedShowShadow(true);
        View container = View.inflate(context, R.layout.uibase_answerer_window, null);
        if (DisplayUtils.isPortrait(context)) {
            Drawable drawable = new DrawableBuilder()
                    .rectangle()
                    .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
                    .cornerRadii(UtilsKt.getDp(12), UtilsKt.getDp(12), 0, 0)
                    .build();

            container.setBackground(drawable);
        } else {
            Drawable drawable = getCommonFocusableDrawable(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color));
            container.setBackground(drawable);
        }
        allowTouch = false;
        LinearLayout container_ll = container.findViewById(R.id.ll_container);
        // Forces the option container to wrap its content, whatever height the layout file gives
        // it, so the window's height follows the generated options.
        ViewGroup.LayoutParams params = container_ll.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        container_ll.setLayoutParams(params);
        return container;
    }

    @Override
    public void initView(LPAnswerModel answerModel) {
        // initView may run again for a new question, so the submit state is reset here and the
        // container is emptied before the student layout is inflated again.
        canSubmit = true;
        // The close button stays hidden until a submit succeeds. Tapping it here only hides the
        // content view; it does not close the window through the presenter.
        $.id(R.id.iv_close).invisible();
        $.id(R.id.iv_close).clicked(v -> $.contentView().setVisibility(View.GONE));
        TextView textView = (TextView) $.id(R.id.tv_name).view();
        textView.setTextSize(12);

        LinearLayout root_ll = (LinearLayout) $.id(R.id.ll_container).view();
        // Removes whatever an earlier initView or onShowAnswer placed in the container, so only
        // one answering layout is ever attached.
        root_ll.removeAllViews();
        View answerView = View.inflate(context, R.layout.uibase_answerer_window_student, null);

        studentQuery = QueryPlus.with(answerView);
        root_ll.addView(answerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // This RelativeLayout holds the generated grid or judgement row, and setClickable locks or
        // unlocks it as a whole.
        RelativeLayout ll_options_container = (RelativeLayout) studentQuery.id(R.id.ll_options_container).view();

        tvSubmit = (TextView) studentQuery.id(R.id.tv_submit).view();
        tvSubmit.setBackground(getSubmitDrawable(context));
        // In TV mode the submit button takes focus from keys only and moves right to the content
        // view. Its key listener has no ClickListener, so only the back key is handled there.
        if (isTvMode()) {
            tvSubmit.setFocusable(true);
            tvSubmit.setFocusableInTouchMode(false);
            tvSubmit.setNextFocusRightId($.contentView().getId());
            tvSubmit.setOnKeyListener(new KeyEventListener(null));
        }
        // throttleFirst drops repeat taps within 500 ms, so a quick double tap cannot submit and
        // then immediately flip back to editing.
        compositeDisposable.add(studentQuery.id(R.id.tv_submit)
                .clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Editable state. A successful submit switches the label to modify, disables
                    // every option view, sends up-focus to the content view and shows the close
                    // button. A failed submit only toasts and logs, leaving the sheet editable.
                    if (canSubmit) {
                        if (presenter.submitAnswers()) {
                            showToastMessage(getString(R.string.base_answerer_submit_success));
                            tvSubmit.setText(getString(R.string.base_answerer_modify));
                            canSubmit = false;
                            setClickable(ll_options_container, false);
                            tvSubmit.setNextFocusUpId($.contentView().getId());
                            $.id(R.id.iv_close).visible();
                        } else {
                            showToastMessage(getString(R.string.base_answerer_submit_fail));
                            LPLogger.w("submit onError");
                        }
                    } else {
                        // Modify state. The presenter resets, the options are enabled again and
                        // the button returns to submit, with its up-focus neighbour cleared.
                        canSubmit = true;
                        presenter.reset();
                        setClickable(ll_options_container, true);
                        tvSubmit.setNextFocusUpId(View.NO_ID);
                        tvSubmit.setText(getString(R.string.base_answerer_submit));
                    }
                    // After either branch, TV mode moves key focus back to the content view.
                    if (isTvMode()) {
                        $.contentView().requestFocus();
                    }
                }));
        // The observable stores its emitter for ClickListener and first emits the initial options,
        // so options that are already active decide submit's starting enabled state.
        compositeDisposable.add(Observable.<List<LPAnswerSheetOptionModel>>create(emitter -> {
            this.emitter = emitter;
            emitter.onNext(answerModel.options);
        }).observeOn(AndroidSchedulers.mainThread())
                .filter(models -> {
                    for (LPAnswerSheetOptionModel optionModel : models) {
                        if (optionModel.isActive) {
                            return !tvSubmit.isEnabled();
                        }
                    }
                    tvSubmit.setEnabled(!canSubmit);
                    return false;
                })
                .subscribe(o -> tvSubmit.setEnabled(true)));

        tvEndTimeTip = answerView.findViewById(R.id.tv_endtime_tip);
        tvRemark = answerView.findViewById(R.id.tv_remark);
        // The remark line is hidden when the description is empty or null, and shown otherwise.
        tvRemark.setVisibility(TextUtils.isEmpty(answerModel.getDescription()) ? View.GONE : View.VISIBLE);
        tvRemark.setText(answerModel.getDescription());

        // Fills the countdown text with the whole duration right away; later values arrive through
        // timeDown.
        timeDown(answerModel.duration);

        List<LPAnswerSheetOptionModel> options = answerModel.options;
        // Judgement questions get the two-button row; every other type gets the letter grid.
        if (answerModel.isJudgement()) {
            generateJudgementViews(ll_options_container, options);
        } else {
            generateOptionsViews(ll_options_container, options);
        }
    }

    /**
     * Submit uses the focusable product-color drawable normally and a rounded rectangle in the
     * dialog negative color when disabled. The pressed state has no entry of its own despite the
     * variable name.
     */
    private Drawable getSubmitDrawable(Context context) {
        Drawable pressedAndUnSelectedDrawable = new DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context,
                        R.attr.base_theme_dialog_negative_bg_color))
                .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
                .build();
        return new StateListDrawableBuilder()
                .normal(getCommonFocusableDrawable(ThemeDataUtil.getColorFromThemeConfigByAttrId(context,
                        R.attr.base_theme_live_product_color)))
                .disabled(pressedAndUnSelectedDrawable)
                .build();
    }

    /**
     * Sets enabled recursively on the view and every descendant, so a whole option grid can be
     * locked or unlocked from its container.
     */
    private void setClickable(View view, boolean clickable) {
        view.setEnabled(clickable);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) view);
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setClickable(viewGroup.getChildAt(i), clickable);
            }
        }
    }

    /**
     * Judgement questions need exactly two options, with index 0 drawn as the right icon and index
     * 1 as the wrong icon. Any other count logs, shows an error toast and builds no views, leaving
     * the container empty.
     */
    private void generateJudgementViews(RelativeLayout container, List<LPAnswerSheetOptionModel> optionModels) {
        if (optionModels.size() != 2) {
            LPLogger.w("judgement size more than 2 ,onError");
            showToastMessage(getString(R.string.base_answerer_judgement_error));
            return;
        }
        int size = optionModels.size();
        LinearLayout lineLayout = new LinearLayout(context);
        for (int i = 0; i < size; i++) {
            addJudgementView(lineLayout, optionModels, i);
        }
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(lineLayout, llp);

    }


    /**
     * Builds the judgement button for index i, tinted and outlined in the product color. The check
     * mark is visible only when the option is already active. Its ClickListener keeps the shared
     * row and the index so a click can swap the states of both buttons.
     */
    private void addJudgementView(LinearLayout lineLayout, List<LPAnswerSheetOptionModel> optionModels, int i) {
        LPAnswerSheetOptionModel optionModel = optionModels.get(i);

        View optionsView = View.inflate(context, R.layout.uibase_answerer_item_judgement, null);
        TextView tv_option = optionsView.findViewById(R.id.tv_option);
        ImageView iv_option = optionsView.findViewById(R.id.iv_option);
        iv_option.setColorFilter(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color));
        iv_option.setBackground(new DrawableBuilder()
                .oval().strokeWidth(UtilsKt.getDp(2)).strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                .build());
        ImageView iv_check = optionsView.findViewById(R.id.iv_check);
        iv_option.setImageResource(i == 0 ? R.drawable.base_answer_judgement_right : R.drawable.base_answer_judgement_wrong);
        tv_option.setText(optionModel.text);
        iv_check.setVisibility(optionModel.isActive ? View.VISIBLE : View.INVISIBLE);

        // TV focus: up leaves to the content view and down goes to submit. The outer side of each
        // button (left of the first, right of the second) leaves to the content view. Select keys
        // reach the ClickListener through KeyEventListener.
        if (isTvMode()) {
            optionsView.setFocusable(true);
            optionsView.setFocusableInTouchMode(false);
            iv_check.setFocusable(false);
            optionsView.setOnFocusChangeListener(new FocusChangeListener(iv_option));
            clickListener = new ClickListener(lineLayout, i);
            clickListener.options = optionModels;
            optionsView.setOnKeyListener(new KeyEventListener(clickListener));
            optionsView.setNextFocusUpId($.contentView().getId());
            optionsView.setNextFocusDownId(tvSubmit.getId());
            if (i == 0) {
                optionsView.setNextFocusLeftId($.contentView().getId());
            } else {
                optionsView.setNextFocusRightId($.contentView().getId());
            }
        } else {
            // Touch mode wires the same listener to both the icon and the check mark, so tapping
            // either selects the option.
            clickListener = new ClickListener(lineLayout, i);
            clickListener.options = optionModels;
            iv_option.setOnClickListener(clickListener);
            iv_check.setOnClickListener(clickListener);
        }

        // Orientation and gravity are set again for every button added; the values are the same
        // each time.
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        lineLayout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = UtilsKt.getDp(12);
        lp.rightMargin = UtilsKt.getDp(12);
        // The 12dp side margins put 24dp between the two judgement buttons.
        lp.topMargin = UtilsKt.getDp(8);
        lp.bottomMargin = UtilsKt.getDp(8);

        lineLayout.addView(optionsView, lp);
    }

    /**
     * Returns true when at most one option is flagged isCorrect or isRight, which ClickListener
     * treats as single-choice. It stops at the second flagged option. Example: only B flagged
     * gives true; A and C flagged returns false as soon as C is counted.
     */
    private boolean checkSingleOption(List<LPAnswerSheetOptionModel> optionModels) {
        int checkedCount = 0;
        for (LPAnswerSheetOptionModel optionModel : optionModels) {
            if (optionModel.isCorrect || optionModel.isRight) {
                checkedCount++;
            }
            if (checkedCount >= 2) {
                return false;
            }
        }
        return true;
    }


    /**
     * Letter background with a 2dp product-color outline normally and a solid base_toolbar_red
     * circle when selected. The result view selects it to mark wrong answers.
     */
    private Drawable getStateListDrawable(Context context) {
        Drawable checkedDrawable = new DrawableBuilder().oval().solidColor(ContextCompat.getColor(context, R.color.base_toolbar_red)).build();
        Drawable unCheckedDrawable = new DrawableBuilder().oval().strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                .strokeWidth(UtilsKt.getDp(2)).build();
        return new StateListDrawableBuilder()
                .normal(unCheckedDrawable)
                .selected(checkedDrawable)
                .build();
    }

    /**
     * Lays out option buttons in rows of four inside a new RelativeLayout centred in the
     * container. Example: 10 options give lineCount (10-1)/4+1 = 3 and lastLineSize 10%4 = 2. Rows
     * 0 and 1 then take indices 0..3 and 4..7 from the first loop, and the last row takes 8 and 9.
     * Eight options give lineCount 2 and lastLineSize 0, which is raised to 4.
     */
    private void generateOptionsViews(RelativeLayout container, List<LPAnswerSheetOptionModel> optionModels) {
        int size = optionModels.size();
        RelativeLayout optionsGrid = new RelativeLayout(context);


        int lineCount = (size - 1) / 4 + 1;
        int lastLineSize = size % 4;
        lastLineSize = lastLineSize == 0 ? 4 : lastLineSize;
        // -1 means no row exists yet, so the first row is centred rather than placed below
        // another.
        int previousLineId = -1;

        LinearLayout currentLine = null;

        // Handles every row except the last. Buttons in the first row send up-focus to the content
        // view, and the first and last buttons of each row send left and right focus out to it. A
        // new row layout starts at each row's first index, and its id becomes the anchor for the
        // next row.
        for (int line = 0; line < lineCount - 1; line++) {
            int start = line * 4;
            int end = (line + 1) * 4;
            for (int index = start; index < end; index++) {
                View view = generateOptionsView(optionModels, index);
                // 左右上下的焦点关系
                if (line == 0) {
                    view.setNextFocusUpId($.contentView().getId());
                }
                if (index == end - 1) {
                    view.setNextFocusRightId($.contentView().getId());
                }
                if (index == start) {
                    currentLine = addOptionsLineLayout(optionsGrid, previousLineId);
                    previousLineId = currentLine.getId();
                    view.setNextFocusLeftId($.contentView().getId());
                }
                addOptionsView(currentLine, view);
            }
        }
        // Handles the last row. Every button sends down-focus to submit, and the row also gets the
        // up rule when it is the only row. Rows above it set no down neighbour and rely on default
        // focus search.
        for (int index = 0; index < lastLineSize; index++) {
            View view = generateOptionsView(optionModels, (lineCount - 1) * 4 + index);
            view.setNextFocusDownId(tvSubmit.getId());
            if (lineCount == 1) {
                view.setNextFocusUpId($.contentView().getId());
            }
            if (index == 0) {
                currentLine = addOptionsLineLayout(optionsGrid, previousLineId);
                previousLineId = currentLine.getId();
                view.setNextFocusLeftId($.contentView().getId());
            }
            if (index == lastLineSize - 1) {
                view.setNextFocusRightId($.contentView().getId());
            }
            addOptionsView(currentLine, view);
        }

        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(optionsGrid, llp);
    }

    /**
     * Inflates one letter button for the option at position. Its ClickListener is bound to that
     * option's model, check mark and label, and the check mark shows only when the option is
     * already active.
     */
    private View generateOptionsView(List<LPAnswerSheetOptionModel> optionModels, int position) {
        final LPAnswerSheetOptionModel optionModel = optionModels.get(position);
        View optionsView = View.inflate(context, R.layout.uibase_answerer_item_check_option, null);
        TextView tv_option = optionsView.findViewById(R.id.tv_option);
        ImageView iv_check = optionsView.findViewById(R.id.iv_check);
        tv_option.setTextColor(ContextCompat.getColor(context, R.color.base_theme_live_product));
        tv_option.setBackground(getStateListDrawable(context));
        // In TV mode the whole item is focusable and FocusChangeListener restyles the label. In
        // touch mode only the label and the check mark take clicks.
        if (isTvMode()) {
            optionsView.setFocusable(true);
            optionsView.setFocusableInTouchMode(false);
            iv_check.setFocusable(false);
            optionsView.setOnFocusChangeListener(new FocusChangeListener(tv_option));
            clickListener = new ClickListener(optionModel, iv_check, tv_option);
            clickListener.options = optionModels;
            optionsView.setOnKeyListener(new KeyEventListener(clickListener));
        } else {
            clickListener = new ClickListener(optionModel, iv_check, tv_option);
            clickListener.options = optionModels;
            tv_option.setOnClickListener(clickListener);
            iv_check.setOnClickListener(clickListener);
        }
        iv_check.setVisibility(optionModel.isActive ? View.VISIBLE : View.INVISIBLE);

        tv_option.setText(optionModel.text);
        return optionsView;
    }

    // 4个换一排
    private LinearLayout addOptionsLineLayout(RelativeLayout optionsGrid, int previousLineId) {
        // Adds a horizontal row with a freshly generated id to the grid and returns it, so the
        // caller can add buttons and pass its id on as the next previousLineId.
        LinearLayout lineLayout = new LinearLayout(context);
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        lineLayout.setGravity(Gravity.START);
        lineLayout.setId(View.generateViewId());

        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first row is centred horizontally. Each later row sits below the previous row and
        // aligns its start with it, so all rows line up under the centred first one.
        if (previousLineId == -1) {
            llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            llp.addRule(RelativeLayout.BELOW, previousLineId);
            llp.addRule(RelativeLayout.ALIGN_START, previousLineId);
        }

        optionsGrid.addView(lineLayout, llp);
        return lineLayout;
    }

    private void addOptionsView(LinearLayout lineLayout, View optionsView) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every button gets commonMargin (8dp) on all four sides, so neighbouring buttons end up
        // 16dp apart.
        lp.leftMargin = commonMargin;
        lp.rightMargin = commonMargin;
        lp.topMargin = commonMargin;
        lp.bottomMargin = commonMargin;

        lineLayout.addView(optionsView, lp);
    }

    @Override
    public void timeDown(long time) {
        // Does nothing until initView has found the countdown view. The value is in seconds and is
        // formatted by getTimeString.
        if (tvEndTimeTip != null) {
            tvEndTimeTip.setText(context.getString(R.string.base_answerer_endtime_countdown, getTimeString(time)));
        }
    }

    @Override
    public void timeDownClose(long time) {
        // Writes the close countdown into the close tip; only doOnClose makes that tip visible.
        studentQuery.id(R.id.tv_close_tip).text(context.getString(R.string.base_answerer_endtime_close, time));
    }

    @Override
    public void doOnClose() {
        // Ends answering: hides the close button, shows the close tip, and disables every option
        // and the submit button. In TV mode the window then requests focus.
        $.id(R.id.iv_close).invisible();
        studentQuery.id(R.id.tv_close_tip).visible();
        View container = studentQuery.id(R.id.ll_options_container).view();
        setClickable(container, false);
        tvSubmit.setEnabled(false);
        if (isTvMode()) {
            requestFocus();
        }
    }

    @Override
    public void endAnswer() {
        // Toasts that answering has ended, then asks the presenter to close the window.
        showToastMessage(getString(R.string.base_answerer_end));
        presenter.closeWindow();
    }

    @Override
    public void handleBackKey() {
        // The back key closes through the presenter, the same path as endAnswer but without the
        // toast.
        presenter.closeWindow();
    }

    private String getTimeString(long time) {
        // Formats seconds as two-digit minutes and seconds. Example: 125 gives min 2 and sec 5,
        // producing "02:05"; 600 gives "10:00". Minutes above 99 print with more digits.
        long min = time / 60;
        long sec = time % 60;
        StringBuilder stringBuilder = new StringBuilder();
        if (min < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(min).append(":");
        if (sec < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(sec);
        return stringBuilder.toString();
    }

    @Override
    public void onDestroy() {
        // The presenter is destroyed before the base window's own teardown runs.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onReset(LPAnswerModel answerModel) {
        // Rebuilds the answering layout in place for a new model. It shows the content, hides
        // close, unlocks and empties the option container, and regenerates the grid or judgement
        // row. Submit stays disabled until the emitter filter sees a selection. It reuses
        // studentQuery and tvRemark from initView and leaves canSubmit unchanged.
        $.contentView().setVisibility(View.VISIBLE);
        $.id(R.id.iv_close).invisible();
        RelativeLayout container = (RelativeLayout) studentQuery.id(R.id.ll_options_container).view();
        tvSubmit.setEnabled(false);
        setClickable(container, true);
        tvRemark.setVisibility(TextUtils.isEmpty(answerModel.getDescription()) ? View.GONE : View.VISIBLE);
        tvRemark.setText(answerModel.getDescription());
        studentQuery.id(R.id.tv_close_tip).gone();
        container.removeAllViews();
        List<LPAnswerSheetOptionModel> options = answerModel.options;
        if (answerModel.isJudgement()) {
            generateJudgementViews(container, options);
        } else {
            generateOptionsViews(container, options);
        }
        // Requests a new layout pass after the children were replaced, so the container is
        // remeasured for the new option count.
        container.requestLayout();
        if (isTvMode()) {
            requestFocus();
        }
    }

    @Override
    public void onShowAnswer(LPAnswerModel answerModel) {
        // Replaces the answering layout with the result layout. From here the close button closes
        // the window through the presenter instead of only hiding the content.
        $.contentView().setVisibility(View.VISIBLE);
        showToastMessage(getString(R.string.base_answerer_end));
        $.id(R.id.iv_close).visible();
        $.id(R.id.iv_close).clicked((View v) -> presenter.closeWindow());

        TextView name = (TextView) $.id(R.id.tv_name).view();
        name.setTextSize(12);
        name.setText(context.getString(R.string.base_tool_box_answerer));

        LinearLayout root_ll = (LinearLayout) $.id(R.id.ll_container).view();
        root_ll.removeAllViews();
        View answerView = View.inflate(context, R.layout.uibase_answer_show, null);

        answerQuery = QueryPlus.with(answerView);
        root_ll.addView(answerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout ll_answer_container = (RelativeLayout) answerQuery.id(R.id.ll_answer_container).view();

        List<LPAnswerSheetOptionModel> options = answerModel.options;

        List<String> userAnswers = new ArrayList<>();
        List<String> correctAnswers = new ArrayList<>();
        StringBuilder rightAnswer = new StringBuilder();
        int judgementRightAnswerIndex = -1;
        int judgementStudentAnswerIndex = -1;
        // Collects the texts of isRight options into correctAnswers and rightAnswer, and the texts
        // of isActive options into userAnswers. For a judgement the indices are recorded and no
        // space is appended. For other questions each correct text is followed by a space;
        // example: correct A and C give "A C ".
        for (int i = 0; i < options.size(); i++) {
            LPAnswerSheetOptionModel optionModel = options.get(i);
            if (optionModel.isRight) {
                correctAnswers.add(optionModel.text);
                rightAnswer.append(optionModel.text);
                if (answerModel.isJudgement()) {
                    judgementRightAnswerIndex = i;
                } else {
                    rightAnswer.append(" ");
                }
            }
            if (optionModel.isActive) {
                userAnswers.add(optionModel.text);
                if (answerModel.isJudgement()) {
                    judgementStudentAnswerIndex = i;
                }
            }
        }
        if (answerModel.isJudgement()) {
            showAnswerJudgement(ll_answer_container, userAnswers, judgementStudentAnswerIndex, judgementRightAnswerIndex);
        } else {
            showAnswerOption(ll_answer_container, userAnswers, correctAnswers);
        }

        // The standard-answer line shows rightAnswer inside the base_answerer_right string,
        // trailing space included.
        String answerText = context.getString(R.string.base_answerer_right, rightAnswer.toString());
        answerQuery.id(R.id.tv_standard_answer).text(answerText);
        // In TV mode the window requests focus after the result layout is built.
        if (isTvMode()) {
            requestFocus();
        }
    }

    /**
     * Shows one judgement icon for the student's answer. With no answer, the no-answer tip is
     * shown and the container hidden. With any count other than one, nothing is drawn.
     */
    private void showAnswerJudgement(RelativeLayout container, List<String> userAnswers, int selectedIndex, int rightIndex) {
        int userAnswersCount = userAnswers.size();
        answerQuery.id(R.id.tv_no_answer).visibility(userAnswersCount == 0 ? View.VISIBLE : View.GONE);
        container.setVisibility(userAnswersCount == 0 ? View.GONE : View.VISIBLE);
        if (userAnswersCount != 1) {
            return;
        }

        String userAnswer = userAnswers.get(0);
        // isSecond is true when the chosen index differs from the right one, meaning the student
        // was wrong. It selects the checked icon and checked background instead of the plain icon
        // on a solid product-color circle. Example: right index 0 and student index 1 give
        // isSecond true and base_show_answer_wrong_checked.
        boolean isSecond = selectedIndex != rightIndex;
        View optionsView = View.inflate(context, R.layout.uibase_answerer_item_judgement, null);
        TextView tv_option = optionsView.findViewById(R.id.tv_option);
        ImageView iv_option = optionsView.findViewById(R.id.iv_option);
        ImageView iv_check = optionsView.findViewById(R.id.iv_check);
        tv_option.setText(userAnswer);
        iv_check.setVisibility(View.GONE);
        int padding = UtilsKt.getDp(4);
        iv_option.setPadding(padding, padding, padding, padding);
        iv_option.setImageResource(isSecond ?
                (selectedIndex == 0 ? R.drawable.base_show_answer_right_checked : R.drawable.base_show_answer_wrong_checked) :
                (selectedIndex == 0 ? R.drawable.base_answer_judgement_right : R.drawable.base_answer_judgement_wrong));
        Drawable selectedBg = ContextCompat.getDrawable(context, R.drawable.base_bg_check_answerer_option_checked);
        Drawable noSelectedBg = new DrawableBuilder().oval().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build();
        iv_option.setBackground(isSecond ? selectedBg : noSelectedBg);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = UtilsKt.getDp(12);
        lp.rightMargin = UtilsKt.getDp(12);
        lp.topMargin = UtilsKt.getDp(12);
        lp.bottomMargin = UtilsKt.getDp(12);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(optionsView, lp);
    }

    /**
     * Lays the student's answers in rows of four. Answers whose text is not in correctAnswers are
     * selected, which draws a solid base_toolbar_red circle with white text. Correct answers keep
     * the outline and product-color text. Matching is by option text.
     */
    private void showAnswerOption(RelativeLayout container, List<String> userAnswers, List<String> correctAnswers) {
        int userAnswersCount = userAnswers.size();
        answerQuery.id(R.id.tv_no_answer).visibility(userAnswersCount == 0 ? View.VISIBLE : View.GONE);
        container.setVisibility(userAnswersCount == 0 ? View.GONE : View.VISIBLE);
        LinearLayout lineLayout = null;
        container.setGravity(Gravity.CENTER);
        for (int i = 0; i < userAnswersCount; i++) {
            final String userAnswer = userAnswers.get(i);
            View optionsView = View.inflate(context, R.layout.uibase_answerer_item_check_option, null);
            TextView tv_option = optionsView.findViewById(R.id.tv_option);
            tv_option.setBackground(getStateListDrawable(context));
            View iv_check = optionsView.findViewById(R.id.iv_check);
            iv_check.setVisibility(View.GONE);
            tv_option.setText(userAnswer);

            tv_option.setSelected(!correctAnswers.contains(userAnswer));
            tv_option.setTextColor(ContextCompat.getColor(context,
                    correctAnswers.contains(userAnswer) ? R.color.base_theme_live_product : R.color.base_white));

            // A new row starts at every fourth answer. Row 0 is centred, row 1 goes below line_1
            // and row 2 below line_2, each aligned to the start of the row above. Rows with y of 3
            // or more get no id and the centred rule.
            if (i % 4 == 0) {
                lineLayout = new LinearLayout(context);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                lineLayout.setGravity(Gravity.START);
                int y = i / 4;
                if (y == 0) {
                    lineLayout.setId(R.id.bjy_base_question_options_line_1);
                } else if (y == 1) {
                    lineLayout.setId(R.id.bjy_base_question_options_line_2);
                }
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (y == 1) {
                    llp.addRule(RelativeLayout.BELOW, R.id.bjy_base_question_options_line_1);
                    llp.addRule(RelativeLayout.ALIGN_START, R.id.bjy_base_question_options_line_1);
                } else if (y == 2) {
                    llp.addRule(RelativeLayout.BELOW, R.id.bjy_base_question_options_line_2);
                    llp.addRule(RelativeLayout.ALIGN_START, R.id.bjy_base_question_options_line_2);
                } else {
                    llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }

                container.addView(lineLayout, llp);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = commonMargin;
            lp.rightMargin = commonMargin;
            lp.topMargin = commonMargin;
            lp.bottomMargin = commonMargin;

            lineLayout.addView(optionsView, lp);
        }
    }

    /**
     * Acts on ACTION_DOWN only. A select key runs the attached ClickListener on the view and
     * consumes the event, and a back key goes to handleChildBackKey. Any other key returns false,
     * so the view's own focus movement and click handling still apply.
     */
    class KeyEventListener implements View.OnKeyListener {

        private final ClickListener clickListener;

        public KeyEventListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                KeyEventSymbolize symbolize = KEY_EVENT_ACTIONS.get(keyCode);
                if (clickListener != null && symbolize == KeyEventSymbolize.SELECT) {
                    clickListener.onClick(v);
                    return true;
                } else if (symbolize == KeyEventSymbolize.BACK) {
                    return handleChildBackKey();
                }
            }
            return false;
        }
    }

    /**
     * Focus styling for one option. Focused shows white text or tint on a solid product-color
     * circle; unfocused shows product color with a 2dp outline. Each constructor sets only one of
     * the two fields, so only that view is restyled.
     */
    class FocusChangeListener implements View.OnFocusChangeListener {

        private ImageView imageView;
        private TextView textView;

        public FocusChangeListener(TextView textView) {
            this.textView = textView;
        }

        public FocusChangeListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (textView != null) {
                textView.setTextColor(ContextCompat.getColor(context, hasFocus ? R.color.base_white : R.color.base_theme_live_product));
            }
            if (imageView != null) {
                imageView.setColorFilter(ContextCompat.getColor(context, hasFocus ? R.color.base_white : R.color.base_theme_live_product));
            }
            View view = textView != null ? textView : imageView;
            if (view != null) {
                view.setBackground(hasFocus ?
                        new DrawableBuilder().oval()
                                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build() :
                        new DrawableBuilder().oval().strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                                .strokeWidth(UtilsKt.getDp(2)).build());
            }
        }
    }

    /**
     * Handles clicks in one of two modes, chosen by the constructor. The option constructor sets
     * imageView and textView, and the judgement constructor sets linearLayout and index. Callers
     * assign options right after construction; onClick relies on it in both modes.
     */
    class ClickListener implements View.OnClickListener {

        private LinearLayout linearLayout;
        private int index;

        private ImageView imageView;
        private TextView textView;
        private LPAnswerSheetOptionModel optionModel;
        private List<LPAnswerSheetOptionModel> options;

        public ClickListener(LPAnswerSheetOptionModel optionModel, ImageView iv_check, TextView tv_option) {
            this.optionModel = optionModel;
            this.imageView = iv_check;
            this.textView = tv_option;
        }

        public ClickListener(LinearLayout lineLayout, int i) {
            this.linearLayout = lineLayout;
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            // Single choice: the previous choice's check mark is hidden, its model is cleared
            // through the image tag, and its label is restyled. This option then becomes the
            // tracked choice and is set active, so tapping it again keeps it selected. Multiple
            // choice simply toggles isActive.
            if (imageView != null) {
                if (checkSingleOption(options)) {
                    if (singleCheckedImageView != null) {
                        singleCheckedImageView.setVisibility(View.INVISIBLE);
                        Object tagObject = singleCheckedImageView.getTag();
                        if (tagObject instanceof LPAnswerSheetOptionModel) {
                            ((LPAnswerSheetOptionModel) tagObject).isActive = false;
                        }
                    }
                    if (singleCheckedTextView != null) {
                        singleCheckedTextView.setTextColor(ContextCompat.getColor(context, R.color.base_theme_live_product));
                        singleCheckedTextView.setBackground(new DrawableBuilder()
                                .oval().strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                                .strokeWidth(UtilsKt.getDp(2)).build());
                    }
                    singleCheckedImageView = imageView;
                    singleCheckedTextView = textView;
                    singleCheckedImageView.setTag(optionModel);
                    optionModel.isActive = true;
                } else {
                    optionModel.isActive = !optionModel.isActive;
                }
                // Redraws this option from its new isActive: check mark, white or product-color
                // text, and a solid or outlined circle.
                imageView.setVisibility(optionModel.isActive ? View.VISIBLE : View.INVISIBLE);
                textView.setTextColor(ContextCompat.getColor(context,
                        optionModel.isActive ? R.color.base_white : R.color.base_theme_live_product));
                textView.setBackground(optionModel.isActive ?
                        new DrawableBuilder().oval()
                                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).build() :
                        new DrawableBuilder().oval().strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                                .strokeWidth(UtilsKt.getDp(2)).build());
            }

            // Judgement: index is 0 or 1, and 1 - index is the other button. Only a click on the
            // inactive button acts: it makes this model active and the other inactive, then swaps
            // the two row children's check marks, tints and backgrounds. Example: clicking index 1
            // while 0 is active sets options[1] true and options[0] false.
            if (linearLayout != null) {
                int activeIndex = index;
                int unActiveIndex = 1 - index;
                if (!options.get(index).isActive) {
                    options.get(index).isActive = true;
                    options.get(unActiveIndex).isActive = false;
                    View childView = linearLayout.getChildAt(activeIndex);
                    View view = childView.findViewById(R.id.iv_check);
                    view.setVisibility(View.VISIBLE);
                    View unActiveChildView = linearLayout.getChildAt(unActiveIndex);
                    View unView = unActiveChildView.findViewById(R.id.iv_check);
                    unView.setVisibility(View.INVISIBLE);

                    ImageView activeImageView = (ImageView) linearLayout.getChildAt(activeIndex).findViewById(R.id.iv_option);
                    ImageView unActiveImageView = (ImageView) linearLayout.getChildAt(unActiveIndex).findViewById(R.id.iv_option);

                    activeImageView.setColorFilter(ContextCompat.getColor(context, R.color.base_white));
                    unActiveImageView.setColorFilter(ContextCompat.getColor(context, R.color.base_theme_live_product));

                    activeImageView.setBackground(new DrawableBuilder()
                            .oval()
                            .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                            .build());
                    unActiveImageView.setBackground(new DrawableBuilder()
                            .oval().strokeWidth(UtilsKt.getDp(2))
                            .strokeColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                            .build());
                }
            }
            // Every click emits the full list, even when nothing changed, so the submit filter in
            // initView re-evaluates the enabled state.
            if (emitter != null) {
                emitter.onNext(options);
            }
        }
    }
}
