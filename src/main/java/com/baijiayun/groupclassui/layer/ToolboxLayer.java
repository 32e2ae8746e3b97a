/*
 * The toolbox's windows over the shared board. It opens and closes them on the router events the
 * activity and the toolbox publish (roll call, the teacher's answerer, the turntable, a new random
 * selection) and on the room's toolbox streams (an answer, a random selection, a quiz or a
 * turntable spin started by another user). Each window sits centred over the board until it is closed. Small blackboards:
 * the teacher's task window (from the toolbox), a student's window when a task is published to
 * them, and the teacher's view of a student's page (SbbAddWindow, id number_taskId); a close
 * event takes away the window of its id.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.model.SbbCloseWindowEvent;
import com.baijiayun.groupclassui.window.toolbox.quiz.QuizWindow;
import com.baijiayun.groupclassui.window.toolbox.randomselect.RandomSelectWindow;
import com.baijiayun.groupclassui.window.toolbox.smallblackboard.SmallBlackboardStatus;
import com.baijiayun.groupclassui.window.toolbox.smallblackboard.SmallBlackboardWindow;
import com.baijiayun.groupclassui.window.toolbox.turntable.TurntableWindow;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSnippetPublishModel;
import com.baijiayun.livecore.models.LPSnippetPullResModel;
import com.baijiayun.livecore.models.LPSnippetSubmitModel;
import com.baijiayun.liveuibase.base.BaseWindow;
import com.baijiayun.liveuibase.toolbox.answerer.AdminAnswererWindow;
import com.baijiayun.liveuibase.toolbox.answerer.AnswererWindow;
import com.baijiayun.liveuibase.toolbox.rollcall.AdminRollCallWindow;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;
import com.baijiayun.liveuibase.widgets.TurntableView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class ToolboxLayer extends FrameLayout {
    /**
     * Every subscription below is made in the constructor and is disposed together in release.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * At most one of each of these windows is open; a field is null while its window is not.
     */
    private AdminRollCallWindow rollCallWindow;
    private BaseWindow answererWindow;
    private RandomSelectWindow randomSelectWindow;
    private TurntableWindow turntableWindow;
    /**
     * Blackboards are found by their id. Quizzes are only added, and are closed only in release.
     */
    private final List<SmallBlackboardWindow> blackboards = new ArrayList<>();
    private final List<BaseWindow> quizzes = new ArrayList<>();
    private final IRouter router;
    /**
     * The view this layer adds itself to when it shows its first window.
     */
    private final ViewGroup board;

    /**
     * The context must be a RouterListener. Subscriptions start here, so events are handled even
     * before the layer is on board.
     */
    @SuppressWarnings("unchecked")
    /** Goes onto board with its first window, so the board holds only its own views until then. */
    public ToolboxLayer(Context context, ViewGroup board) {
        super(context);
        this.board = board;
        RouterListener routerListener = (RouterListener) context;
        router = routerListener.getRouter();
        disposables.add(router.getSubjectByKey(EventKey.OpenAdminRollCallWindow).subscribe(value -> {
            // The subject carries untyped values, so the pair is cast here.
            Pair<Integer, LPRoomRollCallResultModel> pair = (Pair<Integer, LPRoomRollCallResultModel>) value;
            // The roll-call window is built and initialised once; later events only update its
            // result and state.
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
            // A countdown with no open roll-call window is ignored.
            if (rollCallWindow != null) rollCallWindow.setRollCallCountDown(pair.first, pair.second);
        }));
        // The window's own destroy reports its dismissal again, so it is let go first.
        disposables.add(router.getSubjectByKey(EventKey.CloseRollCallWindow).subscribe(value -> {
            BaseWindow window = rollCallWindow;
            rollCallWindow = null;
            close(window);
        }));
        disposables.add(router.getSubjectByKey(EventKey.TeacherAnswererWindow).ofType(Boolean.class).subscribe(open -> {
            // Any teacher answerer event first closes the open answerer; only true opens a new
            // one.
            closeAnswerer();
            if (open) answererWindow = show(new AdminAnswererWindow(context), 560, 400);
        }));
        // Only a false here closes the answerer; a true on this subject opens nothing in this
        // class.
        disposables.add(router.getSubjectByKey(EventKey.StudentAnswererWindow).ofType(Boolean.class).filter(open -> !open)
                .subscribe(open -> closeAnswerer()));
        // An answer start opens a student window only for users who are neither teacher nor
        // assistant, and it replaces any answerer already open.
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfAnswerStart().observeOn(AndroidSchedulers.mainThread())
                .filter(model -> !router.getLiveRoom().isTeacherOrAssistant()).subscribe(model -> {
                    closeAnswerer();
                    answererWindow = show(new AnswererWindow(context, model), 400, 300);
                }));
        // A selection, made here through the window's button or by another admin, scrolls the names.
        disposables.add(router.getSubjectByKey(EventKey.OpenRandomSelectWindow).ofType(LPRandomSelectValueModel.class)
                .subscribe(model -> router.getLiveRoom().getToolBoxVM().requestRandomSelect()));
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfRandomSelect().observeOn(AndroidSchedulers.mainThread()).subscribe(model -> {
            // A window that was closed or destroyed is replaced; an open one is reused. Each
            // selection re-initialises its values and starts again.
            if (randomSelectWindow == null || randomSelectWindow.isDestroy()) randomSelectWindow = show(new RandomSelectWindow(context), 300, 240);
            randomSelectWindow.initValues(model);
            randomSelectWindow.startMission();
        }));
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfQuizStart().observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> quizzes.add(show(new QuizWindow(context, true, model), 600, 400))));
        disposables.add(router.getSubjectByKey(EventKey.Turntable).ofType(Boolean.class).subscribe(open -> {
            // close ignores null, so the toggle works whether or not a wheel is open.
            close(turntableWindow);
            turntableWindow = null;
            if (open) openTurntable(context, true);
        }));
        // A teacher's spin: the student's wheel opens and spins to the same number.
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfTurntable().observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // A spin with no wheel open opens a student's wheel first.
            if (turntableWindow == null) openTurntable(context, false);
            turntableWindow.studentTurn(result);
        }));
        subscribeBlackboards(context);
    }

    /** The teacher's wheel spins on a tap (not while turning) and sends the number; a student's only follows. */
    private void openTurntable(Context context, boolean teacher) {
        // The field is set before the listeners are attached.
        TurntableWindow window = turntableWindow = show(new TurntableWindow(context), 360, 360);
        TurntableView wheel = window.getView().findViewById(R.id.bjy_group_turntable_view);
        window.setClickable(teacher);
        window.setCloseEnable(true);
        if (teacher) window.setOnClickListener(v -> {
            // Taps are ignored while the wheel turns. The number from teacherTurn is sent as a
            // string.
            if (!wheel.isTurning()) router.getLiveRoom().getToolBoxVM().requestTurntable(String.valueOf(window.teacherTurn()));
        });
        // Closing publishes Turntable false, and the subscription above then closes the window and
        // clears the field. The listener returns kotlin.Unit because it is a Kotlin function type.
        window.setCloseListener(() -> {
            router.getSubjectByKey(EventKey.Turntable).onNext(false);
            return kotlin.Unit.INSTANCE;
        });
    }

    private void subscribeBlackboards(Context context) {
        // Only true opens a new teacher blackboard; false is ignored here.
        disposables.add(router.getSubjectByKey(EventKey.SmallBlackboard).ofType(Boolean.class).filter(open -> open)
                .subscribe(open -> {
                    SmallBlackboardWindow window = new SmallBlackboardWindow(context, ShapePaint.of(router), false, false);
                    window.init();
                    addBlackboard(window);
                }));
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfSnippetPublish().observeOn(AndroidSchedulers.mainThread())
                .filter(model -> model.operate == 1 && !router.getLiveRoom().isTeacherOrAssistant()).subscribe(model -> {
                    if (findBlackboard(model.id) == null) openPage(context, model, model.id, false, SmallBlackboardStatus.STUDENT_WRITING);
                }));
        disposables.add(router.getSubjectByKey(EventKey.SbbAddWindow).ofType(LPSnippetSubmitModel.class).subscribe(model -> {
            // The window id is the sender's number, the id infix, then the task id, so each
            // student's page for a task gets its own window.
            String layer = model.from.number + SmallBlackboardWindow.SBB_ID_INFIX + model.id;
            if (findBlackboard(layer) == null) openPage(context, null, layer, true, SmallBlackboardStatus.PUBLISH_TO_ALL);
        }));
        disposables.add(router.getSubjectByKey(EventKey.SbbCloseWindow).ofType(SbbCloseWindowEvent.class).subscribe(event -> {
            SmallBlackboardWindow window = findBlackboard(event.id);
            if (window == null) return;
            // The window leaves the list before it is closed, so later look-ups no longer find it.
            blackboards.remove(window);
            close(window);
        }));
        disposables.add(router.getSubjectByKey(EventKey.SbbBringToFront).ofType(String.class).subscribe(id -> {
            // Every window with the id is brought forward within this layer.
            for (SmallBlackboardWindow window : blackboards) if (id.equals(window.getId())) window.getView().bringToFront();
        }));
    }

    /** A student's window on a published task, or the teacher's view of a student's page (layer: number_id). */
    private void openPage(Context context, LPSnippetPublishModel task, String layer, boolean publishToAll, SmallBlackboardStatus status) {
        // publishToAll is passed for both flags.
        SmallBlackboardWindow window = new SmallBlackboardWindow(context, ShapePaint.of(router), publishToAll, publishToAll);
        window.setCurrentLayer(layer);
        LPSnippetPullResModel state = new LPSnippetPullResModel();
        state.id = window.getId();
        // The state is active only when a task came with it, and then carries the task's duration
        // and start time.
        state.isActive = task != null;
        if (task != null) {
            state.duration = task.duration;
            state.timeStart = task.timeStart;
        }
        window.initStatus(state, status);
        // Each opened page adds one to SbbWindowCount, which counts from 0 when unset.
        router.setObjectByKey(EventKey.SbbWindowCount, router.getValueByKey(EventKey.SbbWindowCount, Integer.class, 0) + 1);
        addBlackboard(window);
    }

    private void addBlackboard(SmallBlackboardWindow window) {
        blackboards.add(window);
        show(window, 480, 300);
    }

    private SmallBlackboardWindow findBlackboard(String id) {
        for (SmallBlackboardWindow window : blackboards) if (window.getId().equals(id)) return window;
        return null;
    }

    private <T extends BaseWindow> T show(T window, int widthDp, int heightDp) {
        // The layer joins board, filling it, on the first window and stays there after that.
        if (getParent() == null) board.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Each window is centred at its size in dp.
        addView(window.getView(), new LayoutParams(UtilsKt.getDp(widthDp), UtilsKt.getDp(heightDp), Gravity.CENTER));
        // Keeps this layer above the other children of board.
        bringToFront();
        return window;
    }

    private void closeAnswerer() {
        // The field is cleared before closing, as for the roll-call window.
        BaseWindow window = answererWindow;
        answererWindow = null;
        close(window);
    }

    private void close(BaseWindow window) {
        if (window == null) return;
        removeView(window.getView());
        // A window already destroyed, for example one that closed itself, is not destroyed a
        // second time.
        if (!window.isDestroy()) window.onDestroy();
    }

    public void release() {
        // Disposing first stops any event from opening a window during teardown.
        disposables.dispose();
        close(rollCallWindow);
        rollCallWindow = null;
        closeAnswerer();
        close(randomSelectWindow);
        randomSelectWindow = null;
        close(turntableWindow);
        turntableWindow = null;
        // The lists are copied before closing and cleared afterwards.
        for (SmallBlackboardWindow window : new ArrayList<>(blackboards)) close(window);
        blackboards.clear();
        for (BaseWindow window : new ArrayList<>(quizzes)) close(window);
        quizzes.clear();
    }
}
