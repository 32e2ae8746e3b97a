package com.baijiayun.liveuibase.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.baijiayun.liveuibase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolboxWindowTest {

    /** The host's part: records the entries forwarded, and takes them only after class starts. */
    private static ToolboxWindow.OnClickListener recorder(ToolboxHostActivity host, List<String> clicks) {
        return new ToolboxWindow.OnClickListener() {
            @Override public boolean isClickable() { return host.liveRoom.isClassStarted(); }
            @Override public void onBrowserClick() { clicks.add("browser"); }
            @Override public void onSmallBlackboardClick() { clicks.add("small blackboard"); }
            @Override public void onTimerClick() { clicks.add("timer"); }
            @Override public void onAnswererClick() { clicks.add("answerer"); }
            @Override public void onResponderClick() { clicks.add("responder"); }
            @Override public void onRedPacketClick() { clicks.add("red packet"); }
            @Override public void onRollCallClick() { clicks.add("roll call"); }
            @Override public void onScreenShareClick() { clicks.add("screen share"); }
            @Override public void onTurntableClick() { clicks.add("turntable"); }
        };
    }

    private static void tap(ToolboxWindow window, String entry) {
        ((View) Views.withText(window.getContentView(), entry).getParent().getParent()).performClick();
    }

    @Test
    public void entriesFollowRoleAndForwardOnlyAfterClassStarts() {
        ToolboxRooms.load();
        ToolboxHostActivity teacher = ToolboxHostActivity.enter("teacher", "Ms Wang");
        teacher.liveRoom.requestClassEnd();
        ToolboxHostActivity student = ToolboxHostActivity.enter("lily", "Lily");
        List<String> clicks = new ArrayList<>();

        ToolboxWindow teacherBox = new ToolboxWindow(teacher);
        teacherBox.setClickListener(recorder(teacher, clicks));
        assertNotNull(Views.withText(teacherBox.getContentView(), teacher.getString(R.string.bjy_base_small_blackboard)));
        assertNotNull(Views.withText(teacherBox.getContentView(), teacher.getString(R.string.bjy_base_toolbox_turntable)));
        assertNull(Views.withText(teacherBox.getContentView(), teacher.getString(R.string.base_toolbox_red_packet)));
        // Student: no small blackboard, screen share or turntable.
        ToolboxWindow studentBox = new ToolboxWindow(student);
        assertNull(Views.withText(studentBox.getContentView(), student.getString(R.string.bjy_base_small_blackboard)));
        assertNull(Views.withText(studentBox.getContentView(), student.getString(R.string.bjy_base_toolbox_screen_share)));
        assertNull(Views.withText(studentBox.getContentView(), student.getString(R.string.bjy_base_toolbox_turntable)));

        // Before class nothing is forwarded; after it starts the entries are.
        tap(teacherBox, teacher.getString(R.string.base_toolbox_roll_call));
        assertEquals(0, clicks.size());
        teacher.liveRoom.requestClassStart();
        tap(teacherBox, teacher.getString(R.string.base_toolbox_roll_call));
        tap(teacherBox, teacher.getString(R.string.base_toolbox_answerer));
        assertEquals(List.of("roll call", "answerer"), clicks);

        // A student has no answerer rights: a toast, nothing forwarded.
        studentBox.setClickListener(recorder(student, clicks));
        tap(studentBox, student.getString(R.string.base_toolbox_answerer));
        assertEquals(student.getString(R.string.bjy_base_live_answer_forbid), ShadowToast.getTextOfLatestToast());
        assertEquals(2, clicks.size());
    }
}
