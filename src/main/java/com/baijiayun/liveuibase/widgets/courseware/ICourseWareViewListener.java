package com.baijiayun.liveuibase.widgets.courseware;

import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.file.cloudfile.LPCloudFileModel;
import com.baijiayun.liveuibase.widgets.courseware.models.UploadDocModel;

/** What the courseware panel asks of its host: closing, deleting, reminders and homework. */
public interface ICourseWareViewListener {
    void onClose();

    /** Puts an uploaded image on the board. */
    void onPlayImg(LPUploadDocModel lpUploadDocModel);

    void onReminderMsg(String msg);

    void onDeleteDoc(String docId, boolean isLocalDoc);

    void onDeleteMediaCourseware(String id);

    void onDeleteCloudFile(LPCloudFileModel lpCloudFileModel);

    void onDeleteHomework(String id);

    /** Tells which files homework takes, before the first homework upload. */
    void onRemindHomeworkSupport();

    void onCancelTransfer(UploadDocModel model);

    void onUpdateAllowUploadHomework(boolean allowUploadHomework);

    void requestLoadNextPage(String nextPage);
}
