/*
 * The answer sheet of a playback: the presenter holds the question (description, options), the
 * options checked so far and the countdown, which it shows through timeDown; submitAnswers
 * sends the checked options and tells whether there were any.
 */
package com.baijiayun.videoplayer.ui.playback.toolbox.answersheet;

import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.livebase.base.BaseView;
import com.baijiayun.playback.bean.models.LPAnswerSheetOptionModel;

import java.util.List;

public interface QuestionToolContract {

    interface View extends BaseView<Presenter> {
        void timeDown(String time);
    }

    interface Presenter extends BasePresenter {
        String getDesc();

        List<LPAnswerSheetOptionModel> getOptions();

        void addCheckedOption(int index);

        void deleteCheckedOption(int index);

        boolean submitAnswers();

        /**
         * Closes the sheet; submitted tells whether it closes after a submit.
         */
        void removeQuestionTool(boolean submitted);
    }
}
