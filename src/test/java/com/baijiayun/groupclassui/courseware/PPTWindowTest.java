package com.baijiayun.groupclassui.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.ppt.PPTTabLayer;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2 of issue 9: a PPT window pages, toggles remarks, maximises; two maximised give tabs. */
@RunWith(RobolectricTestRunner.class)
public class PPTWindowTest {

    @After
    public void leave() {
        RoomServer.reset();
    }

    @Test
    public void pptWindowsPageMaximiseAndSwitchByTabs() {
        RoomConfig config = new RoomConfig();
        config.joinCodes.add(new RoomConfig.JoinCode("tea", LPConstants.LPUserType.Teacher));
        config.documents.add(new LPDocumentModel("d1", "Algebra.pptx", ".pptx", 3));
        config.documents.add(new LPDocumentModel("d2", "Maps.pdf", ".pdf", 2));
        RoomServer server = RoomServer.load(config);
        CoursewareHostActivity host = Robolectric.buildActivity(CoursewareHostActivity.class).setup().get();
        host.enterRoom("tea", "Tina");
        idle();

        ShapePaint shapePaint = new ShapePaint();
        PPTWindow algebra = open(host, "d1", shapePaint);
        PPTWindow maps = open(host, "d2", shapePaint);
        assertEquals("Algebra.pptx", algebra.getDocName());

        // Paging goes through the room and comes back as the page shown.
        View footer = algebra.getView();
        footer.findViewById(R.id.window_titled_next_page).performClick();
        idle();
        assertEquals(1, server.docs().getPage("d1"));
        assertEquals("2/3", ((TextView) footer.findViewById(R.id.window_center_pageNumber)).getText().toString());

        // Remarks are on for the teacher; the toggle turns them off.
        View remarks = footer.findViewById(R.id.window_ppt_remarks);
        assertTrue(remarks.isSelected());
        remarks.performClick();
        assertFalse(remarks.isSelected());
        assertFalse(algebra.getPPTView().isRemarksEnable());

        // Maximised windows are shared through the router; with two open the tab layer shows.
        algebra.maxInSync(false);
        assertSame(algebra, host.router.getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class));
        PPTTabLayer tabs = new PPTTabLayer(host);
        host.container.addView(tabs);
        host.router.setObjectByKey(EventKey.PPTTabLayer, tabs);
        tabs.refreshTabs();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        LinearLayout tabStrip = tabs.findViewById(R.id.window_titled_title_container);
        assertEquals(2, tabStrip.getChildCount());
        assertEquals("Maps.pdf", ((TextView) tabStrip.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());

        // A tab click hands the maximised place to the other window.
        tabStrip.getChildAt(1).performClick();
        assertSame(maps, host.router.getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class));
        assertTrue(maps.isMaxInSync());

        // Full screen is shared the same way.
        maps.maxInFull(false);
        assertSame(maps, host.router.getValueByKey(EventKey.FullScreenPPTWindow, PPTWindow.class));
        assertTrue(maps.isMaxInFull());
    }

    private static PPTWindow open(CoursewareHostActivity host, String docId, ShapePaint shapePaint) {
        PPTWindow window = new PPTWindow(host, docId, shapePaint, LPConstants.LPUserType.Teacher);
        host.router.getQueueByKey(EventKey.PPTWindows, PPTWindow.class).add(window);
        host.container.addView(window.getView(), new ViewGroup.LayoutParams(600, 400));
        idle();
        return window;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
