/*
 * The Q&A list of a playback: the presenter holds the questions (with their replies), loaded once
 * subscribed, and a null item at a position stands for a row still loading.
 */
package com.baijiayun.videoplayer.ui.playback.toolbox.questionanswer;

import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.livebase.base.BaseView;
import com.baijiayun.playback.bean.models.LPQuestionPullResItem;

public interface QuestionAnswerContract {

    interface View extends BaseView<Presenter> {
        void notifyDataChange();

        void showEmpty(boolean show);
    }

    interface Presenter extends BasePresenter {
        int getCount();

        LPQuestionPullResItem getQuestion(int position);
    }
}
