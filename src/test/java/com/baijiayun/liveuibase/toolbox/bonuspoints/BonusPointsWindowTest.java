package com.baijiayun.liveuibase.toolbox.bonuspoints;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baijiayun.livecore.models.LPBonusPointsRankList;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.toolbox.ToolboxHostActivity;
import com.baijiayun.liveuibase.toolbox.ToolboxRooms;
import com.baijiayun.liveuibase.toolbox.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BonusPointsWindowTest {

    private static LPBonusPointsRankList.LPBonusPointsRank row(ListAdapter adapter, int position) {
        return (LPBonusPointsRankList.LPBonusPointsRank) adapter.getItem(position);
    }

    @Test
    public void teacherSeesTheRankingAndTopNStudentSeesOwnPlace() {
        RoomServer server = ToolboxRooms.load();
        ToolboxHostActivity teacher = ToolboxHostActivity.enter("teacher", "Ms Wang");
        ToolboxHostActivity lily = ToolboxHostActivity.enter("lily", "Lily");
        ToolboxHostActivity tom = ToolboxHostActivity.enter("tom", "Tom");
        String teacherId = teacher.liveRoom.getCurrentUser().getUserId();
        server.awardBonusPoints(teacherId, tom.liveRoom.getCurrentUser().getUserId(), 3);
        server.awardBonusPoints(teacherId, lily.liveRoom.getCurrentUser().getUserId(), 5);

        BonusPointsWindow admin = new BonusPointsWindow(teacher);
        teacher.show(admin.getView());
        ListAdapter ranking = ((ListView) admin.getView().findViewById(R.id.list_view)).getAdapter();
        assertEquals(2, ranking.getCount());
        assertEquals("Lily", row(ranking, 0).name);
        assertEquals(5, row(ranking, 0).points);
        assertEquals("Tom", row(ranking, 1).name);
        assertEquals(teacher.getString(R.string.base_bonus_points_ramain, "92"), Views.text(admin.getView(), R.id.remain_tv));

        // Top 5 from the dropdown.
        admin.getView().findViewById(R.id.select_ll_container).performClick();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        Views.withText(windows.get(windows.size() - 1), "前5名").performClick();
        ToolboxHostActivity.idle();
        assertEquals("前5名", Views.text(admin.getView(), R.id.select_top_tv));
        assertEquals(2, ranking.getCount());

        // The student sees only her own place.
        BonusPointsWindow own = new BonusPointsWindow(tom);
        tom.show(own.getView());
        View single = own.getView().findViewById(R.id.layout_single);
        assertEquals(View.VISIBLE, single.getVisibility());
        assertEquals(tom.getString(R.string.base_rank_infix, 2), Views.text(single, R.id.bonus_points_rank_tv));
        assertEquals("3", Views.text(single, R.id.bonus_points_tv));

        // The "+count" popup of an award.
        BonusPointsPopupWindow popup = new BonusPointsPopupWindow(teacher, 5);
        popup.show(admin.getView());
        assertEquals("+5", Views.text(popup.getContentView(), R.id.bonus_points_add_tv));
    }
}
