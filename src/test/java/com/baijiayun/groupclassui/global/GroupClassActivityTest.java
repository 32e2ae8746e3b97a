package com.baijiayun.groupclassui.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The group class as its start launches it: a join code and a user name in the intent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GroupClassActivityTest {

    @Before
    public void setUp() throws Exception {
        RoomServer.load(RoomConfig.fromFile(new File("stubs/rooms/sample-room.json")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private GroupClassActivity start(String code, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupClassActivity.class)
                .putExtra("code", new LPJoinCodeEnterRoomModel(code, name));
        GroupClassActivity activity = Robolectric.buildActivity(GroupClassActivity.class, intent).setup().get();
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void teacherAndStudentCodesEnterTheClassroom() throws Exception {
        View teacher = start("T2024", "Teacher Li").getWindow().getDecorView();
        assertTrue(shows(teacher, "Physics: forces and motion"));
        assertTrue(shows(teacher, "Start class"));

        RoomServer.load(RoomConfig.fromFile(new File("stubs/rooms/sample-room.json")));
        View student = start("S2024", "Xiao Ming").getWindow().getDecorView();
        assertTrue(shows(student, "Physics: forces and motion"));
        assertTrue(!shows(student, "Start class"));
    }

    @Test
    public void emptyCodeEndsInTheErrorDialog() {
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
