/*
 * Runs a playback activity through stop and resume to check the floating window. Without the
 * overlay permission, stopping shows an alert dialog and the video view stays where it was. With
 * the permission, stopping moves the video view into a container with id video_container while the
 * player keeps playing. The seek bar and play button in that window follow and control the player.
 * Resuming puts the view back in its original parent as the first child.
 */
package com.baijiayun.videoplayer.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.ui.PlaybackExampleActivity;
import com.baijiayun.videoplayer.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** On stop the video moves into the floating window (asking for the overlay permission first), controls follow the player, on resume it goes back. */
@RunWith(RobolectricTestRunner.class)
public class PiPHelperTest {

    @Test
    public void stopMovesVideoToFloatingWindowAndResumeBringsItBack() {
        ActivityController<PlaybackExampleActivity> controller = Robolectric.buildActivity(PlaybackExampleActivity.class).setup();
        PlaybackExampleActivity activity = controller.get();
        // The original parent is kept so both the denied case and the final resume can check that
        // the video is back in it.
        ViewGroup parent = (ViewGroup) activity.videoView.getParent();
        activity.player.play();

        // With the permission denied, stopping must ask for it instead of moving the video.
        ShadowSettings.setCanDrawOverlays(false);
        controller.pause().stop();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertSame(parent, activity.videoView.getParent());

        // restart, start, resume brings the activity back to the foreground. The permission dialog
        // is dismissed before the second stop.
        controller.restart().start().resume();
        ShadowDialog.getLatestDialog().dismiss();
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().stop();
        ViewGroup pipContainer = (ViewGroup) activity.videoView.getParent();
        assertEquals(R.id.video_container, pipContainer.getId());
        // Playback continues inside the floating window.
        assertEquals(PlayerStatus.STATE_STARTED, activity.player.getPlayerStatus());

        SeekBar seekBar = pipContainer.getRootView().findViewById(R.id.player_seek_bar);
        // After three seconds of looper time, the window's seek bar must equal the player's
        // position, which is at least 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(activity.player.getCurrentPosition(), seekBar.getProgress());
        assertTrue(seekBar.getProgress() >= 3);
        pipContainer.getRootView().findViewById(R.id.play_iv).performClick();
        assertEquals(PlayerStatus.STATE_PAUSED, activity.player.getPlayerStatus());
        // A pause made by clicking the window's play button leaves isPlayingWhenPause false.
        assertFalse(activity.player.isPlayingWhenPause());

        controller.restart().start().resume();
        assertSame(parent, activity.videoView.getParent());
        // Index 0 means the video goes back in front of any siblings in its parent, not appended
        // after them.
        assertEquals(0, parent.indexOfChild(activity.videoView));
    }
}
