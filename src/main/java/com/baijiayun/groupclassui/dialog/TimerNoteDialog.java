/*
 * A NoteDialog that, when it has a timer, counts down from its timer count (5 s unless set) once
 * shown: each second the listener learns how many seconds passed, and at the end the time is out.
 */
package com.baijiayun.groupclassui.dialog;

import android.os.Bundle;

import com.baijiayun.livebase.widgets.dialog.NoteDialog;
import com.baijiayun.livecore.listener.OnCountDownListener;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class TimerNoteDialog extends NoteDialog {
    private boolean hasTimer;
    private long timerCount = 5;
    private OnCountDownListener countDownListener;
    private Disposable timer;

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        super.init(savedInstanceState, arguments);
        if (!hasTimer) return;
        int count = (int) timerCount;
        timer = Observable.interval(1, TimeUnit.SECONDS).take(count)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(second -> {
                    if (countDownListener == null) return;
                    if (second + 1 < count) countDownListener.onTimeCountDown(second.intValue() + 1, count);
                    else countDownListener.onTimeOut();
                });
    }

    public void setHasTimer(boolean hasTimer) {
        this.hasTimer = hasTimer;
    }

    public void setTimerCount(long timerCount) {
        this.timerCount = timerCount;
    }

    public void setCountDownListener(OnCountDownListener listener) {
        countDownListener = listener;
    }

    @Override
    public void onDestroyView() {
        if (timer != null) timer.dispose();
        super.onDestroyView();
    }
}
