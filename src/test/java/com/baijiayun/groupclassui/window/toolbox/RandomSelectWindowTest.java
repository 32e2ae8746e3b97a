package com.baijiayun.groupclassui.window.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.toolbox.randomselect.RandomSelectWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RandomSelectWindowTest {

    @After
    public void leave() {
        RoomServer.reset();
    }

    /** The names scroll and stop on the selected student; the button asks for a new selection through the router. */
    @Test
    public void namesStopOnSelectedUserAndSelectAgain() {
        RoomConfig config = new RoomConfig();
        for (String name : new String[]{"Ann", "Bob", "Cid", "Dee"}) config.users.add(new LPUserModel(name, name, name, LPConstants.LPUserType.Student));
        config.joinCodes.add(new RoomConfig.JoinCode("tea", LPConstants.LPUserType.Teacher));
        RoomServer.load(config);
        ToolboxHostActivity host = Robolectric.buildActivity(ToolboxHostActivity.class).setup().get();
        host.enterRoom("tea", "Tom");
        idle(50);
        // The container's part: a request on the router asks the server, each selection starts the scroll.
        RandomSelectWindow window = host.show(new RandomSelectWindow(host));
        List<LPRandomSelectValueModel> selections = new ArrayList<>();
        host.router.getLiveRoom().getToolBoxVM().getObservableOfRandomSelect().subscribe(model -> {
            selections.add(model);
            window.initValues(model);
            window.startMission();
        });
        host.router.getSubjectByKey(EventKey.OpenRandomSelectWindow).ofType(LPRandomSelectValueModel.class)
                .subscribe(model -> host.router.getLiveRoom().getToolBoxVM().requestRandomSelect());
        host.router.getLiveRoom().getToolBoxVM().requestRandomSelect();
        idle(50);
        View button = window.getView().findViewById(R.id.bjysc_random_select_operate_btn);
        assertNotEquals(View.VISIBLE, button.getVisibility());

        idle(10000);
        ListView names = window.getView().findViewById(R.id.bjysc_random_select_names_container);
        assertEquals(selections.get(0).selectUser.name, names.getAdapter().getItem(1));
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        idle(10000);
        assertEquals(2, selections.size());
        assertEquals(selections.get(1).selectUser.name, names.getAdapter().getItem(1));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
