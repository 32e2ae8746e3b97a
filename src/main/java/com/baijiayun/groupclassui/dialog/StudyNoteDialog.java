/*
 * Shows the study room's note (its title and content) once the user is in the study room; the
 * confirm button closes it.
 */
package com.baijiayun.groupclassui.dialog;

import android.os.Bundle;

import com.baijiayun.groupclassui.R;
import com.baijiayun.livebase.base.BaseDialogFragment;
import com.baijiayun.livecore.models.LPStudyRoomNote;

public class StudyNoteDialog extends BaseDialogFragment {
    private LPStudyRoomNote studyRoomNote;

    public void setStudyRoomNote(LPStudyRoomNote studyRoomNote) {
        this.studyRoomNote = studyRoomNote;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bjy_group_dialog_study_note;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        if (studyRoomNote == null) return;
        title(studyRoomNote.title == null ? "" : studyRoomNote.title);
        $.id(R.id.bjy_group_study_note_content).text(studyRoomNote.content);
        $.id(R.id.bjy_group_study_note_confirm).clicked(v -> dismissAllowingStateLoss());
    }
}
