/*
 * Drives a playback activity in landscape to check the key frame panel. A custom event carries
 * three key frames into the video view. Two bookmark clicks slide the panel out and back. Clicking
 * a list row then seeks the player to that row's time offset. The main looper is idled after each
 * step, so posted work and the slide animation finish before each assertion.
 */
package com.baijiayun.videoplayer.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.videoplayer.bean.keyframe.KeyFrameBean;
import com.baijiayun.videoplayer.bean.keyframe.KeyFrameModel;
import com.baijiayun.videoplayer.ui.PlaybackExampleActivity;
import com.baijiayun.videoplayer.ui.R;
import com.baijiayun.videoplayer.ui.event.UIEventKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/** In landscape the key frame panel slides out and in, and picking a key frame seeks the player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class KeyFrameComponentTest {

    @Test
    public void panelSlidesAndPickSeeks() {
        PlaybackExampleActivity activity = Robolectric.buildActivity(PlaybackExampleActivity.class).setup().get();
        KeyFrameModel model = new KeyFrameModel();
        model.list = new ArrayList<>();
        // The second offset, "00:01:05", is 1 × 60 + 5 = 65, which is the position the row click
        // below must seek to.
        for (String time : new String[]{"00:00:00", "00:01:05", "00:05:30"}) {
            KeyFrameBean bean = new KeyFrameBean();
            bean.timeOffset = time;
            bean.title = "part " + time;
            model.list.add(bean);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(UIEventKey.KEY_KEY_FRAME_MODEL, model);
        activity.videoView.sendCustomEvent(UIEventKey.CUSTOM_CODE_KEY_FRAME, bundle);
        // Idling lets the event reach the component and lays out the panel, so the container has a
        // real width to compare against.
        shadowOf(Looper.getMainLooper()).idle();

        View bookmark = activity.findViewById(R.id.keyframe_bookmark);
        View container = activity.findViewById(R.id.keyframe_recycler_container);
        // The panel is the bookmark's parent, and its translationX is what the slide animation
        // changes.
        View panel = (View) bookmark.getParent();
        // A zero width would make the translation checks below pass trivially, so the container is
        // first proven to be laid out.
        assertTrue(container.getWidth() > 0);
        bookmark.performClick();
        // 400 ms of looper time lets the slide finish. Sliding out moves the panel right by
        // exactly the container's width and hides the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(container.getWidth(), panel.getTranslationX(), 0.5f);
        bookmark.performClick();
        // The second click reverses the slide: the container shows again and the translation
        // returns to 0, within half a pixel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(0f, panel.getTranslationX(), 0.5f);

        RecyclerView list = activity.findViewById(R.id.keyframe_recycler);
        // Position 1 holds "00:01:05", so the player should end up at 65.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(65, activity.player.getCurrentPosition());
    }
}
