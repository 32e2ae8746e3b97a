/*
 * Links a quiz window to the room. The constructor finds the router through the view's context,
 * registers itself with the view and subscribes at once to the room's quiz-end events, which reach
 * the view on the main thread. Calls that need the room do nothing or return null when the context
 * gave no router. dismissDlg removes the window from its parent and destroys it only when passed
 * true.
 */
package com.baijiayun.groupclassui.window.toolbox.quiz;

import android.content.Context;
import android.view.ViewGroup;

import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Reaches the room through the router of the window's activity, follows the room's quiz end
 * signals from the start, hands the page's answers to the room and closes the window when closing
 * is allowed (isShow).
 */
public class QuizPresenter implements QuizContract.Presenter {
    private QuizContract.View view;
    private IRouter router;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public QuizPresenter(QuizContract.View view) {
        this.view = view;
        Context context = view.getView().getContext();
        // The router stays null unless the view's context is a RouterListener; checkRouterNull
        // lets the view find that out.
        if (context instanceof RouterListener) router = ((RouterListener) context).getRouter();
        view.setPresenter(this);
        subscribe();
    }

    @Override
    public void subscribe() {
        if (router == null) return;
        disposables.add(router.getLiveRoom().getToolBoxVM().getObservableOfQuizEnd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // A quiz end can arrive after destroy has cleared the view, so it is checked
                    // here.
                    if (view != null) view.onEndArrived(model);
                }));
    }

    @Override
    public void getCurrentUser() {
        // The user is handed back through the view's callback instead of being returned.
        if (router != null) view.onGetCurrentUser(router.getLiveRoom().getCurrentUser());
    }

    @Override
    public String getRoomToken() {
        return router == null ? null : router.getLiveRoom().getRoomToken();
    }

    @Override
    public boolean checkRouterNull() {
        return router == null;
    }

    @Override
    public void submitAnswer(String answer) {
        if (router != null) router.getLiveRoom().getToolBoxVM().requestQuizSubmit(answer);
    }

    @Override
    public void dismissDlg(boolean isShow) {
        if (!isShow || view == null) return;
        QuizContract.View window = view;
        ViewGroup parent = window.getParentViewGroup();
        // A window that is not attached has no parent; then only onDestroy runs.
        if (parent != null) parent.removeView(window.getView());
        window.onDestroy();
    }

    @Override
    public void unSubscribe() {
        // clear() keeps the composite usable, unlike dispose() in destroy.
        disposables.clear();
    }

    @Override
    public void destroy() {
        disposables.dispose();
        view = null;
    }
}
