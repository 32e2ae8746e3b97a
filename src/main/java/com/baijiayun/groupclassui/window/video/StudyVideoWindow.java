package com.baijiayun.groupclassui.window.video;

import android.content.Context;
import android.text.TextUtils;

import com.baijiayun.livebase.context.LPConstants;

/**
 * A tile of the study room. There a tutor may help one student alone (EventKey.StudyStatusTutor
 * holds the tutor's user id while the current user is helped): the menu then opens only on the
 * tiles of that session, and otherwise only on the others. Microphones are used only in the
 * discussion mode and while being helped.
 */
public class StudyVideoWindow extends VideoWindow {

    protected StudyVideoWindow(Context context) {
        super(context);
    }

    @Override
    public boolean isSelfSingleTutorHelping() {
        return !TextUtils.isEmpty(getSelfTutorId());
    }

    /** This tile is the tutor's or the current user's own while being helped. */
    @Override
    public boolean isSingleTutorHelping() {
        return isSelfSingleTutorHelping() && (getUserId().equals(getSelfTutorId()) || isLocalVideo());
    }

    @Override
    protected boolean canAttachAudio() {
        return iRouter.getLiveRoom().getStudyRoomVM().getStudyRoomMode() == LPConstants.StudyRoomMode.Discuss
                || isSelfSingleTutorHelping();
    }
}
