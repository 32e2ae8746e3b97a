package com.baijiayun.groupclassui.courseware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;
import com.baijiayun.groupclassui.window.toolbar.DrawTextSettingWindow;
import com.baijiayun.groupclassui.window.toolbar.DrawWidthSettingWindow;
import com.baijiayun.groupclassui.window.toolbar.GraphMenuWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 5/9: the drawing toolbar's menus set the room's shared paint, and an open board follows. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarMenusTest {

    @After
    public void leave() {
        RoomServer.reset();
    }

    @Test
    public void picksSetTheSharedPaintAndTheBoardFollows() {
        RoomConfig config = new RoomConfig();
        config.joinCodes.add(new RoomConfig.JoinCode("tea", LPConstants.LPUserType.Teacher));
        config.documents.add(new LPDocumentModel("d1", "Algebra.pptx", ".pptx", 3));
        RoomServer.load(config);
        CoursewareHostActivity host = Robolectric.buildActivity(CoursewareHostActivity.class).setup().get();
        host.enterRoom("tea", "Tina");
        shadowOf(Looper.getMainLooper()).idle();
        ShapePaint paint = ShapePaint.of(host.router);
        PPTWindow window = new PPTWindow(host, "d1", paint, LPConstants.LPUserType.Teacher);
        host.container.addView(window.getView(), new ViewGroup.LayoutParams(600, 400));
        shadowOf(Looper.getMainLooper()).idle();
        PPTView board = find(window.getView());

        // Shape menu: item 1 is the arrow, item 12 the widest stroke, item 13 + 4 the green.
        GraphMenuWindow graph = new GraphMenuWindow(host, host.router);
        graph.checkedIndex(1);
        graph.checkedIndex(12);
        graph.checkedColorIndex(13 + 3);
        assertEquals(LPConstants.ShapeType.Arrow, board.getShapeType());
        assertEquals(LPConstants.PPTEditMode.ShapeMode, board.getPPTEditMode());
        assertEquals(6f, board.getCustomShapeStrokeWidth(), 0);
        assertEquals(0xFF1DB96B, board.getPaintColor());

        // Pen: the third width is 6 and back to free hand; the marker's colours are half transparent.
        new DrawWidthSettingWindow(false, host, host.router).checkedIndex(2);
        assertEquals(LPConstants.ShapeType.Doodle, board.getShapeType());
        assertEquals(6f, board.getShapeStrokeWidth(), 0);
        new DrawWidthSettingWindow(true, host, host.router).checkedColorIndex(4 + 4);
        assertEquals(0x801795FF, board.getPaintColor());

        // Text colour: the same shared paint, kept in the router for every board.
        new DrawTextSettingWindow(host, host.router).checkedColorIndex(0);
        assertEquals(0xFFFF5B5B, paint.getShapeColor());
        assertEquals(paint, host.router.getValueByKey(EventKey.ShapePaint, ShapePaint.class));
        assertEquals(0xFFFF5B5B, board.getPaintColor());
    }

    private static PPTView find(View view) {
        if (view instanceof PPTView) return (PPTView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PPTView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
