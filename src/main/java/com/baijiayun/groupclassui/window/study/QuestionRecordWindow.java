/*
 * Shows a student's past questions with their answers as a stack of read-only upload cards. At
 * construction it rounds the window corners, wires the close button to the study-question event
 * channel and puts an empty placeholder in the container. It then subscribes to the study room's
 * question-and-answer list and rebuilds the container each time a non-empty list arrives. A tutor
 * answer of type 1 restarts both subscriptions, and onDestroy disposes them.
 */
package com.baijiayun.groupclassui.window.study;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.groupclassui.window.multiupload.MultiUploadWindow;
import com.baijiayun.livecore.models.LPStudyRoomQuestionModel;
import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class QuestionRecordWindow extends InteractiveBaseWindow {

    private Disposable disposableOfQuestionList;
    private Disposable disposableOfTutorAnswer;

    public QuestionRecordWindow(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        DisplayUtils.setRoundCorner(view, context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius));
        $.id(R.id.iv_close).clicked(v -> {
            VdsAgent.lambdaOnClick(v);
            iRouter.getSubjectByKey(EventKey.DisplayStudyQuestion).onNext(DisplayStudyQuestion.Question_Record_Close);
        });
        // The placeholder fills the container and stays until the first non-empty list, because
        // empty lists are filtered out before addQuestionRecordViews could clear it.
        View emptyView = View.inflate(context,R.layout.bjysc_layout_question_record_empty,null);
        ((LinearLayout) $.id(R.id.ll_container).view()).addView(emptyView, android.widget.LinearLayout.LayoutParams.MATCH_PARENT,android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        initQuestionRecordViews();
    }

    private void initQuestionRecordViews() {
        LinearLayout linearLayout = ((LinearLayout) $.id(R.id.ll_container).view());

        // Existing subscriptions are disposed before new ones are made, so re-entry from the
        // tutor-answer handler replaces both streams rather than stacking a second pair.
        RxUtils.dispose(disposableOfQuestionList);
        disposableOfQuestionList = iRouter.getLiveRoom().getStudyRoomVM().getObservableOfQuestionAndAnswerList()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(lpStudyRoomQuestionModels -> !lpStudyRoomQuestionModels.isEmpty())
                .subscribe(lpStudyRoomQuestionModels -> {
                    addQuestionRecordViews(linearLayout, lpStudyRoomQuestionModels);
                }, Throwable::printStackTrace);

        RxUtils.dispose(disposableOfTutorAnswer);
        disposableOfTutorAnswer = iRouter.getLiveRoom().getStudyRoomVM().getObservableOfTutorAnswer()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(lpStudyRoomTutorAnswerModel -> {
                    if (lpStudyRoomTutorAnswerModel.answerType == 1) {
                        // Only answerType 1 causes a reload; other types are ignored.
                        initQuestionRecordViews();
                    }
        });
    }

    private void addQuestionRecordViews(LinearLayout linearLayout, List<LPStudyRoomQuestionModel> lpStudyRoomQuestionModels) {
        // The whole container is rebuilt on every emission, which also removes the placeholder.
        // Every card is added with the same params: 10dp side margins and 8dp top and bottom.
        linearLayout.removeAllViews();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = UtilsKt.getDp(10);
        layoutParams.topMargin = layoutParams.bottomMargin = UtilsKt.getDp(8);
        for (int i = 0; i < lpStudyRoomQuestionModels.size(); i++) {
            LinearLayout splitLinearLayout = new LinearLayout(context);
            splitLinearLayout.setOrientation(LinearLayout.VERTICAL);

            LPStudyRoomQuestionModel model = lpStudyRoomQuestionModels.get(i);

            // Each record becomes a vertical pair. The question card is titled with its creation
            // time and the answer card with the assistant name, and both are marked uploaded so
            // they display remote content instead of editing it.
            MultiUploadWindow questionMUW = new MultiUploadWindow(context);
            questionMUW.setUploaded(true);
            questionMUW.setTitle(context.getString(R.string.bjysc_study_room_question_time, model.getCreateTime()));
            questionMUW.setContent(model.getQuestionContent());
            questionMUW.setRemoteImgPaths(model.getQuestionPic());
            questionMUW.showTitle(true);

            MultiUploadWindow answerMUW = new MultiUploadWindow(context);
            answerMUW.setUploaded(true);
            answerMUW.setTitle(context.getString(R.string.bjysc_study_room_question_answer, model.getAnswerAssistantName()));
            answerMUW.setContent(model.getAnswerContent());
            answerMUW.setRemoteImgPaths(model.getAnswerPic());
            answerMUW.showTitle(true);

            // Only the first record's answer card gets the title icon.
            if (i == 0) {
                answerMUW.showTitleIcon(true);
            }
            splitLinearLayout.addView(questionMUW.getView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            splitLinearLayout.addView(answerMUW.getView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            DisplayUtils.setRoundCorner(splitLinearLayout, context.getResources().getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius));
            linearLayout.addView(splitLinearLayout, layoutParams);
        }
    }


    @Override
    protected View onCreateView(Context context) {
        return View.inflate(context, R.layout.bjysc_window_question_record, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both streams are released so neither can rebuild the container after destroy.
        RxUtils.dispose(disposableOfQuestionList);
        RxUtils.dispose(disposableOfTutorAnswer);
    }
}
