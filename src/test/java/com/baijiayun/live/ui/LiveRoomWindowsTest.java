/*
 * Opens and closes the triple room's windows. The bonus points window and the announcement editor
 * are added as children of the toolbox container, so a child count of one or zero tells open from
 * closed. Saving an announcement writes it to the room server. Slide management is a fragment that
 * is shown and hidden, and it records an uploaded document taken from a picked file. A second test
 * runs the countdown timer over the room from two seconds until it hides.
 */
package com.baijiayun.live.ui;

import static com.baijiayun.live.ui.LiveRoomTestSupport.findText;
import static com.baijiayun.live.ui.LiveRoomTestSupport.idle;
import static com.baijiayun.live.ui.LiveRoomTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baijiayun.live.ui.pptpanel.pptmanage.PPTManageWindow;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.base.BaseUIConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LiveRoomWindowsTest {

    @After
    public void leave() {
        RoomServer.reset();
    }

    @Test
    public void bonusPointsAnnouncementAndSlideManagementOpenAndClose() throws Exception {
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "T2024", "Li Lei");
        ViewGroup windows = activity.findViewById(R.id.activity_live_toolbox);

        activity.getRouterViewModel().getActionShowBonusPointsWindow().setValue(true);
        // Setting the router action opens the window without an idle; the close icon removes it
        // from the toolbox again.
        assertEquals(1, windows.getChildCount());
        windows.findViewById(R.id.bonus_points_close_iv).performClick();
        assertEquals(0, windows.getChildCount());

        findText(activity.findViewById(R.id.activity_live_room_pad_room_top_container), activity.getString(R.string.bjy_pad_announcement)).performClick();
        idle();
        assertEquals(1, windows.getChildCount());
        ((EditText) windows.findViewById(R.id.bjy_base_announcement_edit)).setText("Quiz on Monday");
        windows.findViewById(R.id.bjy_base_announcement_save).performClick();
        idle();
        // Saving stores the text on the room server, and the open window then shows the saved
        // text.
        assertEquals("Quiz on Monday", RoomServer.get().getAnnouncement().content);
        assertNotNull(findText(windows, "Quiz on Monday"));
        windows.findViewById(R.id.iv_complex_window_exit).performClick();
        assertEquals(0, windows.getChildCount());

        View pptSlot = activity.findViewById(R.id.activity_live_room_pad_room_ppt_container);
        findText(pptSlot, activity.getString(R.string.bjy_pad_ppt_manage)).performClick();
        idle();
        // The cast assumes that the fragment in the manage container is a PPTManageWindow; any
        // other fragment would fail here.
        PPTManageWindow manage = (PPTManageWindow) activity.getSupportFragmentManager().findFragmentById(R.id.activity_live_room_ppt_manage);
        assertTrue(manage.isVisible());

        File slides = File.createTempFile("lesson", ".pdf");
        Files.write(slides.toPath(), new byte[]{1, 2, 3});
        // The request code is the Document upload type's value, so the returned file is handled as
        // a document upload.
        int request = BaseUIConstant.UploadType.Document.getValue();
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), request);
        // receiveResult hands back the temporary file's URI with RESULT_OK for the recorded
        // GET_CONTENT intent, just as a file picker would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(slides)));
        idle();
        // Uploads are keyed by file path and map to their type; the row text adds the type in
        // brackets, e.g. lesson….pdf (Document).
        assertEquals(BaseUIConstant.UploadType.Document, manage.getUploads().get(slides.getPath()));
        assertNotNull(findText(manage.requireView(), slides.getName() + " (Document)"));

        manage.requireView().findViewById(R.id.bjy_pad_ppt_manage_close).performClick();
        idle();
        // Closing hides the fragment but keeps it attached, so isHidden is true rather than the
        // fragment being gone.
        assertTrue(manage.isHidden());
    }

    @Test
    public void timerCountsDownOverTheRoomAndHidesAtZero() {
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "S2024", "Xiao Ming");
        // The pair is (show, seconds); with 2 seconds the first text shown is 00:02.
        activity.getRouterViewModel().getShowTimerShowy().setValue(new kotlin.Pair<>(true, 2L));
        View countdown = activity.findViewById(R.id.bjy_base_live_countdown);
        assertNotNull(findText(activity.findViewById(R.id.activity_live_room_pad_background), "00:02"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("00:01", ((android.widget.TextView) countdown).getText().toString());
        // Each second of looper time is one tick: 2 goes to 1 and shows 00:01, and reaching 0
        // hides the countdown instead of showing 00:00.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, countdown.getVisibility());
    }
}
