package com.baijiayun.groupclassui.window.studyreport;

import com.baijiayun.groupclassui.base.BaseGroupPresenter;
import com.baijiayun.livebase.base.BaseView;
import com.baijiayun.livecore.context.LiveRoom;

/**
 * The study report dialog: the view shows the report URL; the presenter opens it in a browser,
 * copies it or closes the dialog.
 */
public interface StudyReportDialogContract {

    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BaseGroupPresenter {
        LiveRoom getLiveRoom();

        void openStudyReportBrowser(String url);

        void copyStudyReportUrl(String url);

        void closeStudyReportDialog();
    }
}
