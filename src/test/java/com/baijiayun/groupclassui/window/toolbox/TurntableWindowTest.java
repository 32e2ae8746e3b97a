package com.baijiayun.groupclassui.window.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.window.toolbox.turntable.TurntableWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.widgets.TurntableView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TurntableWindowTest {

    @After
    public void leave() {
        RoomServer.reset();
    }

    /** The teacher spins to 1–6, the student's wheel spins to that result; no new spin while turning. */
    @Test
    public void teacherSpinsAndStudentWheelFollows() {
        RoomConfig config = new RoomConfig();
        config.users.add(new LPUserModel("s1", "s1", "Ann", LPConstants.LPUserType.Student));
        config.joinCodes.add(new RoomConfig.JoinCode("tea", LPConstants.LPUserType.Teacher));
        RoomServer.load(config);
        ToolboxHostActivity host = Robolectric.buildActivity(ToolboxHostActivity.class).setup().get();
        host.enterRoom("tea", "Tom");
        idle(50);
        TurntableWindow teacherWindow = host.show(new TurntableWindow(host));
        TurntableWindow studentWindow = host.show(new TurntableWindow(host));
        TurntableView teacherWheel = teacherWindow.getView().findViewById(R.id.bjy_group_turntable_view);
        TurntableView studentWheel = studentWindow.getView().findViewById(R.id.bjy_group_turntable_view);

        int result = teacherWindow.teacherTurn();
        assertTrue(result >= 1 && result <= 6);
        assertTrue(teacherWheel.isTurning());
        studentWindow.studentTurn(String.valueOf(result));
        studentWindow.studentTurn(String.valueOf(result % 6 + 1));
        idle(5000);
        assertEquals(String.valueOf(result), teacherWheel.getCurrentResult());
        assertEquals(String.valueOf(result), studentWheel.getCurrentResult());

        studentWindow.studentTurn(String.valueOf(result % 6 + 1));
        idle(5000);
        assertEquals(String.valueOf(result % 6 + 1), studentWheel.getCurrentResult());
        host.close(teacherWindow);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
