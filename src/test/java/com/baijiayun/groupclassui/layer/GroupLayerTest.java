package com.baijiayun.groupclassui.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baijiayun.groupclassui.RoomHostActivity;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupLayerTest {

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void showsTheGroupsAndClosesThroughTheRouter() throws Exception {
        RoomServer.load(RoomConfig.fromFile(new File("stubs/rooms/sample-room.json")));
        RoomHostActivity activity = Robolectric.buildActivity(RoomHostActivity.class).setup().get();
        LiveRoom room = activity.enter("T2024", "Teacher Li");
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        GroupLayer layer = new GroupLayer(activity);
        root.addView(layer);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(layer).toString(), texts(layer).contains("Red team (2): Wang Fang, Chen Jie"));

        room.getServer().setUserGroup("3012", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(layer).toString(), texts(layer).contains("Blue team (0): "));

        List<Object> closed = new ArrayList<>();
        activity.getRouter().getSubjectByKey(EventKey.GroupManageLayout).subscribe(closed::add);
        ((ViewGroup) layer.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(false, closed.get(closed.size() - 1));
    }
}
