/*
 * Robolectric tests that start the group classroom activity with a room description and a user,
 * click its views, run the main looper with Classroom.idle, and then check three things: the
 * views, the values and queues the activity's router keeps under EventKey keys, and the room state
 * read through RoomServer.get(). Several tests copy the sample room JSON into a temporary file
 * with one property changed and start from that file. The helpers at the end open the courseware
 * panel, open a document by its row, answer a file picker, search view trees, and read which
 * documents the room has maximised. Shared state is cleared after each test: the room through
 * RoomServer.reset, and the RxJava scheduler hook through RxJavaPlugins.reset. The media test
 * alone installs the static virtual clock, which only tick advances.
 */
package com.baijiayun.groupclassui.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baijiayun.groupclassui.Classroom;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.layer.BlackboardLayer;
import com.baijiayun.groupclassui.window.ppt.PPTTabLayer;
import com.baijiayun.groupclassui.window.ppt.PPTWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livebase.utils.ThemeDataUtil;
import com.baijiayun.livecore.models.LPCloudVideoStateModel;
import com.baijiayun.livecore.models.LPDocViewElementModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** From the group class start: courseware, PPT windows, media, blackboard, drawing, homework. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CoursewareTest {
    /**
     * Uploaded files and edited room JSON files are created here, so each test gets new files and
     * they are removed after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void leave() {
        // RoomServer is reached through static calls, so its documents, pages and shapes are
        // cleared here to keep one test's room from carrying into the next.
        RoomServer.reset();
    }

    @Test
    public void teacherListsUploadsAndOpensDocumentsIntoTheMaximisedPlace() throws Exception {
        GroupClassActivity a = teacherWithCourseware();
        View root = a.getWindow().getDecorView();
        assertTrue(Classroom.shows(root, "Lesson 1.pptx"));
        assertTrue(Classroom.shows(root, "Worksheet.pdf"));

        // Upload: the file picked comes back to the classroom, the room stores it and lists it.
        File notes = folder.newFile("Notes.pdf");
        // Three bytes are written so the uploaded file is not empty.
        Files.write(notes.toPath(), new byte[]{1, 2, 3});
        // upload clicks the button, takes the activity started for a result, and answers it with
        // this file's URI.
        upload(a, R.id.course_ware_upload, notes);
        assertTrue(Classroom.shows(root, "Notes.pdf"));

        // Opening a document puts its PPT window on the board; its maximise button fills the board.
        PPTWindow lesson = open(a, "Lesson 1.pptx");
        assertEquals("Lesson 1.pptx", lesson.getDocName());
        // isUnder walks up the parents, so this holds however deep the window sits in the sync
        // container.
        assertTrue(isUnder(lesson.getView(), a.findViewById(R.id.activity_group_class_sync_container)));
        lesson.getView().findViewById(R.id.window_titled_max_in_sync_layer).performClick();
        // assertSame checks that the router holds this same window object, not just an equal one.
        assertSame(lesson, a.getRouter().getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class));

        // The next document opened takes the maximised place, for everyone in the room.
        PPTWindow sheet = open(a, "Worksheet.pdf");
        assertSame(sheet, a.getRouter().getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class));
        assertTrue(sheet.isMaxInSync());
        // Maximising the second window does not close the first, so the router's queue still has
        // both.
        assertEquals(2, a.getRouter().getQueueByKey(EventKey.PPTWindows, PPTWindow.class).size());
    }

    @Test
    public void pptWindowPagesTogglesRemarksMaximisesAndSwitchesByTabs() throws Exception {
        GroupClassActivity a = teacherWithCourseware();
        PPTWindow lesson = open(a, "Lesson 1.pptx");
        PPTWindow sheet = open(a, "Worksheet.pdf");
        // The courseware panel is closed and the looper run before the window's own controls are
        // clicked.
        a.findViewById(R.id.course_ware_close).performClick();
        Classroom.idle(300);

        // Paging goes through the room and comes back as the page shown.
        View board = lesson.getView();
        board.findViewById(R.id.window_titled_next_page).performClick();
        Classroom.idle(300);
        // The room counts pages from zero and the label counts from one: one next-page click from
        // page 0 gives room page 1 and the label "2/12", where 12 is the document's page count.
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
        // maximised() lists the documents whose doc view has its max or full flag set, so only d1
        // is found here.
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
        // Full screen is a separate router value from the maximised window, under
        // FullScreenPPTWindow.
        assertSame(sheet, a.getRouter().getValueByKey(EventKey.FullScreenPPTWindow, PPTWindow.class));
        // In full screen the window's view moves from the sync container into the full container.
        assertTrue(isUnder(sheet.getView(), a.findViewById(R.id.activity_group_class_full_container)));
        // Its maximise button gives the window back to the board.
        tabs.findViewById(R.id.window_titled_max_in_sync_layer).performClick();
        Classroom.idle(300);
        assertTrue(isUnder(sheet.getView(), a.findViewById(R.id.activity_group_class_sync_container)));
    }

    @Test
    public void mediaCoursewarePlaysPausesSeeksChangesSpeedAndCloses() throws Exception {
        GroupClassActivity a = teacherWithCourseware();
        // The computation scheduler is replaced only after the activity has started, so any later
        // use of Schedulers.computation(), including the player's clock, runs on the virtual clock
        // and moves only when tick advances it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ((View) Classroom.withText(a.getWindow().getDecorView(), "Intro.mp4").getParent()).findViewById(R.id.course_ware_item_action).performClick();
        // tick(3000) takes six steps of 500 ms, each running the looper and then the clock, so the
        // label reads three seconds into a 1:35 video.
        tick(3000);
        assertEquals("00:03/01:35", ((TextView) a.findViewById(R.id.media_player_time_tv)).getText().toString());
        LPCloudVideoStateModel state = RoomServer.get().docs().cloudVideo.getValue();
        assertEquals("v1", state.fid);
        assertEquals(LPConstants.LPCloudVideoStatus.PLAYING, state.status);

        // Pause holds the place and tells the room; a seek plays on from the new place.
        a.findViewById(R.id.media_player_play_btn).performClick();
        tick(2000);
        assertEquals(LPConstants.LPCloudVideoStatus.PAUSE, RoomServer.get().docs().cloudVideo.getValue().status);
        // After two seconds of pause the position is still 3 seconds, the same as the label showed
        // before the pause.
        assertEquals(3, a.getRouter().getLiveRoom().getPlayer().getCurrentPositionOfRtmpStream("v1"));
        SeekBar seekBar = a.findViewById(R.id.media_player_seekbar);
        seekBar.setProgress(60);
        // setProgress alone never calls onStopTrackingTouch, so the listener is called directly to
        // end the drag, and the seek reaches the room as time 60.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(60, RoomServer.get().docs().cloudVideo.getValue().time);

        // Speed menu: 2x; loop menu: play once, so at the end nothing plays.
        a.findViewById(R.id.media_player_rate_tv).performClick();
        // The speed menu is the newest popup of the application, and its list is found by type
        // inside it.
        ListView rates = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // Position 4 is the entry that sets the speed to 2, as the next assertion shows; the view,
        // position and id passed all point to that row.
        rates.performItemClick(rates.getChildAt(4), 4, 4);
        assertEquals(2f, RoomServer.get().docs().cloudVideo.getValue().speed, 0f);
        a.findViewById(R.id.media_player_loop_iv).performClick();
        // The loop menu is now the newest popup, and its no-loop row is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bjy_group_player_no_loop_ll).performClick();
        // At 2x speed, the 35 seconds from 60 s to 1:35 take 17.5 s, so 20 s of clock runs past
        // the end, and with no loop the status goes to NOT_PLAY.
        tick(20000);
        assertEquals(LPConstants.LPCloudVideoStatus.NOT_PLAY, RoomServer.get().docs().cloudVideo.getValue().status);

        // Closing takes the player off the board.
        View player = a.findViewById(R.id.media_player_videoView);
        View window = player;
        while (window.findViewById(R.id.window_titled_close) == null) window = (View) window.getParent();
        window.findViewById(R.id.window_titled_close).performClick();
        Classroom.idle(300);
        // The player view is no longer shown once its window is closed and the looper has run.
        assertFalse(player.isShown());
    }

    @Test
    public void blackboardShowsTheGroupLabelThatFollowsGroupChanges() throws Exception {
        // The sample room is read as JSON, mediaGroup is turned on, and the result is written to a
        // temporary file that the activity starts from.
        JsonObject room = JsonParser.parseString(new String(Files.readAllBytes(new File(Classroom.SAMPLE_ROOM).toPath()))).getAsJsonObject();
        room.addProperty("mediaGroup", true);
        File file = folder.newFile("group-room.json");
        Files.write(file.toPath(), room.toString().getBytes());
        GroupClassActivity a = Classroom.start(file.getPath(), "S2025", "Sun Yu");
        ViewGroup sync = a.findViewById(R.id.activity_group_class_sync_container);
        // The blackboard layer is taken as the first child of the sync container, and its first
        // child as the ImageView holding the background.
        BlackboardLayer blackboard = (BlackboardLayer) sync.getChildAt(0);

        // With no background image the board takes the theme's blackboard colour.
        assertEquals(ThemeDataUtil.getColorFromThemeConfigByAttrId(a, R.attr.base_theme_blackboard_color),
                ((ColorDrawable) ((ImageView) blackboard.getChildAt(0)).getDrawable()).getColor());

        // A classmate joins the group: the label names the student's group, with a reminder.
        LPUserModel classmate = new LPUserModel("3099", "3099", "Kim", LPConstants.LPUserType.Student);
        classmate.groupId = 1;
        // The classmate's groupId is set before the join, so the room sees the join with that
        // group already set.
        RoomServer.get().userJoin(classmate);
        Classroom.idle(300);
        assertTrue(Classroom.shows(blackboard, "Group: Red team"));
        assertTrue(Classroom.shows(a.getWindow().getDecorView(), "You were put in a group"));

        // The student is taken out of the group while it goes on: the label goes, with a reminder.
        RoomServer.get().setUserGroup(a.getRouter().getLiveRoom().getCurrentUser().getUserId(), 0);
        Classroom.idle(300);
        assertFalse(Classroom.shows(blackboard, "Group: Red team"));
        assertTrue(Classroom.shows(a.getWindow().getDecorView(), "You were taken out of your group"));
    }

    @Test
    public void blackboardScrollsToItsNextPageAndShowsThePageCounter() throws Exception {
        JsonObject room = JsonParser.parseString(new String(Files.readAllBytes(new File(Classroom.SAMPLE_ROOM).toPath()))).getAsJsonObject();
        // With three blackboard pages, the scrolling child is three times the height of the
        // viewport, which is one page.
        room.getAsJsonObject("partnerConfig").addProperty("liveBlackboardPages", 3);
        File file = folder.newFile("pages-room.json");
        Files.write(file.toPath(), room.toString().getBytes());
        GroupClassActivity a = Classroom.start(file.getPath(), "T2024", "Teacher Li");
        ScrollView board = find(a.findViewById(R.id.activity_group_class_sync_container), ScrollView.class);
        int page = board.getHeight();
        assertEquals(3 * page, board.getChildAt(0).getHeight());

        // The teacher drags the board up by a page once past the touch slop, and holds still before lifting.
        int dragging = page - 10 - ViewConfiguration.get(a).getScaledTouchSlop() - 1;
        // The last three points are the same, so the pointer has stopped when it lifts and the
        // board stays a page down.
        int[] path = {page - 10, dragging, dragging - page, dragging - page, dragging - page};
        for (int i = 0; i < path.length; i++) {
            // The first event is DOWN, the last is UP, and every event between them is MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 500 ms apart at x 300, and all share a down time of 0, as one gesture
            // needs.
            board.dispatchTouchEvent(MotionEvent.obtain(0, i * 500L, action, 300, path[i], 0));
        }
        Classroom.idle(300);
        assertEquals(page, board.getScrollY());
        // After one page of scrolling, the counter shows the second of three pages.
        assertTrue(Classroom.shows(a.getWindow().getDecorView(), "2/3"));
    }

    @Test
    public void toolbarPopupsSetTheSharedPaintAndTheTextBoxStreamsText() throws Exception {
        GroupClassActivity a = teacherWithCourseware();
        View root = a.getWindow().getDecorView();
        PPTView board = open(a, "Lesson 1.pptx").getPPTView();
        a.findViewById(R.id.course_ware_close).performClick();
        Classroom.idle(300);

        // The shape tool opens the graph menu: oval, the widest stroke, the first colour.
        Classroom.withText(root, "Shape").performClick();
        PopupWindow graph = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(graph.isShowing());
        List<View> items = new ArrayList<>();
        // collectClickable gathers every view with a click listener, in depth-first order with
        // parents before children, so indexes 4 and 12 depend on the popup's layout order: oval
        // and the widest stroke, as the assertions show.
        collectClickable(graph.getContentView(), items);
        items.get(4).performClick();
        items.get(12).performClick();
        assertEquals(LPConstants.ShapeType.Oval, board.getShapeType());
        assertEquals(LPConstants.PPTEditMode.ShapeMode, board.getPPTEditMode());
        assertEquals(6f, board.getCustomShapeStrokeWidth(), 0);
        // The board's paint colour must match the colour in the paint state that ShapePaint.of
        // keeps for this router.
        assertEquals(ShapePaint.of(a.getRouter()).getShapeColor(), board.getPaintColor());

        // The text tool: a tap on the board opens the text box; typing streams, send ends it.
        List<Map<?, ?>> sent = new ArrayList<>();
        // Every DrawTextSend event that is a Map is recorded, so the last one is the event sent
        // when the text box ends.
        a.getRouter().getSubjectByKey(EventKey.DrawTextSend).ofType(Map.class).subscribe(sent::add);
        Classroom.withText(root, "Text").performClick();
        // Choosing the text tool closes the graph popup.
        assertFalse(graph.isShowing());
        // The tap is on the PPT board, which decides the document the text goes to.
        board.performClick();
        Classroom.idle(300);
        EditText text = a.findViewById(R.id.window_message_send_et);
        assertTrue(text.isShown());
        text.setText("F = ma");
        a.findViewById(R.id.window_message_send_btn).performClick();
        Classroom.idle(300);
        assertEquals("F = ma", sent.get(sent.size() - 1).get("afterText"));
        // The end flag is sent as the string "true", not as a boolean.
        assertEquals("true", sent.get(sent.size() - 1).get("end"));
        assertFalse(text.isShown());
        // The text lands on the board that was tapped for it, not on the blackboard.
        assertEquals("F = ma", ((TextShape) RoomServer.get().docs().getShapes("d1", 0).get(0)).getText());
        // Document id "0" is the blackboard here, and its page 0 has no shapes.
        assertTrue(RoomServer.get().docs().getShapes("0", 0).isEmpty());
    }

    @Test
    public void aPlayedImageIsScaledReorderedAndErasedFromTheBitmapBar() throws Exception {
        JsonObject room = JsonParser.parseString(new String(Files.readAllBytes(new File(Classroom.SAMPLE_ROOM).toPath()))).getAsJsonObject();
        // The image URL points to an empty temporary file.
        String url = folder.newFile("Map.png").toURI().toString();
        JsonObject image = new JsonObject();
        image.addProperty("id", "d3");
        image.addProperty("name", "Map.png");
        image.addProperty("ext", ".png");
        image.addProperty("url", url);
        // The image is added to the room's existing documents, so the sample's own documents stay.
        room.getAsJsonArray("documents").add(image);
        File file = folder.newFile("image-room.json");
        Files.write(file.toPath(), room.toString().getBytes());
        GroupClassActivity a = Classroom.start(file.getPath(), "T2024", "Teacher Li");
        // The courseware panel is opened the same way teacherWithCourseware does, but in the
        // edited room.
        a.findViewById(R.id.iv_courseware).performClick();
        Classroom.idle(300);

        // Playing the image twice puts two image shapes on the blackboard's page.
        View play = ((View) Classroom.withText(a.getWindow().getDecorView(), "Map.png").getParent()).findViewById(R.id.course_ware_item_action);
        play.performClick();
        // Each click adds its own image shape, so two clicks give two shapes.
        play.performClick();
        a.findViewById(R.id.course_ware_close).performClick();
        Classroom.idle(300);
        List<Shape> shapes = RoomServer.get().docs().getShapes("0", 0);
        assertEquals(2, shapes.size());
        BitmapShape first = (BitmapShape) shapes.get(0);
        assertEquals(url, first.url);

        // A tap on the image selects it and shows the bar; the slider scales it, "to top" raises it.
        a.findViewById(R.id.activity_group_class_sync_container).findViewWithTag(first).performClick();
        SeekBar scale = a.findViewById(R.id.activity_bitmap_setting_bar);
        assertTrue(scale.isShown());
        // The start and stop tracking calls are made by hand around setProgress, the way a real
        // drag on the slider would call them, and the stop sets the scale to 80.
        shadowOf(scale).getOnSeekBarChangeListener().onStartTrackingTouch(scale);
        scale.setProgress(80);
        shadowOf(scale).getOnSeekBarChangeListener().onStopTrackingTouch(scale);
        assertEquals(80, first.scale);
        a.findViewById(R.id.activity_bitmap_setting_to_top).performClick();
        // After "to top" the selected shape comes last in the page's list, after the other image.
        assertEquals(List.of(shapes.get(1), first), RoomServer.get().docs().getShapes("0", 0));

        // Erase takes it off the board, and the bar goes.
        a.findViewById(R.id.activity_bitmap_setting_clear).performClick();
        Classroom.idle(300);
        assertEquals(List.of(shapes.get(1)), RoomServer.get().docs().getShapes("0", 0));
        // The erased shape's tagged view is gone from the sync container.
        assertNull(a.findViewById(R.id.activity_group_class_sync_container).findViewWithTag(first));
        assertFalse(scale.isShown());
    }

    @Test
    public void studentHandsInHomeworkOnceTheTeacherAllowsIt() throws Exception {
        GroupClassActivity a = Classroom.start(Classroom.SAMPLE_ROOM, "S2024", "Sun Yu");
        a.findViewById(R.id.iv_homework).performClick();
        Classroom.idle(300);
        View handIn = a.findViewById(R.id.course_ware_upload_homework);
        assertFalse(handIn.isShown());
        // Homework upload is turned on for this id through the room, and the looper then shows the
        // hand-in button.
        RoomServer.get().docs().setAllowUploadHomework("2001", true);
        Classroom.idle(300);
        assertTrue(handIn.isShown());

        // The first time, the window says which files homework takes; "don't remind" stops that.
        handIn.performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind.isShowing());
        // The dialog's negative button is the "don't remind" choice, after which the file picker
        // opens.
        remind.findViewById(com.baijiayun.livebase.R.id.bjysc_base_dialog_negative).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File essay = folder.newFile("essay.pdf");
        Files.write(essay.toPath(), new byte[]{4, 5});
        // The picker is answered with the essay's URI, and the uploaded file is listed with the
        // student's name.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(essay)));
        Classroom.idle(300);
        assertTrue(Classroom.shows(a.getWindow().getDecorView(), "essay.pdf · Sun Yu"));
        // ShadowDialog.reset clears the latest dialog, so a null next means the second click
        // showed no reminder.
        ShadowDialog.reset();
        handIn.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // The teacher closes homework: the button goes.
        RoomServer.get().docs().setAllowUploadHomework("2001", false);
        Classroom.idle(300);
        assertFalse(handIn.isShown());
    }

    @Test
    public void studentFollowsTheTeachersWindowsWithoutTheirControls() throws Exception {
        GroupClassActivity teacher = teacherWithCourseware();
        PPTWindow lesson = open(teacher, "Lesson 1.pptx");
        // The student enters after the teacher has opened the document, so the window comes from
        // the room's state at entry.
        GroupClassActivity student = Classroom.start("S2024", "Sun Yu");

        // The student, entering later, finds the same document on the board, without close or maximise.
        PPTWindow seen = student.getRouter().getQueueByKey(EventKey.PPTWindows, PPTWindow.class).peek();
        assertEquals("Lesson 1.pptx", seen.getDocName());
        assertFalse(seen.getView().findViewById(R.id.window_titled_close).isShown());
        assertFalse(seen.getView().findViewById(R.id.window_titled_max_in_sync_layer).isShown());

        // The teacher's maximise and close reach the student.
        lesson.getView().findViewById(R.id.window_titled_max_in_sync_layer).performClick();
        Classroom.idle(300);
        assertTrue(seen.isMaxInSync());
        lesson.getView().findViewById(R.id.window_titled_close).performClick();
        Classroom.idle(300);
        // After the teacher closes the window, the student's queue is empty and no window is left
        // maximised.
        assertTrue(student.getRouter().getQueueByKey(EventKey.PPTWindows, PPTWindow.class).isEmpty());
        assertNull(student.getRouter().getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class));
    }

    @Test
    public void closingTheMaximisedTabHandsItsPlaceToAnotherWindow() throws Exception {
        GroupClassActivity a = teacherWithCourseware();
        PPTWindow lesson = open(a, "Lesson 1.pptx");
        PPTWindow sheet = open(a, "Worksheet.pdf");
        sheet.getView().findViewById(R.id.window_titled_max_in_sync_layer).performClick();
        Classroom.idle(300);
        PPTTabLayer tabs = a.getRouter().getValueByKey(EventKey.PPTTabLayer, PPTTabLayer.class);
        ((View) Classroom.withText(tabs, "Worksheet.pdf").getParent()).findViewById(R.id.iv_close).performClick();
        Classroom.idle(300);
        assertSame(lesson, a.getRouter().getValueByKey(EventKey.MaxScreenPPTWindow, PPTWindow.class));
        // The queue is copied into an ArrayList because List.equals only matches another List, and
        // the copy keeps the queue's order.
        assertEquals(List.of(lesson), new ArrayList<>(a.getRouter().getQueueByKey(EventKey.PPTWindows, PPTWindow.class)));
        assertEquals(List.of("d1"), maximised());
        // The room has one doc view left, for the remaining window.
        assertEquals(1, RoomServer.get().docs().getDocViews().size());
    }

    @Test
    public void aSixteenthDocumentIsRefused() throws Exception {
        JsonObject room = JsonParser.parseString(new String(Files.readAllBytes(new File(Classroom.SAMPLE_ROOM).toPath()))).getAsJsonObject();
        JsonArray docs = new JsonArray();
        // Sixteen one-page documents, d1 to d16, replace the sample's document list.
        for (int i = 1; i <= 16; i++) {
            JsonObject doc = new JsonObject();
            doc.addProperty("id", "d" + i);
            doc.addProperty("name", "Sheet " + i + ".pdf");
            doc.addProperty("ext", ".pdf");
            doc.addProperty("pageCount", 1);
            doc.addProperty("width", 1240);
            doc.addProperty("height", 1754);
            docs.add(doc);
        }
        room.add("documents", docs);
        File file = folder.newFile("many-docs.json");
        Files.write(file.toPath(), room.toString().getBytes());
        GroupClassActivity a = Classroom.start(file.getPath(), "T2024", "Teacher Li");
        a.findViewById(R.id.iv_courseware).performClick();
        Classroom.idle(300);
        // open throws when no window appears, so it is used only for the fifteen documents that
        // are accepted.
        for (int i = 1; i <= 15; i++) open(a, "Sheet " + i + ".pdf");
        View row = (View) Classroom.withText(a.getWindow().getDecorView(), "Sheet 16.pdf").getParent();
        // The sixteenth row is clicked directly, because open would fail when no window appears
        // for it.
        row.findViewById(R.id.course_ware_item_action).performClick();
        Classroom.idle(300);
        assertEquals("At most 15 documents can be open", ShadowToast.getTextOfLatestToast());
        // Both the router's queue and the room stay at fifteen, so the refused document adds
        // nothing.
        assertEquals(15, a.getRouter().getQueueByKey(EventKey.PPTWindows, PPTWindow.class).size());
        assertEquals(15, RoomServer.get().docs().getDocViews().size());
    }

    /**
     * A virtual clock that moves only through advanceTimeBy, reached by tick and by the scheduler
     * hook in the media test.
     */
    private static final TestScheduler clock = new TestScheduler();

    @After
    public void resetClock() {
        // The scheduler hook is removed so that later tests get the normal computation scheduler
        // again.
        RxJavaPlugins.reset();
    }

    /** Time goes on for the looper and for the player's once-a-second clock. */
    private static void tick(long millis) {
        // The loop runs once per started 500 ms, so tick(2000) takes four steps and tick(3000)
        // six, and each step runs the looper before moving the clock.
        for (long t = 0; t < millis; t += 500) {
            Classroom.idle(500);
            clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        }
        // A last short idle lets the looper handle whatever the last clock step posted.
        Classroom.idle(100);
    }

    /**
     * A depth-first search with the node checked before its children; it returns the first view of
     * the type, or null if none is found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectClickable(View view, List<View> out) {
        // A group with a listener is added before its children, which keeps the order parents
        // before children that the index lookups rely on.
        if (view.hasOnClickListeners()) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectClickable(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The documents the room has maximised or full screen. */
    private static List<String> maximised() throws Exception {
        List<String> ids = new ArrayList<>();
        for (LPDocViewElementModel element : RoomServer.get().docs().getDocViews()) {
            // Ids come in the order of getDocViews, and a document counts if it is either
            // maximised or full screen.
            if (element.max == 1 || element.full == 1) ids.add(element.docId);
        }
        return ids;
    }

    /** The teacher enters the sample room and opens courseware management from the left menu. */
    static GroupClassActivity teacherWithCourseware() throws Exception {
        // The sample room is entered as a teacher, and the courseware button opens the management
        // panel.
        GroupClassActivity a = Classroom.start(Classroom.SAMPLE_ROOM, "T2024", "Teacher Li");
        a.findViewById(R.id.iv_courseware).performClick();
        Classroom.idle(300);
        return a;
    }

    static void upload(GroupClassActivity a, int buttonId, File file) {
        a.findViewById(buttonId).performClick();
        // The click must start an activity for a result; otherwise pick is null and the next line
        // fails.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // RESULT_OK with the file's URI as data is delivered the way a real picker's answer would
        // be.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Classroom.idle(300);
    }

    /** Taps the open action of the document's row in the courseware panel; returns its new window. */
    static PPTWindow open(GroupClassActivity a, String name) {
        // The document's name text sits inside its row, and the row holds the open button.
        View row = (View) Classroom.withText(a.getWindow().getDecorView(), name).getParent();
        row.findViewById(R.id.course_ware_item_action).performClick();
        Classroom.idle(300);
        // After the looper runs, the first window in the queue with that document name is
        // returned.
        for (PPTWindow window : a.getRouter().getQueueByKey(EventKey.PPTWindows, PPTWindow.class)) {
            if (name.equals(window.getDocName())) return window;
        }
        throw new AssertionError("no window for " + name);
    }

    static boolean isUnder(View view, View ancestor) {
        // The walk stops when a parent is not a View, which is the case at the top of the window.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) return true;
        }
        return false;
    }
}
