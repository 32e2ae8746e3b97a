package com.baijiayun.liveuibase.toolbox.rollcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baijiayun.livecore.listener.OnPhoneRollCallListener;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.toolbox.ToolboxHostActivity;
import com.baijiayun.liveuibase.toolbox.ToolboxRooms;
import com.baijiayun.liveuibase.toolbox.Views;
import com.baijiayun.liveuibase.utils.BaseUtilsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdminRollCallWindowTest {

    @Test
    public void teacherCallsTheRollOneStudentAnswersTheResultListsBoth() {
        ToolboxRooms.load();
        ToolboxHostActivity teacher = ToolboxHostActivity.enter("teacher", "Ms Wang");
        ToolboxHostActivity lily = ToolboxHostActivity.enter("lily", "Lily");
        ToolboxHostActivity.enter("tom", "Tom");
        lily.liveRoom.getToolBoxVM().setOnRollCallListener(new OnPhoneRollCallListener() {
            @Override
            public void onRollCall(int time, RollCall rollCall) {
                rollCall.call();
            }

            @Override
            public void onRollCallTimeOut() {
            }
        });

        BaseUtilsKt.setRollCallStatus(RollCallStatus.None);
        AdminRollCallWindow window = new AdminRollCallWindow(teacher);
        window.setRouterListener(teacher);
        teacher.show(window.getView());
        window.init();
        // The host's part: the running roll call counts down, its result ends it.
        teacher.liveRoom.getToolBoxVM().setOnRollCallListener(new OnPhoneRollCallListener() {
            @Override
            public void onRollCall(int time, RollCall rollCall) {
                BaseUtilsKt.setRollCallStatus(RollCallStatus.Going);
                window.showRollCallState(RollCallStatus.Going, time);
            }

            @Override
            public void onRollCallTimeOut() {
            }
        });
        teacher.liveRoom.getToolBoxVM().getObservableOfRollCallResult().subscribe(result -> {
            window.setRollCallResultModel(result);
            BaseUtilsKt.setRollCallStatus(RollCallStatus.End);
            window.showRollCallState(RollCallStatus.End, 0);
        });

        window.getView().findViewById(R.id.tv_20s).performClick();
        assertEquals(teacher.getString(R.string.base_live_roll_call_count_down_setting, 20), Views.text(window.getView(), R.id.tv_roll_call_time));
        window.getView().findViewById(R.id.tv_confirm).performClick();
        ToolboxHostActivity.idle();
        assertEquals(teacher.getString(R.string.base_live_roll_call_count_down_result, 20), Views.text(window.getView(), R.id.tv_countdown_tip));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(teacher.getString(R.string.base_live_roll_call_result_answer_count, 1), Views.text(window.getView(), R.id.tv_roll_call_ack_count));
        assertEquals(teacher.getString(R.string.base_live_roll_call_result_not_answer_count, 1), Views.text(window.getView(), R.id.tv_roll_call_nack_count));
        // The not-answered tab shows first, then the answered one.
        assertNotNull(Views.withText(window.getView(), "Tom"));
        window.getView().findViewById(R.id.tv_roll_call_ack_count).performClick();
        assertNotNull(Views.withText(window.getView(), "Lily"));
        assertTrue(Views.withText(window.getView(), "Tom") == null);
    }
}
