package com.baijiayun.groupclassui.window.toolbox.quiz;

import android.view.ViewGroup;

import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.livebase.models.imodels.IUserModel;

/** The quiz window and its presenter: signals in, the user and token for the page, answers and closing out. */
public interface QuizContract {
    interface View {
        void setPresenter(Presenter presenter);

        android.view.View getView();

        ViewGroup getParentViewGroup();

        void onDestroy();

        void onArrived(LPJsonModel lpJsonModel);

        void onEndArrived(LPJsonModel lpJsonModel);

        void onGetCurrentUser(IUserModel userModel);
    }

    interface Presenter extends BasePresenter {
        void getCurrentUser();

        String getRoomToken();

        boolean checkRouterNull();

        void submitAnswer(String answer);

        void dismissDlg(boolean isShow);
    }
}
