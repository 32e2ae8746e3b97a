package com.baijiayun.groupclassui.container;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.baijiayun.groupclassui.RoomHostActivity;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPPlayerViewUpdateModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SyncContainerTest {

    @Test
    public void placesTheVideoWindowsOfThePlayerViewUpdates() throws Exception {
        RoomServer.load(RoomConfig.fromFile(new File("stubs/rooms/sample-room.json")));
        RoomHostActivity activity = Robolectric.buildActivity(RoomHostActivity.class).setup().get();
        LiveRoom room = activity.enter("T2024", "Teacher Li");
        SyncContainer board = new SyncContainer(activity, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(board, new FrameLayout.LayoutParams(1000, 500));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        board.initView();

        LPPlayerViewUpdateModel.PlayerPosition position = new LPPlayerViewUpdateModel.PlayerPosition();
        position.id = "3011_0"; // Wang Fang's camera, on stage
        position.x = "0.25";
        position.y = "0.1";
        position.width = "0.5";
        position.height = "0.4";
        LPPlayerViewUpdateModel add = new LPPlayerViewUpdateModel();
        add.action = LPConstants.LPPlayerAction.ADD;
        add.id = add.mediaId = position.id;
        add.all = new HashSet<>();
        add.all.add(position);
        room.getMediaVM().requestPlayerViewUpdate(add);
        shadowOf(Looper.getMainLooper()).idle();
        // The tile lies between the blackboard and document layers and the courseware panel.
        assertEquals(4, board.getChildCount());
        View tile = board.getChildAt(2);
        assertEquals(250, tile.getLeft());
        assertEquals(500, tile.getWidth());

        LPPlayerViewUpdateModel remove = new LPPlayerViewUpdateModel();
        remove.action = LPConstants.LPPlayerAction.REMOVE;
        remove.id = position.id;
        remove.all = new HashSet<>();
        room.getMediaVM().requestPlayerViewUpdate(remove);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, board.getChildCount());
    }
}
