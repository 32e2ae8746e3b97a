package com.baijiayun.groupclassui.window.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.model.SbbCloseWindowEvent;
import com.baijiayun.groupclassui.model.SbbStatusModel;
import com.baijiayun.groupclassui.window.toolbox.smallblackboard.SmallBlackboardWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPSnippetSubmitModel;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmallBlackboardWindowTest {

    @After
    public void leave() {
        RoomServer.reset();
    }

    /** The teacher publishes to a chosen student, who draws and submits; the teacher reviews the page, collects and closes. */
    @Test
    public void publishToChosenStudentReviewAndClose() {
        RoomConfig config = new RoomConfig();
        for (String name : new String[]{"Ann", "Bob"}) config.users.add(new LPUserModel(name, name, name, LPConstants.LPUserType.Student));
        config.joinCodes.add(new RoomConfig.JoinCode("tea", LPConstants.LPUserType.Teacher));
        RoomServer server = RoomServer.load(config);
        ToolboxHostActivity host = Robolectric.buildActivity(ToolboxHostActivity.class).setup().get();
        host.enterRoom("tea", "Tom");
        idle(50);
        // The container's part: a new teacher window gets its id and starts from the chooser.
        SmallBlackboardWindow window = host.show(new SmallBlackboardWindow(host, new ShapePaint(), false, false));
        window.setCurrentLayer(SmallBlackboardWindow.SBB_ID_PREFIX + "1");
        window.init();
        List<SbbCloseWindowEvent> closed = new ArrayList<>();
        host.router.getSubjectByKey(EventKey.SbbCloseWindow).ofType(SbbCloseWindowEvent.class).subscribe(closed::add);
        idle(50);
        View root = window.getView();

        root.findViewById(R.id.sbb_few_iv).performClick();
        withText(root, "Ann").performClick();
        root.findViewById(R.id.sbb_take_back_btn).performClick();
        ((EditText) root.findViewById(R.id.sbb_count_down_et)).setText("5");
        root.findViewById(R.id.sbb_publish_btn).performClick();
        idle(100);
        // Only Ann joined; her page follows the teacher's.
        assertEquals("1/2", ((TextView) root.findViewById(R.id.window_center_pageNumber)).getText().toString());

        // Ann draws and submits (her client's part, on the server).
        LPShapeModel stroke = new LPShapeModel();
        stroke.id = "s1";
        stroke.setShapeType(LPConstants.ShapeType.Doodle);
        server.addShapes("Ann", "s_0_1", "Ann", Collections.singletonList(stroke));
        LPSnippetSubmitModel submit = new LPSnippetSubmitModel();
        submit.id = "s_0_1";
        server.submitSnippet("Ann", submit);
        idle(100);
        // Ann is off stage: the list's second group.
        ExpandableListView list = root.findViewById(R.id.sbb_window_commit_status_rl);
        SbbStatusModel ann = (SbbStatusModel) list.getExpandableListAdapter().getChild(1, 0);
        assertEquals(SbbStatusModel.SbbStatus.COMMIT, ann.sbbStatus);

        root.findViewById(R.id.window_titled_next_page).performClick();
        idle(100);
        assertEquals("2/2", ((TextView) root.findViewById(R.id.window_center_pageNumber)).getText().toString());
        WhiteboardView page = find(root, WhiteboardView.class);
        assertEquals("s1", page.getShapes().get(0).id);
        assertEquals(SbbStatusModel.SbbStatus.READ, ann.sbbStatus);

        // Collect after confirming, then close.
        root.findViewById(R.id.sbb_take_back_btn).performClick();
        withText(root, host.getString(R.string.bjysc_confirm)).performClick();
        idle(100);
        assertEquals(host.getString(R.string.sbb_edit_again), ((TextView) root.findViewById(R.id.sbb_revoke_btn)).getText().toString());
        root.findViewById(R.id.window_titled_close).performClick();
        idle(100);
        assertEquals("s_0_1", closed.get(0).id);
        assertFalse(closed.get(0).isPublishToAll);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
