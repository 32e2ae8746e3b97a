package com.baijiayun.liveuibase.toolbox.answerer;

import com.baijiayun.livecore.models.LPAnswerModel;

import java.util.Map;

/**
 * The student's answer sheet: the window (View) shows the question and the presenter talks to the
 * room.
 */
public interface AnswererContract {

    interface View {
        /** Key codes to their meaning on the sheet in TV mode. */
        Map<Integer, KeyEventSymbolize> KEY_EVENT_ACTIONS = KeyEventSymbolize.actions();

        void initView(LPAnswerModel answerModel);

        /** Seconds left to answer. */
        void timeDown(long time);

        /** Seconds until the locked sheet closes. */
        void timeDownClose(long time);

        /** Time is up: the sheet locks. */
        void doOnClose();

        /** The teacher revoked the question. */
        void endAnswer();

        /** A new question replaces the one shown. */
        void onReset(LPAnswerModel answerModel);

        /** The question ended and the right answer is shown beside the student's. */
        void onShowAnswer(LPAnswerModel answerModel);
    }

    interface Presenter {
        void setAnswererDatas(LPAnswerModel answerModel);

        /** Sends the chosen options; false when nothing is chosen or the room refuses. */
        boolean submitAnswers();

        /** The student changes a submitted answer. */
        void reset();

        void closeWindow();

        void destroy();
    }
}
