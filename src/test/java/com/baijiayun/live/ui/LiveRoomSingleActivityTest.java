/*
 * Drives the single pad room under Robolectric on a landscape, tablet-sized screen. It starts the
 * room from a join code and a name and checks that private chat is forbidden. It checks that a
 * message arriving while the chat is closed shows an unread count in the chat header, and that
 * both video slots get a 16:9 height taken from the main video width. It also checks that the
 * eye-care layer follows its router value.
 */
package com.baijiayun.live.ui;

import static com.baijiayun.live.ui.LiveRoomTestSupport.findText;
import static com.baijiayun.live.ui.LiveRoomTestSupport.idle;
import static com.baijiayun.live.ui.LiveRoomTestSupport.idleUntil;
import static com.baijiayun.live.ui.LiveRoomTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.chat.ChatPadFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LiveRoomSingleActivityTest {

    @After
    public void leave() {
        // Drops the room state this test left behind; start resets as well, but only when the next
        // test begins.
        RoomServer.reset();
    }

    @Test
    public void singleRoomForbidsPrivateChatCountsUnreadSizesVideosAndFollowsEyeCare() throws Exception {
        LiveRoomSingleActivity activity = start(LiveRoomSingleActivity.class, "S2024", "Xiao Ming");
        View chatPanel = activity.findViewById(R.id.activity_live_room_pad_room_interaction_container);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_live_room_pad_room_interaction_container) instanceof ChatPadFragment);
        assertTrue(activity.getRouterViewModel().isForbidPrivateChat());
        // findText ignores visibility, so it can find the hidden private-chat label and the test
        // can check that the label is GONE.
        assertEquals(View.GONE, findText(chatPanel, activity.getString(R.string.bjy_pad_chat_private)).getVisibility());

        // Another user's message while the chat is closed raises the count in the chat header.
        RoomServer.get().sendMessage("2001", "Page 12 please", false);
        TextView header = activity.findViewById(R.id.tv_chat_name);
        // The message comes from another thread, so the header is polled for up to about two
        // seconds; contentEquals is used because getText gives a CharSequence.
        assertTrue(idleUntil(() -> "Chat(1)".contentEquals(header.getText())));
        activity.findViewById(R.id.activity_live_room_pad_room_chat_container).performClick();
        idle();
        assertEquals(View.VISIBLE, chatPanel.getVisibility());
        // Opening the chat clears the unread count, so the header drops back from Chat(1) to Chat.
        assertEquals("Chat", header.getText().toString());
        // The line shows the sender's display name rather than the id 2001 passed to sendMessage.
        assertNotNull(findText(chatPanel, "Lin Mei: Page 12 please"));

        // Multiplying before dividing keeps the 16:9 height exact as far as integers allow, e.g. a
        // width of 641 gives 5769 / 16 = 360 after truncation.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.main_video_single_width) * 9 / 16;
        assertEquals(height, activity.findViewById(R.id.activity_live_room_pad_room_main_video_container).getLayoutParams().height);
        assertEquals(height, activity.findViewById(R.id.activity_live_room_pad_room_speaker_video_container).getLayoutParams().height);

        View eyeCare = activity.findViewById(R.id.activity_class_eye_care_layer);
        // The layer is checked straight after setValue with no idle, so the value change must
        // reach the view at once.
        activity.getRouterViewModel().isShowEyeCare().setValue(true);
        assertEquals(View.VISIBLE, eyeCare.getVisibility());
        activity.getRouterViewModel().isShowEyeCare().setValue(false);
        assertEquals(View.GONE, eyeCare.getVisibility());
    }
}
