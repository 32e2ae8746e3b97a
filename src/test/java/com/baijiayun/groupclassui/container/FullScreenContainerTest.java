package com.baijiayun.groupclassui.container;

import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;

import com.baijiayun.groupclassui.RoomHostActivity;
import com.baijiayun.groupclassui.window.toolbox.randomselect.RandomSelectWindow;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FullScreenContainerTest {

    @Test
    public void takesTheFullScreenWindowAndGivesItBack() throws Exception {
        RoomServer.load(RoomConfig.fromFile(new File("stubs/rooms/sample-room.json")));
        RoomHostActivity activity = Robolectric.buildActivity(RoomHostActivity.class).setup().get();
        activity.enter("T2024", "Teacher Li");
        FrameLayout root = new FrameLayout(activity);
        FrameLayout board = new FrameLayout(activity);
        FullScreenContainer full = new FullScreenContainer(activity, null);
        root.addView(board);
        root.addView(full);
        activity.setContentView(root);
        RandomSelectWindow window = new RandomSelectWindow(activity);
        board.addView(window.getView());

        window.maxInFull();
        assertSame(full, window.getView().getParent());
        window.resetInFull();
        assertSame(board, window.getView().getParent());
    }
}
