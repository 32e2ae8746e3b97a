package com.baijiayun.liveuibase.toolbox.answerer;

import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAnswerSheetOptionModel;
import com.baijiayun.liveuibase.base.RouterListener;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The student's side of the answerer: counts the question's time down, sends the chosen options,
 * and follows the teacher's new question, end and revoke. When time is up the sheet locks; without
 * the right answer to show it closes CLOSE_SECONDS later, with it the sheet waits for the end to
 * show the result.
 */
public class AnswererPresenter implements AnswererContract.Presenter {
    private static final long CLOSE_SECONDS = 3;

    private final AnswererContract.View view;
    private final RouterListener routerListener;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Disposable timer;
    private LPAnswerModel answerModel;

    public AnswererPresenter(AnswererContract.View view, RouterListener routerListener) {
        this.view = view;
        this.routerListener = routerListener;
        LiveRoom liveRoom = getLiveRoom();
        if (liveRoom == null) return;
        disposables.add(liveRoom.getToolBoxVM().getObservableOfAnswerStart()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (answerModel != null && model.id != null && model.id.equals(answerModel.id)) return;
                    answerModel = model;
                    view.onReset(model);
                    startCountDown();
                }));
        disposables.add(liveRoom.getToolBoxVM().getObservableOfAnswerEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (answerModel == null || model.id == null || !model.id.equals(answerModel.id)) return;
                    RxUtils.dispose(timer);
                    if (model.isRevoke) {
                        view.endAnswer();
                    } else if (model.isShowAnswer) {
                        // The student's choices stay; the right answers come with the end.
                        for (int i = 0; i < answerModel.options.size() && i < model.options.size(); i++) {
                            LPAnswerSheetOptionModel option = answerModel.options.get(i);
                            option.isRight = model.options.get(i).isRight;
                            option.isCorrect = model.options.get(i).isCorrect;
                        }
                        view.onShowAnswer(answerModel);
                    } else {
                        lock();
                    }
                }));
    }

    private LiveRoom getLiveRoom() {
        return routerListener == null ? null : routerListener.getLiveRoom();
    }

    @Override
    public void setAnswererDatas(LPAnswerModel answerModel) {
        this.answerModel = answerModel;
        view.initView(answerModel);
        startCountDown();
    }

    /** Seconds left of the question, from its start. */
    private long remaining() {
        long passed = answerModel.timeStart == 0 ? 0 : (System.currentTimeMillis() - answerModel.timeStart) / 1000;
        return Math.max(answerModel.duration - passed, 0);
    }

    private void startCountDown() {
        RxUtils.dispose(timer);
        view.timeDown(remaining());
        timer = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    long left = remaining();
                    view.timeDown(left);
                    if (left <= 0) lock();
                });
    }

    /** Time is up: the sheet locks, and closes after a countdown unless the answer will be shown. */
    private void lock() {
        RxUtils.dispose(timer);
        view.doOnClose();
        if (answerModel.isShowAnswer) return;
        view.timeDownClose(CLOSE_SECONDS);
        timer = Observable.intervalRange(1, CLOSE_SECONDS, 1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    view.timeDownClose(CLOSE_SECONDS - tick);
                    if (tick == CLOSE_SECONDS) closeWindow();
                });
    }

    @Override
    public boolean submitAnswers() {
        LiveRoom liveRoom = getLiveRoom();
        return liveRoom != null && answerModel != null && liveRoom.getToolBoxVM().submitAnswers(answerModel.options);
    }

    /** The sheet is editable again; the next submit replaces the answer sent. */
    @Override
    public void reset() {
    }

    @Override
    public void closeWindow() {
        RxUtils.dispose(timer);
        if (routerListener != null) routerListener.onDismissAnswerer();
    }

    @Override
    public void destroy() {
        RxUtils.dispose(timer);
        disposables.clear();
    }
}
