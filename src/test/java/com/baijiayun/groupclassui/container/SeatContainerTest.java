package com.baijiayun.groupclassui.container;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.baijiayun.groupclassui.RoomHostActivity;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.utils.ShadowUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SeatContainerTest {

    /** The seated tiles; their shadows are plain views beside them. */
    private static int tiles(ViewGroup row) {
        int count = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (!row.getChildAt(i).getClass().getName().startsWith(ShadowUtil.class.getName())) count++;
        }
        return count;
    }

    @Test
    public void seatsEveryoneOnStageAndFollowsTheStage() throws Exception {
        RoomServer.load(RoomConfig.fromFile(new File("stubs/rooms/sample-room.json")));
        RoomHostActivity activity = Robolectric.buildActivity(RoomHostActivity.class).setup().get();
        LiveRoom room = activity.enter("T2024", "Teacher Li");
        SeatContainer seats = new SeatContainer(activity, null);
        activity.setContentView(seats);
        seats.initVideo();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = (ViewGroup) ((ViewGroup) seats.getChildAt(0)).getChildAt(0);
        assertEquals(2, tiles(row)); // the teacher and Wang Fang

        room.getOnlineUserVM().requestAddActiveUser(room.getOnlineUserVM().getUserById("3012"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tiles(row));
        room.getOnlineUserVM().requestRemoveActiveUser(room.getOnlineUserVM().getUserById("3011"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tiles(row));
    }
}
