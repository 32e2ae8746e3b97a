/*
 * Takes the student's single quick question through edit, publish, wait and reply stages. The
 * window embeds one MultiUploadWindow for text and images and asks the study room for the pending
 * question; the answer sets questionState, and changeState maps that state onto buttons and tips.
 * Click handlers and the tutor-answer subscription are attached once, after the first answer
 * arrives. Publishing submits the question and shows a spinner, then re-reads the pending question
 * so the server result decides the next state. Recalling returns to editing, and a tutor answer
 * moves a published question to replied.
 */
package com.baijiayun.groupclassui.window.study;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.groupclassui.window.multiupload.IMultiUploadListener;
import com.baijiayun.groupclassui.window.multiupload.MultiUploadWindow;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class QuickQuestionWindow extends InteractiveBaseWindow {

    private final IMultiUploadListener multiUploadWindow;
    private Disposable disposableOfSubmitQuestion;
    private Disposable disposableOfQuestion;
    private Disposable disposableOfTutorAnswer;
    /**
     * Guards initView so the handlers and the tutor subscription are registered only on the first
     * question result, not on every refresh.
     */
    private boolean hasInit = false;
    /**
     * Edit moves to Publishing on submit, then to Published or Edit after the refresh. Published
     * moves to Edit on recall, or to Replyed on a type 1 tutor answer while the window is showing.
     */
    private QuickQuestionState questionState = QuickQuestionState.Edit;
    private ObjectAnimator objectAnimator;
    private Disposable disposableOfRecallQuestion;
    /**
     * Set from outside and starts true. Decides whether a tutor answer updates the state in place
     * or triggers a fresh read.
     */
    private boolean isShowing = true;

    public QuickQuestionWindow(Context context) {
        super(context);
        multiUploadWindow = new MultiUploadWindow(context);
        DisplayUtils.setRoundCorner(view, context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius));
        ((LinearLayout) $.id(R.id.ll_container).view()).addView(multiUploadWindow.getView(),android.widget.LinearLayout.LayoutParams.MATCH_PARENT,android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        refreshQuestionState();
    }

    public QuickQuestionState getQuestionState() {
        return questionState;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    public void refreshQuestionState() {
        // Each call stores a new subscription in this field. Every result hides the loading layer
        // before choosing a state.
        disposableOfQuestion = iRouter.getLiveRoom().getStudyRoomVM().getObservableOfQuestionNotAnswer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpStudyRoomQuestionModel -> {
                    $.id(R.id.layout_loading).gone();
                    // An id of "-1" is treated as no pending question, so the editor is cleared
                    // and made writable. Any other id shows that question read-only with its text
                    // and images.
                    if (!"-1".equals(lpStudyRoomQuestionModel.getId())) {
                        questionState = QuickQuestionState.Published;
                        changeState();

                        multiUploadWindow.setUploaded(true, true);
                        multiUploadWindow.setContent(lpStudyRoomQuestionModel.getQuestionContent());
                        multiUploadWindow.setRemoteImgPaths(lpStudyRoomQuestionModel.getQuestionPic());
                    } else {
                        questionState = QuickQuestionState.Edit;
                        changeState();
                        multiUploadWindow.setUploaded(false);
                        multiUploadWindow.setContent("");
                        multiUploadWindow.setRemoteImgPaths(lpStudyRoomQuestionModel.getQuestionPic());
                        multiUploadWindow.refresh();
                    }
                    // Runs once per window after the first result, so the buttons only become
                    // active once the state is known.
                    if (!hasInit) {
                        hasInit = true;
                        initView();
                    }
                });
    }

    private void changeState() {
        // Publishing has no case, so the controls keep the Edit layout while the submit is
        // pending.
        switch (questionState) {
            case Edit:
                $.id(R.id.tv_img_desc).visible();
                $.id(R.id.tv_cancel).visible().text(getString(R.string.bjysc_cancel)).enable(true);
                $.id(R.id.tv_publish).visible().text(getString(R.string.base_answer_publish));
                $.id(R.id.tv_question_replay_tip).gone();
                $.id(R.id.tv_question_record).gone();
                $.id(R.id.tv_question_wait_reply).gone();
                break;
            case Published:
                $.id(R.id.tv_img_desc).gone();
                $.id(R.id.tv_cancel).gone();
                $.id(R.id.tv_publish).visible().text(getString(R.string.bjysc_revoke));
                $.id(R.id.tv_question_replay_tip).gone();
                $.id(R.id.tv_question_wait_reply).text(getString(R.string.bjysc_study_room_question_published_please_wait)).visible();
                $.id(R.id.tv_question_record).gone();
                break;
            case Replyed:
                $.id(R.id.tv_img_desc).gone();
                // In Replyed the cancel slot shows the revoke text but is disabled, publish is
                // hidden, and the record link appears.
                $.id(R.id.tv_cancel).visible().text(getString(R.string.bjysc_revoke)).enable(false);
                $.id(R.id.tv_publish).gone();
                $.id(R.id.tv_question_wait_reply).gone();
                $.id(R.id.tv_question_replay_tip).text(getString(R.string.bjysc_study_room_question_replyed_please_check)).visible();
                $.id(R.id.tv_question_record).visible();
                break;
        }
    }

    private void initView() {
        $.id(R.id.iv_close).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            iRouter.getSubjectByKey(EventKey.DisplayStudyQuestion).onNext(DisplayStudyQuestion.Quick_Question_Close);
        });
        $.id(R.id.tv_cancel).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            iRouter.getSubjectByKey(EventKey.DisplayStudyQuestion).onNext(DisplayStudyQuestion.Quick_Question_Close);
        });
        $.id(R.id.tv_publish).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            // Only Edit and Published act; a tap in Publishing or Replyed does nothing, which
            // stops a second submit while a request runs.
            if (questionState == QuickQuestionState.Edit) {
                String questionText = multiUploadWindow.getContent();
                // Empty text, or text under 10 characters, is rejected with a toast naming the
                // same limit. For example, a 9-character question stays in Edit.
                if (TextUtils.isEmpty(questionText) || questionText.length() < 10) {
                    showToastMessage(context.getString(R.string.bjysc_enter_limit_more, 10));
                    return;
                }
                // The window is asked to close before the request goes out, and the result is
                // reported through the ReminderMessage channel instead.
                iRouter.getSubjectByKey(EventKey.DisplayStudyQuestion).onNext(DisplayStudyQuestion.Quick_Question_Close);
                RxUtils.dispose(disposableOfSubmitQuestion);
                $.id(R.id.layout_loading).visible();

                // The loading icon spins one full turn every 2000 ms at linear speed, repeating
                // until the result cancels it.
                objectAnimator = ObjectAnimator.ofFloat($.id(R.id.iv_loading).view(), "rotation", 360F);
                objectAnimator.setRepeatCount(-1);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.setDuration(2000);
                objectAnimator.start();

                this.questionState = QuickQuestionState.Publishing;
                disposableOfSubmitQuestion = iRouter.getLiveRoom().getStudyRoomVM()
                        .getObservableOfSubmitQuestion(multiUploadWindow.getRemoteImgPaths(), questionText, multiUploadWindow.getLocalImgPaths())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> {
                            String text = aBoolean ?
                                    getString(R.string.bjysc_study_room_quick_question_publish_success) :
                                    getString(R.string.bjysc_study_room_quick_question_publish_fail);

                            iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(text);
                            $.id(R.id.layout_loading).gone();
                            objectAnimator.cancel();
                            // Success and failure both re-read the pending question, so the server
                            // decides between Published and Edit.
                            refreshQuestionState();
                        });
            } else if (questionState == QuickQuestionState.Published) {
                // When a successful recall result arrives, the editor becomes writable again and the state
                // returns to Edit.
                disposableOfRecallQuestion = iRouter.getLiveRoom().getStudyRoomVM()
                        .getObservableOfRecallQuestion()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aBoolean -> {
                            if (!aBoolean) {
                                return;
                            }
                            questionState = QuickQuestionState.Edit;
                            changeState();
                            multiUploadWindow.setUploaded(false);
                            multiUploadWindow.refresh();
                        });
            }
        });
        $.id(R.id.tv_question_record).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            iRouter.getSubjectByKey(EventKey.DisplayStudyQuestion).onNext(DisplayStudyQuestion.Quick_Question_Close);
            // Closes this window and then opens the record window on the same channel, in that
            // order.
            iRouter.getSubjectByKey(EventKey.DisplayStudyQuestion).onNext(DisplayStudyQuestion.Question_Record_Open);
        });

        disposableOfTutorAnswer = iRouter.getLiveRoom().getStudyRoomVM().getObservableOfTutorAnswer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lpStudyRoomTutorAnswerModel -> {
                    // While showing, only a Published question moves to Replyed. While hidden, the
                    // state is re-read so it is current on the next show.
                    if (lpStudyRoomTutorAnswerModel.answerType == 1) {
                        if (isShowing) {
                            if (questionState == QuickQuestionState.Published) {
                                questionState = QuickQuestionState.Replyed;
                                changeState();
                            }
                        } else {
                            refreshQuestionState();
                        }
                    }
                });
    }


    @Override
    protected View onCreateView(Context context) {
        return View.inflate(context, R.layout.bjysc_window_quick_question, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All four streams are disposed, and the spinner is stopped if it was ever created.
        RxUtils.dispose(disposableOfSubmitQuestion);
        RxUtils.dispose(disposableOfQuestion);
        RxUtils.dispose(disposableOfTutorAnswer);
        RxUtils.dispose(disposableOfRecallQuestion);
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
    }
}
