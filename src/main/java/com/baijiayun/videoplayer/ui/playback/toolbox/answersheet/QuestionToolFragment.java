/*
 * Shows a single answer-sheet question with tappable round option buttons, a description, a
 * countdown and a submit button, and passes every choice to the presenter. setPresenter must run
 * before init, since init reads the description and options from the presenter straight away. Each
 * option's tag holds its state: true means unchecked and false means checked. Clicks toggle that
 * tag and call presenter.addCheckedOption or presenter.deleteCheckedOption. When at most one
 * option is marked correct, the buttons act like radio buttons.
 */
package com.baijiayun.videoplayer.ui.playback.toolbox.answersheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.query.QueryPlus;
import com.baijiayun.livebase.base.BaseFragment;
import com.baijiayun.playback.bean.models.LPAnswerSheetOptionModel;
import com.baijiayun.videoplayer.ui.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionToolFragment extends BaseFragment implements QuestionToolContract.View {
    private LinearLayout newLayout;
    private QuestionToolContract.Presenter presenter;
    List<TextView> buttonOptionList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.bjy_pb_dialog_question_tool;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        $ = QueryPlus.with(view);
        // Closing passes false, while a successful submit passes true to the same removal call.
        $.id(R.id.dialog_close).clicked(v -> presenter.removeQuestionTool(false));

        // The description view is hidden when the presenter's description is null or empty.
        $.id(R.id.dialog_question_tool_desc).visibility(TextUtils.isEmpty(presenter.getDesc()) ? View.GONE : View.VISIBLE);
        $.id(R.id.dialog_question_tool_desc).text(presenter.getDesc());

        $.id(R.id.dialog_btn_submit).clicked(v -> {
            // The presenter decides whether anything is selected; on false the sheet stays open
            // and the user is asked to pick an option.
            if (presenter.submitAnswers()) {
                Toast.makeText(getContext(), "提交成功！", Toast.LENGTH_SHORT).show();
                presenter.removeQuestionTool(true);
            } else
                Toast.makeText(getContext(), "请选择选项", Toast.LENGTH_SHORT).show();
        });

        LinearLayout optionLayout = (LinearLayout) $.id(R.id.dialog_question_tool_options).view();
        // With no options the container is left empty, and buttonOptionList stays empty.
        if (presenter == null || presenter.getOptions() == null || presenter.getOptions().isEmpty())
            return;
        int position = 0;
        for (LPAnswerSheetOptionModel optionModel : presenter.getOptions()) {
            // The loop position is copied into a final local so the click lambda can use it; it
            // matches the option's index in presenter.getOptions() and in buttonOptionList.
            final int index = position;

            final TextView optionView = new TextView(getContext());
            optionView.setText(optionModel.text);
            optionView.setTextColor(getResources().getColor(R.color.live_blue));
            optionView.setBackgroundResource(R.drawable.live_question_tool_roundoption_unchecked);
            optionView.setGravity(Gravity.CENTER);
            // A tag of true means the option starts unchecked.
            optionView.setTag(true);
            optionView.setOnClickListener(v -> {
                if ((boolean) optionView.getTag()) {
                    optionView.setBackgroundResource(R.drawable.live_question_tool_roundoption_checked);
                    optionView.setTextColor(getResources().getColor(R.color.live_white));
                    optionView.setTag(false);
                    presenter.addCheckedOption(index);
                } else {
                    uncheckOption(optionView);
                    presenter.deleteCheckedOption(index);
                }

                // In single-answer mode every other button is reset and removed from the
                // presenter's selection. For example, tapping index 1 of four options clears
                // indices 0, 2 and 3.
                if (checkSingleOption(presenter.getOptions())) {
                    for (int i = 0; i < buttonOptionList.size(); i++) {
                        if (i == index)
                            continue;
                        uncheckOption(buttonOptionList.get(i));
                        presenter.deleteCheckedOption(i);
                    }
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UtilsKt.getDp(35), UtilsKt.getDp(35));
            // Options are laid out four per row, with new rows starting at positions 0, 4 and 8.
            // Six options therefore give a row of 4 and a row of 2.
            if (position % 4 == 0) {
                newLayout = new LinearLayout(getContext());
                newLayout.setOrientation(LinearLayout.HORIZONTAL);
                newLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams params_h = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params_h.setMargins(UtilsKt.getDp(8), UtilsKt.getDp(8), UtilsKt.getDp(8), UtilsKt.getDp(8));
                optionLayout.setOrientation(LinearLayout.VERTICAL);
                optionLayout.addView(newLayout, params_h);
            }

            // params is created fresh for each option, so the margins do not leak between buttons.
            params.setMargins(UtilsKt.getDp(8), 0, UtilsKt.getDp(8), 0);
            // newLayout is always set here, because position 0 creates the first row before any
            // button is added.
            if (newLayout != null) {
                params.gravity = Gravity.CENTER_HORIZONTAL;
                newLayout.addView(optionView, params);
            }
            // Buttons are added in option order, so the single-answer loop can treat list index i
            // as option index i.
            buttonOptionList.add(optionView);
            position++;
        }
    }

    /**
     * Restores the unchecked look and sets the tag back to true, so the next tap checks the option
     * again.
     */
    private void uncheckOption(TextView option) {
        option.setTextColor(getResources().getColor(R.color.live_blue));
        option.setBackgroundResource(R.drawable.live_question_tool_roundoption_unchecked);
        option.setTag(true);
    }

    /**
     * Returns true when zero or one option has isCorrect or isRight set, and stops at the second
     * match. An empty list gives true.
     */
    private boolean checkSingleOption(List<LPAnswerSheetOptionModel> list) {
        int correctCount = 0;
        for (LPAnswerSheetOptionModel option : list) {
            if (option.isCorrect || option.isRight)
                correctCount++;
            if (correctCount >= 2)
                return false;
        }
        return true;
    }

    @Override
    public void setPresenter(QuestionToolContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void timeDown(String s) {
        ((TextView) $.id(R.id.dialog_question_tool_countDown).view()).setText(s);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the presenter and the button list releases the references that the click
        // lambdas and the rows hold.
        presenter = null;
        buttonOptionList.clear();
    }
}
