/*
 * Drives the triple pad room under Robolectric. It checks which fragment fills each slot, and that
 * the slide panel's full-screen button moves the slide view into the full-screen container and
 * back. It also checks how main-screen notices pushed through the room server scroll over the
 * slides, replace each other and go away. Notices are caught with scrolling, which runs the main
 * looper one task at a time, because a whole idle can carry a notice in and out before any check
 * runs. A last test checks that an empty join code ends in an error text in the root container.
 */
package com.baijiayun.live.ui;

import static com.baijiayun.live.ui.LiveRoomTestSupport.findText;
import static com.baijiayun.live.ui.LiveRoomTestSupport.idle;
import static com.baijiayun.live.ui.LiveRoomTestSupport.showsText;
import static com.baijiayun.live.ui.LiveRoomTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.baijiayun.live.ui.pptpanel.PPTFragment;
import com.baijiayun.live.ui.speakpanel.SpeakFragment;
import com.baijiayun.livecore.models.LPMainScreenNoticeModel;
import com.baijiayun.livecore.server.RoomServer;
import com.baijiayun.liveuibase.panel.InteractiveFragment;
import com.baijiayun.liveuibase.panel.MainVideoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LiveRoomTripleActivityTest {

    @After
    public void leave() {
        RoomServer.reset();
    }

    /**
     * Runs the main looper a task at a time until a notice with this text scrolls under root, at
     * most two seconds; the notice goes once it has scrolled past, which the looper may reach in one idle.
     */
    private static View scrolling(View root, String text) throws InterruptedException {
        // 100 rounds with 20 ms sleeps bound the wait at about two seconds; each sleep lets timer
        // threads post work before the looper is drained.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                // showsText needs every ancestor to be visible, so the notice is caught only while
                // it is on screen; findText then returns the view itself.
                if (showsText(root, text)) return findText(root, text);
            }
        }
        // Null means the text was never seen within the wait, which the callers turn into a failed
        // assertNotNull.
        return null;
    }

    @Test
    public void tripleRoomFillsItsSlotsMovesTheSlidesAndScrollsNotices() throws Exception {
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "T2024", "Li Lei");
        assertTrue(fragmentIn(activity, R.id.activity_live_room_pad_room_main_video_container) instanceof MainVideoFragment);
        assertTrue(fragmentIn(activity, R.id.activity_live_room_pad_room_interaction_container) instanceof InteractiveFragment);
        assertTrue(fragmentIn(activity, R.id.activity_live_room_pad_room_videos_container) instanceof SpeakFragment);
        ViewGroup pptSlot = activity.findViewById(R.id.activity_live_room_pad_room_ppt_container);
        // The slot's first child is the slide fragment's container, and that child, not the slot,
        // is what gets moved to full screen.
        View pptContainer = pptSlot.getChildAt(0);
        assertTrue(fragmentIn(activity, pptContainer.getId()) instanceof PPTFragment);

        View fullScreen = findText(pptContainer, activity.getString(R.string.bjy_pad_full_screen));
        fullScreen.performClick();
        idle();
        // Comparing parents proves that the same view instance was moved rather than rebuilt; the
        // second click must put it back into the slot.
        assertEquals(activity.findViewById(R.id.activity_live_room_pad_room_full_screen_container), pptContainer.getParent());
        fullScreen.performClick();
        idle();
        assertEquals(pptSlot, pptContainer.getParent());

        RoomServer.get().setMainScreenNotices("1001", Collections.singletonList(new LPMainScreenNoticeModel("Homework due Friday")));
        assertNotNull(scrolling(pptContainer, "Homework due Friday"));
        // A new list takes the old notice away; an empty one takes away the new.
        RoomServer.get().setMainScreenNotices("1001", Collections.singletonList(new LPMainScreenNoticeModel("Quiz on Monday")));
        assertNotNull(scrolling(pptContainer, "Quiz on Monday"));
        assertFalse(showsText(pptContainer, "Homework due Friday"));
        RoomServer.get().setMainScreenNotices("1001", Collections.emptyList());
        // A single short idle is enough for an empty list to remove the notice that was showing.
        idle();
        assertFalse(showsText(pptContainer, "Quiz on Monday"));
    }

    @Test
    public void secondNoticeScrollsAtTheTickAfterTheFirst() throws Exception {
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "T2024", "Li Lei");
        View pptContainer = ((ViewGroup) activity.findViewById(R.id.activity_live_room_pad_room_ppt_container)).getChildAt(0);
        LPMainScreenNoticeModel first = new LPMainScreenNoticeModel("Homework due Friday");
        // The first notice gets a roll interval of 1, and the test expects the second notice to
        // start at the next tick once the first has gone.
        first.rollInterval = 1;
        RoomServer.get().setMainScreenNotices("1001", Arrays.asList(first, new LPMainScreenNoticeModel("Quiz on Monday")));
        assertNotNull(scrolling(pptContainer, "Homework due Friday"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the first notice scrolls past and goes
        assertFalse(showsText(pptContainer, "Homework due Friday"));
        View second = scrolling(pptContainer, "Quiz on Monday");
        assertNotNull(second);
        idle();
        // A negative translationX after one more idle shows that the second notice is actually
        // moving left, not just attached.
        assertTrue(second.getTranslationX() < 0);
    }

    @Test
    public void emptyJoinCodeEndsInTheLoadingWindowsError() {
        // An empty join code still lets the activity start; the error text is looked for anywhere
        // under the root container.
        LiveRoomTripleActivity activity = start(LiveRoomTripleActivity.class, "", "Li Lei");
        assertNotNull(findText(activity.findViewById(R.id.activity_live_room_root_container), "join code is empty"));
    }

    /**
     * Returns the fragment attached to this container id through the support fragment manager, or
     * null if there is none.
     */
    private static Fragment fragmentIn(LiveRoomTripleActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }
}
