/*
 * Tests the group overlay: a teacher starts the sample room, the test pushes true onto the
 * router's GroupManageLayout subject, and the GroupLayer that appears in the full-screen container
 * must list the groups with their members, redraw when the server moves a user to another group,
 * and remove itself when its close button is pressed.
 */
package com.baijiayun.groupclassui.layer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.groupclassui.Classroom;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The group overlay the group class puts over its full-screen area when the room shows group management. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GroupLayerTest {

    @After
    public void tearDown() {
        // The server is reached through the static RoomServer.get, so it is reset to keep one
        // test's group changes out of the next.
        RoomServer.reset();
    }

    /**
     * Returns null when no GroupLayer is present, which the last check uses to prove the layer is
     * removed.
     */
    private static GroupLayer layer(GroupClassActivity a) {
        ViewGroup full = a.findViewById(R.id.activity_group_class_full_container);
        for (int i = 0; i < full.getChildCount(); i++) if (full.getChildAt(i) instanceof GroupLayer) return (GroupLayer) full.getChildAt(i);
        return null;
    }

    @Test
    public void showsTheGroupsFollowsGroupChangesAndClosesByItsButton() throws Exception {
        GroupClassActivity a = Classroom.start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        // The room opens group management (nothing on this screen publishes it).
        a.getRouter().getSubjectByKey(EventKey.GroupManageLayout).onNext(true);
        Classroom.idle(300);
        GroupLayer layer = layer(a);
        assertNotNull(layer);
        assertTrue(Classroom.shows(layer, "Red team (2): Wang Fang, Chen Jie"));

        // Moving user 3012 to group 1 on the server must redraw the layer without any further
        // action from the screen.
        RoomServer.get().setUserGroup("3012", 1);
        Classroom.idle(300);
        assertTrue(Classroom.shows(layer, "Blue team (0): "));

        // The close button is the first child of the layer's first child.
        View close = ((ViewGroup) layer.getChildAt(0)).getChildAt(0);
        close.performClick();
        Classroom.idle(300);
        assertNull(layer(a));
    }
}
