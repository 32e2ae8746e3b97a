package com.baijiayun.groupclassui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.groupclassui.Classroom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The group class as its start launches it: a join code and a user name in the intent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GroupClassActivityTest {

    private static GroupClassActivity start(String code, String name) throws Exception {
        return Classroom.start(Classroom.SAMPLE_ROOM, code, name);
    }

    private static boolean shows(View view, String text) {
        return Classroom.shows(view, text);
    }

    @Test
    public void teacherAndStudentCodesEnterTheClassroom() throws Exception {
        View teacher = start("T2024", "Teacher Li").getWindow().getDecorView();
        assertTrue(shows(teacher, "Physics: forces and motion"));
        assertTrue(shows(teacher, "Start class"));

        View student = start("S2024", "Xiao Ming").getWindow().getDecorView();
        assertTrue(shows(student, "Physics: forces and motion"));
        assertTrue(!shows(student, "Start class"));
    }

    @Test
    public void emptyCodeEndsInTheErrorDialog() throws Exception {
        GroupClassActivity activity = start("", "Nobody");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(activity.getString(com.baijiayun.groupclassui.R.string.bjysc_reconnect_continue),
                ((TextView) dialog.findViewById(com.baijiayun.livebase.R.id.bjysc_base_dialog_positive_blue)).getText().toString());
        TextView exit = dialog.findViewById(com.baijiayun.livebase.R.id.bjysc_base_dialog_negative);
        assertEquals(activity.getString(com.baijiayun.groupclassui.R.string.bjysc_exit_room), exit.getText().toString());
        exit.performClick();
        assertTrue(activity.isFinishing());
    }
}
