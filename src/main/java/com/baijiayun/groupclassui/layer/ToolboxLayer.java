/*
 * The toolbox's windows over the shared board. It opens and closes them on the router events the
 * activity and the toolbox publish (roll call, the teacher's answerer, the turntable, a new random
 * selection) and on the room's toolbox streams (an answer, a random selection or a quiz started by
 * another user). Each window sits centred over the board until it is closed.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.window.toolbox.quiz.QuizWindow;
import com.baijiayun.groupclassui.window.toolbox.randomselect.RandomSelectWindow;
import com.baijiayun.groupclassui.window.toolbox.turntable.TurntableWindow;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.liveuibase.base.BaseWindow;
import com.baijiayun.liveuibase.toolbox.answerer.AdminAnswererWindow;
import com.baijiayun.liveuibase.toolbox.answerer.AnswererWindow;
import com.baijiayun.liveuibase.toolbox.rollcall.AdminRollCallWindow;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class ToolboxLayer extends FrameLayout {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private AdminRollCallWindow rollCallWindow;
    private BaseWindow answererWindow;
    private RandomSelectWindow randomSelectWindow;
    private TurntableWindow turntableWindow;

    @SuppressWarnings("unchecked")
    public ToolboxLayer(Context context) {
        super(context);
        RouterListener routerListener = (RouterListener) context;
        IRouter router = routerListener.getRouter();
        disposables.add(router.getSubjectByKey(EventKey.OpenAdminRollCallWindow).subscribe(value -> {
            Pair<Integer, LPRoomRollCallResultModel> pair = (Pair<Integer, LPRoomRollCallResultModel>) value;
            if (rollCallWindow == null) {
                rollCallWindow = show(new AdminRollCallWindow(context), 400, 300);
                rollCallWindow.setRouterListener(routerListener);
                rollCallWindow.init();
            }
            rollCallWindow.setRollCallResultModel(pair.second);
            rollCallWindow.showRollCallState(BaseUtilsKt.getRollCallStatus(), pair.first);
        }));
        disposables.add(router.getSubjectByKey(EventKey.RollCallCountDown).subscribe(value -> {
            Pair<Integer, Boolean> pair = (Pair<Integer, Boolean>) value;
            if (rollCallWindow != null) rollCallWindow.setRollCallCountDown(pair.first, pair.second);
        }));
        // The window's own destroy reports its dismissal again, so it is let go first.
        disposables.add(router.getSubjectByKey(EventKey.CloseRollCallWindow).subscribe(value -> {
            BaseWindow window = rollCallWindow;
            rollCallWindow = null;
            close(window);
        }));
        disposables.add(router.getSubjectByKey(EventKey.TeacherAnswererWindow).ofType(Boolean.class).subscribe(open -> {
            closeAnswerer();
            if (open) answererWindow = show(new AdminAnswererWindow(context), 560, 400);
        }));
        disposables.add(router.getSubjectByKey(EventKey.StudentAnswererWindow).ofType(Boolean.class).filter(open -> !open)
                .subscribe(open -> closeAnswerer()));
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfAnswerStart().observeOn(AndroidSchedulers.mainThread())
                .filter(model -> !router.getLiveRoom().isTeacherOrAssistant()).subscribe(model -> {
                    closeAnswerer();
                    answererWindow = show(new AnswererWindow(context, model), 400, 300);
                }));
        // A selection, made here through the window's button or by another admin, scrolls the names.
        disposables.add(router.getSubjectByKey(EventKey.OpenRandomSelectWindow).ofType(LPRandomSelectValueModel.class)
                .subscribe(model -> router.getLiveRoom().getToolBoxVM().requestRandomSelect()));
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfRandomSelect().observeOn(AndroidSchedulers.mainThread()).subscribe(model -> {
            if (randomSelectWindow == null || randomSelectWindow.isDestroy()) randomSelectWindow = show(new RandomSelectWindow(context), 300, 240);
            randomSelectWindow.initValues(model);
            randomSelectWindow.startMission();
        }));
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfQuizStart().observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> show(new QuizWindow(context, true, model), 600, 400)));
        disposables.add(router.getSubjectByKey(EventKey.Turntable).ofType(Boolean.class).subscribe(open -> {
            close(turntableWindow);
            turntableWindow = null;
            if (!open) return;
            TurntableWindow window = turntableWindow = show(new TurntableWindow(context), 360, 360);
            window.setClickable(true);
            window.setCloseEnable(true);
            window.setOnClickListener(v -> window.teacherTurn());
            window.setCloseListener(() -> {
                router.getSubjectByKey(EventKey.Turntable).onNext(false);
                return kotlin.Unit.INSTANCE;
            });
        }));
    }

    private <T extends BaseWindow> T show(T window, int widthDp, int heightDp) {
        addView(window.getView(), new LayoutParams(UtilsKt.getDp(widthDp), UtilsKt.getDp(heightDp), Gravity.CENTER));
        bringToFront();
        return window;
    }

    private void closeAnswerer() {
        BaseWindow window = answererWindow;
        answererWindow = null;
        close(window);
    }

    private void close(BaseWindow window) {
        if (window == null) return;
        removeView(window.getView());
        if (!window.isDestroy()) window.onDestroy();
    }

    public void release() {
        disposables.dispose();
    }
}
