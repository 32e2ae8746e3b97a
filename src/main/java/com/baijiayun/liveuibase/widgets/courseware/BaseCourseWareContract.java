package com.baijiayun.liveuibase.widgets.courseware;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPDocModel;
import com.baijiayun.livecore.models.LPHomeworkModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel;
import com.baijiayun.liveuibase.base.BaseUIConstant;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadDocModel;

import java.util.List;

/** The courseware panel: what it shows, and what its presenter does for it. */
public interface BaseCourseWareContract {

    interface BaseCourseWareView {
        void showDocList(List<LPDocModel> docs);

        void showUploadList(List<UploadDocModel> uploads);

        void showMediaCoursewareList(List<LPMediaCoursewareModel> mediaCoursewares);

        void showHomework(List<LPHomeworkModel> homework, boolean allowUpload);

        void showToast(String message);
    }

    interface BaseCourseWarePresenter {
        void subscribe(LiveRoom liveRoom);

        void unSubscribe();

        void destroy();

        /** Opens a document on the board; false when it is refused. */
        boolean playDoc(LPDocModel docModel);

        void previewDoc(LPDocModel docModel);

        void playBds(LPDocModel docModel);

        void playMediaCourseware(LPMediaCoursewareModel mediaCoursewareModel);

        void upload(String path, BaseUIConstant.UploadType type);

        /** Drops an upload that is still converting (or failed). */
        void deleteTranslating(UploadDocModel model);

        void deleteHomework(String homeworkId, LPUploadHomeworkUserModel user);
    }
}
