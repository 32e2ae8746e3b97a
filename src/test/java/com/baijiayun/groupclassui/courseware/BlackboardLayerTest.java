package com.baijiayun.groupclassui.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiayun.groupclassui.layer.BlackboardLayer;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.GroupItem;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 4 of issue 9: the blackboard's background and the group label that follows group changes. */
@RunWith(RobolectricTestRunner.class)
public class BlackboardLayerTest {

    @After
    public void leave() {
        RoomServer.reset();
    }

    @Test
    public void groupLabelFollowsGroupChangesWithReminders() {
        RoomConfig config = new RoomConfig();
        config.mediaGroup = true;
        config.groups.add(new GroupItem(1, "Red", "#FF0000"));
        RoomConfig.JoinCode code = new RoomConfig.JoinCode("stu", LPConstants.LPUserType.Student);
        code.groupId = 1;
        config.joinCodes.add(code);
        RoomServer server = RoomServer.load(config);
        CoursewareHostActivity host = Robolectric.buildActivity(CoursewareHostActivity.class).setup().get();
        host.enterRoom("stu", "Sam");
        idle();
        List<Object> reminders = new ArrayList<>();
        host.router.getSubjectByKey(EventKey.ReminderMessage).subscribe(reminders::add);

        BlackboardLayer layer = new BlackboardLayer(host);
        host.container.addView(layer);
        layer.initView();
        idle();

        // With no background image the board takes the theme's blackboard colour.
        ImageView background = (ImageView) layer.getChildAt(0);
        assertEquals(ThemeDataUtil.getColorFromThemeConfigByAttrId(host, com.baijiayun.groupclassui.R.attr.base_theme_blackboard_color),
                ((ColorDrawable) background.getDrawable()).getColor());

        // A classmate joins the group: the groups update and the label names the student's group.
        LPUserModel classmate = new LPUserModel("s2", "s2", "Kim", LPConstants.LPUserType.Student);
        classmate.groupId = 1;
        server.userJoin(classmate);
        idle();
        RelativeLayout label = null;
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof RelativeLayout) label = (RelativeLayout) layer.getChildAt(i);
        }
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Group: Red", ((TextView) label.getChildAt(0)).getText().toString());
        assertEquals("You were put in a group", reminders.get(0));

        // The student is taken out of the group while it goes on: the label goes, with a reminder.
        server.setUserGroup(host.router.getLiveRoom().getCurrentUser().getUserId(), 0);
        idle();
        assertEquals(View.GONE, label.getVisibility());
        assertEquals("You were taken out of your group", reminders.get(1));
        assertTrue(layer.getBlackImageWindow().getView().getParent() == layer);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
