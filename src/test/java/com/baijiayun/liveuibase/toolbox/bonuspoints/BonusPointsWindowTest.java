/*
 * Tests the bonus-points ranking window as the router's ShowBonusPointWindow subject opens it, for
 * a teacher and a student in one room. The test marks the sample room as started and loads it into
 * RoomServer, then starts both classrooms against that server. It awards points directly on the
 * server before opening the window in each activity. It reads the ranking adapter, the
 * remaining-points label, the top-N dropdown and the student's single-row view. RoomServer is
 * reset after each test so awarded points do not carry over.
 */
package com.baijiayun.liveuibase.toolbox.bonuspoints;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baijiayun.groupclassui.Classroom;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.livecore.models.LPBonusPointsRankList;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** The bonus-points ranking as the group class opens it (the room's ShowBonusPointWindow). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class BonusPointsWindowTest {

    @After
    public void leave() {
        // Clears the server loaded in the test so the next test starts from its own config.
        RoomServer.reset();
    }

    /**
     * Casts the adapter item, so an adapter holding other row types throws ClassCastException.
     */
    private static LPBonusPointsRankList.LPBonusPointsRank row(ListAdapter adapter, int position) {
        return (LPBonusPointsRankList.LPBonusPointsRank) adapter.getItem(position);
    }

    private static View open(GroupClassActivity activity) {
        // Emitting true on the router subject is what opens the window; the container is looked up
        // only after idling.
        activity.getRouter().getSubjectByKey(EventKey.ShowBonusPointWindow).onNext(true);
        Classroom.idle(300);
        return activity.findViewById(com.baijiayun.groupclassui.R.id.activity_group_class_bonus_points_window_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherSeesTheRankingAndTopNStudentSeesOwnPlace() throws Exception {
        RoomConfig config = RoomConfig.fromFile(new File(Classroom.SAMPLE_ROOM));
        // Set before load so the server starts with the class already running.
        config.classStarted = true;
        RoomServer server = RoomServer.load(config);
        GroupClassActivity teacher = Classroom.start("T2024", "Teacher Li");
        GroupClassActivity student = Classroom.start("S2024", "Xiao Ming");
        String teacherId = teacher.getLiveRoom().getCurrentUser().getUserId();
        // The student gets 3 points and user "3011" gets 5, so ranked by points 3011 comes first
        // and the student second.
        server.awardBonusPoints(teacherId, student.getLiveRoom().getCurrentUser().getUserId(), 3);
        server.awardBonusPoints(teacherId, "3011", 5);

        View admin = open(teacher);
        ListAdapter ranking = ((ListView) admin.findViewById(R.id.list_view)).getAdapter();
        assertEquals(4, ranking.getCount()); // the room's four students
        assertEquals("Wang Fang", row(ranking, 0).name);
        assertEquals(5, row(ranking, 0).points);
        assertEquals("Xiao Ming", row(ranking, 1).name);
        assertEquals(teacher.getString(R.string.base_bonus_points_ramain, "92"), text(admin, R.id.remain_tv));

        // Top 5 from the dropdown.
        admin.findViewById(R.id.select_ll_container).performClick();
        // The dropdown opens in its own window, so the newest window view is taken as the popup.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        Classroom.withText(windows.get(windows.size() - 1), "前5名").performClick();
        Classroom.idle(100);
        assertEquals("前5名", text(admin, R.id.select_top_tv));
        // With fewer than five students in the room, choosing top 5 still lists all four.
        assertEquals(4, ranking.getCount()); // the room's four students

        // The student sees only her own place.
        View single = open(student).findViewById(R.id.layout_single);
        assertEquals(View.VISIBLE, single.getVisibility());
        // Rank 2 follows from the 3 points awarded above against the 5 given to user 3011.
        assertEquals(student.getString(R.string.base_rank_infix, 2), text(single, R.id.bonus_points_rank_tv));
        assertEquals("3", text(single, R.id.bonus_points_tv));
    }
}
