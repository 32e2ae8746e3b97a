/*
 * Shows a five-option answer sheet with a 30-second countdown and checks its timing, layout,
 * selection and submit. The countdown text falls by one per second of looper time. The five
 * options are laid out in two rows. With only option C correct, a later click replaces an earlier
 * one. The presenter's checked set and submitted list record option indexes, and submitting
 * removes the sheet.
 */
package com.baijiayun.videoplayer.ui.playback.toolbox.answersheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.playback.bean.models.LPAnswerSheetOptionModel;
import com.baijiayun.videoplayer.ui.PlaybackExampleActivity;
import com.baijiayun.videoplayer.ui.PlaybackExampleHost;
import com.baijiayun.videoplayer.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Round option buttons, radio behaviour with one correct option, countdown, submit through the presenter. */
@RunWith(RobolectricTestRunner.class)
public class QuestionToolFragmentTest {

    @Test
    public void singleAnswerSheetCountsDownAndSubmits() {
        PlaybackExampleActivity activity = Robolectric.buildActivity(PlaybackExampleActivity.class).setup().get();
        List<LPAnswerSheetOptionModel> options = new ArrayList<>();
        for (String text : new String[]{"A", "B", "C", "D", "E"}) {
            LPAnswerSheetOptionModel option = new LPAnswerSheetOptionModel();
            option.text = text;
            // Only C is marked correct; with a single correct option the sheet behaves as single
            // choice.
            option.isCorrect = text.equals("C");
            options.add(option);
        }
        PlaybackExampleHost.AnswerSheetPresenter presenter = activity.showAnswerSheet("Which one?", options, 30);

        TextView countDown = activity.findViewById(R.id.dialog_question_tool_countDown);
        assertEquals("00:30", countDown.getText().toString());
        // 2100 ms covers two one-second ticks, so 00:30 becomes 00:28. The extra 100 ms keeps the
        // check off an exact tick boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:28", countDown.getText().toString());

        LinearLayout rows = activity.findViewById(R.id.dialog_question_tool_options);
        // Five options take two rows; the first child of each row is A (index 0) and E (index 4).
        assertEquals(2, rows.getChildCount());
        TextView a = (TextView) ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
        TextView e = (TextView) ((LinearLayout) rows.getChildAt(1)).getChildAt(0);
        a.performClick();
        e.performClick();
        // E was clicked after A, so only index 4 is left checked. The tags below are the values
        // the fragment leaves on each button after this click order.
        assertEquals(Collections.singleton(4), presenter.checked);
        assertEquals(true, a.getTag());
        assertEquals(false, e.getTag());

        activity.findViewById(R.id.dialog_btn_submit).performClick();
        assertEquals(Collections.singletonList(4), presenter.submitted);
        // After submit the sheet is gone, so its button can no longer be found in the activity.
        assertNull(activity.findViewById(R.id.dialog_btn_submit));
    }
}
