package com.baijiayun.groupclassui.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.layer.CoursewareLayer;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.base.BaseUIConstant;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 1 and 6 of issue 9: courseware management (list, upload, open) and homework. */
@RunWith(RobolectricTestRunner.class)
public class CourseManageWindowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void leave() {
        RoomServer.reset();
    }

    private static RoomConfig room() {
        RoomConfig config = new RoomConfig();
        config.users.add(new LPUserModel("t1", "t1", "Tina", LPConstants.LPUserType.Teacher));
        config.joinCodes.add(new RoomConfig.JoinCode("tea", LPConstants.LPUserType.Teacher));
        config.joinCodes.add(new RoomConfig.JoinCode("stu", LPConstants.LPUserType.Student));
        config.documents.add(new LPDocumentModel("d1", "Algebra.pptx", ".pptx", 3));
        config.documents.add(new LPDocumentModel("d2", "Maps.pdf", ".pdf", 2));
        return config;
    }

    private static CoursewareHostActivity enterAndOpenPanel(String code, String name) {
        CoursewareHostActivity host = Robolectric.buildActivity(CoursewareHostActivity.class).setup().get();
        host.enterRoom(code, name);
        idle();
        CoursewareLayer layer = new CoursewareLayer(host);
        host.container.addView(layer);
        idle();
        host.router.getSubjectByKey(EventKey.CoursewareManageEnable).onNext(true);
        idle();
        return host;
    }

    @Test
    public void teacherListsUploadsAndOpensDocumentsIntoTheMaximisedPlace() throws Exception {
        RoomServer server = RoomServer.load(room());
        CoursewareHostActivity host = enterAndOpenPanel("tea", "Ted");
        assertEquals(List.of("Algebra.pptx", "Maps.pdf"), rowNames(host));

        // An uploaded file is stored by the room and listed.
        File notes = folder.newFile("Notes.pdf");
        Files.write(notes.toPath(), new byte[]{1, 2, 3});
        host.router.getSubjectByKey(EventKey.UploadPPTPath).onNext(Collections.singletonMap(BaseUIConstant.UploadType.Document, notes.getPath()));
        idle();
        assertEquals(List.of("Algebra.pptx", "Maps.pdf", "Notes.pdf"), rowNames(host));

        // Opening a document adds it to the board's document windows.
        List<String> actions = new ArrayList<>();
        host.router.getLiveRoom().getDocListVM().getObservableOfDocViewUpdate().subscribe(update -> actions.add(update.action + ":" + update.docId));
        row(host, 0).findViewById(R.id.course_ware_item_action).performClick();
        assertEquals(List.of("add:d1"), actions);

        // With that document's window maximised, the next one opened takes its place.
        PPTWindow algebra = new PPTWindow(host, "d1", new ShapePaint(), LPConstants.LPUserType.Teacher);
        host.router.getQueueByKey(EventKey.PPTWindows, PPTWindow.class).add(algebra);
        host.container.addView(algebra.getView(), new ViewGroup.LayoutParams(600, 400));
        algebra.maxInSync(false);
        row(host, 1).findViewById(R.id.course_ware_item_action).performClick();
        assertEquals(List.of("add:d1", "add:d2", "normal:d1", "max:d2"), actions);
        for (LPDocViewElementModel element : server.docs().getDocViews()) {
            assertEquals(element.docId.equals("d2") ? 1 : 0, element.max);
        }

        // Close hides the panel.
        host.container.getChildAt(0).findViewById(R.id.course_ware_close).performClick();
        idle();
        assertEquals(View.GONE, host.container.getChildAt(0).getVisibility());
    }

    @Test
    public void studentHandsInHomeworkOnceTheTeacherAllowsIt() throws Exception {
        RoomServer server = RoomServer.load(room());
        CoursewareHostActivity host = enterAndOpenPanel("stu", "Sam");
        View handIn = host.findViewById(R.id.course_ware_upload_homework);
        assertEquals(View.GONE, handIn.getVisibility());

        server.docs().setAllowUploadHomework("t1", true);
        idle();
        assertEquals(View.VISIBLE, handIn.getVisibility());

        // The first time, the window says which files homework takes; "don't remind" stops that.
        handIn.performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind.isShowing());
        remind.findViewById(com.baijiayun.livebase.R.id.bjysc_base_dialog_negative).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(BaseUIConstant.UploadType.Homework.getValue(), pick.requestCode);
        ShadowDialog.reset();
        handIn.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // The picked file comes back from the activity and is handed in.
        File work = folder.newFile("essay.pdf");
        Files.write(work.toPath(), new byte[]{4, 5});
        host.router.getSubjectByKey(EventKey.UploadPPTPath).onNext(Collections.singletonMap(BaseUIConstant.UploadType.Homework, work.getPath()));
        idle();
        assertEquals(List.of("Algebra.pptx", "Maps.pdf", "essay.pdf · Sam"), rowNames(host));

        // The teacher closes homework: the student's button goes.
        server.docs().setAllowUploadHomework("t1", false);
        idle();
        assertEquals(View.GONE, handIn.getVisibility());
    }

    private static View row(CoursewareHostActivity host, int index) {
        return ((LinearLayout) host.findViewById(R.id.course_ware_list)).getChildAt(index);
    }

    private static List<String> rowNames(CoursewareHostActivity host) {
        LinearLayout list = host.findViewById(R.id.course_ware_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.course_ware_item_name)).getText().toString());
        }
        return names;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
