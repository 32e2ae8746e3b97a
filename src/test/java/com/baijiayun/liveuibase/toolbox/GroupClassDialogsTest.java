package com.baijiayun.liveuibase.toolbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.baijiayun.livebase.widgets.dialog.preview.ChatImgSaveModel;
import com.baijiayun.livebase.widgets.dialog.preview.ChatPictureViewFragment;
import com.baijiayun.livebase.widgets.dialog.preview.ChatSavePicDialogFragment;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.toolbox.screenshare.ScreenShareHelper;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The picture viewer and screen share the group class screen opens, on the sample room (the red-packet rain runs from the start in GroupClassActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class GroupClassDialogsTest {
    private RoomServer server;
    private ToolboxHostActivity activity;
    private String coursewareUrl;

    @Before
    public void setUp() throws Exception {
        RoomConfig config = RoomConfig.fromFile(new File("stubs/rooms/sample-room.json"));
        config.classStarted = true;
        server = RoomServer.load(config);
    }

    /** Enters as the group class screen does. */
    private void enter(String joinCode, String name) {
        activity = ToolboxHostActivity.enter(joinCode, name);
    }

    /** The screen's displayImage: the viewer, whose save opens the save dialog. */
    private void displayImage(ArrayList<String> urls, int position) {
        ChatPictureViewFragment viewer = ChatPictureViewFragment.newInstance(urls, position, true);
        viewer.setCallback(new ChatPictureViewFragment.SimpleChatPicCallback() {
            @Override
            public void save(ChatImgSaveModel chatImgSaveModel) {
                new ChatSavePicDialogFragment(chatImgSaveModel).show(activity.getSupportFragmentManager(), "ChatSavePicDialogFragment");
            }

            @Override
            public void toCourseware(String imgUrl) {
                coursewareUrl = imgUrl;
            }
        });
        viewer.show(activity.getSupportFragmentManager(), "ChatPictureViewFragment");
    }

    @After
    public void tearDown() {
        RoomServer.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The viewer opens at the tapped picture, pages, hands a picture to courseware, and saves one. */
    @Test
    public void pictureViewerPagesAndSaves() throws Exception {
        enter("T2024", "Ms. Li");
        idle();
        File dir = Files.createTempDirectory("pictures").toFile();
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(new File(dir, "a.png").toPath(), bytes);
        Files.write(new File(dir, "b.png").toPath(), new byte[]{9});
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(new File(dir, "a.png").toURI().toString(), new File(dir, "b.png").toURI().toString()));
        displayImage(urls, 1);
        idle();
        View root = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ChatPictureViewFragment")).getView();
        assertEquals("2/2", text(root, R.id.gcdialogs_picture_index));
        ((ViewPager) root.findViewById(R.id.gcdialogs_picture_pager)).setCurrentItem(0, false);
        assertEquals("1/2", text(root, R.id.gcdialogs_picture_index));
        root.findViewById(R.id.gcdialogs_picture_courseware).performClick();
        assertEquals(urls.get(0), coursewareUrl);

        root.findViewById(R.id.gcdialogs_picture_save).performClick();
        idle();
        DialogFragment save = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ChatSavePicDialogFragment");
        save.getView().findViewById(R.id.gcdialogs_save_picture_confirm).performClick();
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "a.png");
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("ChatSavePicDialogFragment") != null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ChatSavePicDialogFragment"));
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    /** Issue 16 job 1: the teacher shares the screen; frames reach the recorder; stopping tears it down. */
    @Test
    public void screenShareStartsDeliversFramesAndStops() throws Exception {
        enter("T2024", "Ms. Li");
        idle();
        ScreenShareHelper helper = new ScreenShareHelper(activity, activity.liveRoom);
        helper.startScreenShare();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScreenShareHelper.REQUEST_CODE_SCREEN_CAPTURE, request.requestCode);

        // The system's grant of the capture permission: a projection token in the result intent.
        boolean[] projectionStopped = new boolean[1];
        Binder token = new Binder();
        token.attachInterface(new IMediaProjection.Default() {
            @Override
            public void stop() {
                projectionStopped[0] = true;
            }
        }, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        CountDownLatch frame = new CountDownLatch(1);
        activity.getLiveRoom().getRecorder().getObservableOfScreenFrame().subscribe(f -> frame.countDown());
        helper.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtras(extras));

        assertTrue(helper.isScreenSharing());
        assertTrue(frame.await(5, TimeUnit.SECONDS));
        assertNotNull(activity.getLiveRoom().getRecorder());

        helper.onDestroy();
        assertFalse(helper.isScreenSharing());
        assertTrue(projectionStopped[0]);
    }
}
