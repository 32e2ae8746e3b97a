/*
 * The classroom's menu area: it holds the left menu (built once the screen's router is there,
 * when the container is attached) and the drawing toolbar and text box the screen adds over it.
 * In a study room the menu also offers the study rank and, to students, the quick question.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.StudyRankDialog;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;
import com.baijiayun.groupclassui.window.bottommenu.LeftMenuWindow;
import com.baijiayun.groupclassui.window.study.DisplayStudyQuestion;
import com.baijiayun.livebase.context.LPConstants;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MenuContainer extends FrameLayout {
    private LeftMenuWindow leftMenuWindow;
    private Disposable quickQuestionRequests;

    public MenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (leftMenuWindow == null && getContext() instanceof RouterListener) {
            leftMenuWindow = new LeftMenuWindow(getContext());
            addView(leftMenuWindow.getView(), 0);
            IRouter router = ((RouterListener) getContext()).getRouter();
            if (router.getLiveRoom().getStudyRoomVM().isStudyRoom()) showStudyMenu(router);
        }
    }

    /** The rank button opens the rank dialog on the latest list; a quick question request (this menu's or the toolbox's) opens its window. */
    @SuppressWarnings("unchecked")
    private void showStudyMenu(IRouter router) {
        View rank = findViewById(R.id.gcstudy_menu_rank);
        rank.setVisibility(VISIBLE);
        rank.setOnClickListener(v -> {
            StudyRankDialog dialog = new StudyRankDialog();
            dialog.setStudyRankList(router.getSubjectValueByKey(EventKey.StudyRankList, List.class, new ArrayList<>()));
            dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), StudyRankDialog.class.getName());
        });
        if (router.getLiveRoom().getCurrentUser().getType() != LPConstants.LPUserType.Student) return;
        View quickQuestion = findViewById(R.id.gcstudy_menu_quick_question);
        quickQuestion.setVisibility(VISIBLE);
        quickQuestion.setOnClickListener(v -> router.getSubjectByKey(EventKey.QuickQuestionWindow).onNext(true));
        quickQuestionRequests = router.<Boolean>getSubjectByKey(EventKey.QuickQuestionWindow).filter(open -> open).subscribe(open -> {
            router.getSubjectByKey(EventKey.QuickQuestionWindow).onNext(false);
            router.getSubjectByKey(EventKey.DisplayStudyQuestion).onNext(DisplayStudyQuestion.Quick_Question_Open);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (quickQuestionRequests != null) quickQuestionRequests.dispose();
        if (leftMenuWindow != null) {
            removeView(leftMenuWindow.getView());
            leftMenuWindow.onDestroy();
            leftMenuWindow = null;
        }
        super.onDetachedFromWindow();
    }
}
