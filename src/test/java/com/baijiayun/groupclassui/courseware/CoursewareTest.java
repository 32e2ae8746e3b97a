package com.baijiayun.groupclassui.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baijiayun.groupclassui.Classroom;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.SyncContainer;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.window.ppt.PPTTabLayer;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Issue 9's jobs from the group class start: courseware, PPT windows, media, blackboard, drawing, homework. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CoursewareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void leave() {
        RoomServer.reset();
    }

    @Test
    public void teacherListsUploadsAndOpensDocumentsIntoTheMaximisedPlace() throws Exception {
        GroupClassActivity a = Classroom.start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        View root = a.getWindow().getDecorView();
        a.findViewById(R.id.iv_courseware).performClick();
        Classroom.idle(300);
        assertTrue(Classroom.shows(root, "Lesson 1.pptx"));
        assertTrue(Classroom.shows(root, "Worksheet.pdf"));

        // Upload: the file picked comes back to the classroom, the room stores it and lists it.
        File notes = folder.newFile("Notes.pdf");
        Files.write(notes.toPath(), new byte[]{1, 2, 3});
        upload(a, R.id.course_ware_upload, notes);
        assertTrue(Classroom.shows(root, "Notes.pdf"));

        // Opening a document puts its PPT window on the board; its maximise button fills the board.
        PPTWindow lesson = open(a, "Lesson 1.pptx");
        assertEquals("Lesson 1.pptx", lesson.getDocName());
        assertTrue(isUnder(lesson.getView(), a.findViewById(R.id.activity_group_class_sync_container)));
        lesson.getView().findViewById(R.id.window_titled_max_in_sync_layer).performClick();
        assertSame(lesson, a.getRouter().getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class));

        // The next document opened takes the maximised place, for everyone in the room.
        PPTWindow sheet = open(a, "Worksheet.pdf");
        assertSame(sheet, a.getRouter().getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class));
        assertTrue(sheet.isMaxInSync());
        assertEquals(2, a.getRouter().getQueueByKey(EventKey.PPTWindows, PPTWindow.class).size());
    }

    @Test
    public void pptWindowPagesTogglesRemarksMaximisesAndSwitchesByTabs() throws Exception {
        GroupClassActivity a = Classroom.start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        a.findViewById(R.id.iv_courseware).performClick();
        Classroom.idle(300);
        PPTWindow lesson = open(a, "Lesson 1.pptx");
        PPTWindow sheet = open(a, "Worksheet.pdf");
        a.findViewById(R.id.course_ware_close).performClick();
        Classroom.idle(300);

        // Paging goes through the room and comes back as the page shown.
        View board = lesson.getView();
        board.findViewById(R.id.window_titled_next_page).performClick();
        Classroom.idle(300);
        assertEquals(1, RoomServer.get().docs().getPage("d1"));
        assertEquals("2/12", ((TextView) board.findViewById(R.id.window_center_pageNumber)).getText().toString());

        // Remarks are on for the teacher; the toggle turns them off.
        View remarks = board.findViewById(R.id.window_ppt_remarks);
        remarks.performClick();
        assertFalse(remarks.isSelected());
        assertFalse(lesson.getPPTView().isRemarksEnable());

        // Maximising is shared through the router and the room; with two windows the tabs show.
        board.findViewById(R.id.window_titled_max_in_sync_layer).performClick();
        Classroom.idle(300);
        assertSame(lesson, a.getRouter().getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class));
        assertEquals(List.of("d1"), maximised());
        PPTTabLayer tabs = a.getRouter().getValueByKey(EventKey.PPTTabLayer, PPTTabLayer.class);
        assertTrue(tabs.isShown());
        assertTrue(Classroom.shows(tabs, "Worksheet.pdf"));

        // A tab hands the maximised place to its window, for everyone.
        ((View) Classroom.withText(tabs, "Worksheet.pdf").getParent()).performClick();
        Classroom.idle(300);
        assertSame(sheet, a.getRouter().getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class));
        assertEquals(List.of("d2"), maximised());

        // The strip's full-screen button puts that window over the whole classroom.
        tabs.findViewById(R.id.window_titled_max_in_full_layer).performClick();
        Classroom.idle(300);
        assertSame(sheet, a.getRouter().getValueByKey(EventKey.FullScreenPPTWindow, PPTWindow.class));
        assertTrue(isUnder(sheet.getView(), a.findViewById(R.id.activity_group_class_full_container)));
    }

    /** The documents the room has maximised or full screen. */
    private static List<String> maximised() throws Exception {
        List<String> ids = new ArrayList<>();
        for (LPDocViewElementModel element : RoomServer.get().docs().getDocViews()) {
            if (element.max == 1 || element.full == 1) ids.add(element.docId);
        }
        return ids;
    }

    static void upload(GroupClassActivity a, int buttonId, File file) {
        a.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Classroom.idle(300);
    }

    /** Taps the open action of the document's row in the courseware panel; returns its new window. */
    static PPTWindow open(GroupClassActivity a, String name) {
        View row = (View) Classroom.withText(a.getWindow().getDecorView(), name).getParent();
        row.findViewById(R.id.course_ware_item_action).performClick();
        Classroom.idle(300);
        for (PPTWindow window : a.getRouter().getQueueByKey(EventKey.PPTWindows, PPTWindow.class)) {
            if (name.equals(window.getDocName())) return window;
        }
        throw new AssertionError("no window for " + name);
    }

    static boolean isUnder(View view, View ancestor) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) return true;
        }
        return false;
    }
}
