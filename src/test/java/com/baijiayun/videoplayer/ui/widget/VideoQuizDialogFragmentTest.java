/*
 * Starts a video quiz host with two quizzes given out of time order: q2 at 10 s and skippable, q1
 * at 5 s and not. A listener logs each callback to a list. When playback reaches 5 s the player
 * pauses and q1 shows. Choosing the right option and pressing confirm twice yields a commit and a
 * finish, closes the dialog and restarts playback. When playback reaches 10 s q2 shows, and its
 * skip button reports a skip. The final list checks the order and content of every callback.
 */
package com.baijiayun.videoplayer.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.network.request.VideoQuizAnswerModel;
import com.baijiayun.videoplayer.bean.VideoQuizListModel.VideoQuizModel;
import com.baijiayun.videoplayer.bean.VideoQuizListModel.VideoQuizOptionModel;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.ui.PlaybackExampleActivity;
import com.baijiayun.videoplayer.ui.PlaybackExampleHost;
import com.baijiayun.videoplayer.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A quiz shows when playback reaches its time; answer, skip and finish reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class VideoQuizDialogFragmentTest {

    /**
     * Builds a quiz for video "v1" with three options ordered 0 to 2. Each option carries the quiz
     * id as its question id.
     */
    private static VideoQuizModel quiz(String id, int showTime, boolean hasSkip) {
        VideoQuizModel quiz = new VideoQuizModel();
        quiz.videoId = "v1";
        quiz.showTime = showTime;
        quiz.title = "Question " + id;
        quiz.hasSkip = hasSkip;
        quiz.optionList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            VideoQuizOptionModel option = new VideoQuizOptionModel();
            option.questionId = id;
            option.displayOrder = i;
            option.value = "option " + i;
            // Only the option with display order 1 is right (isRight 1); the others are 0.
            option.isRight = i == 1 ? 1 : 0;
            quiz.optionList.add(option);
        }
        return quiz;
    }

    @Test
    public void quizzesShowAtTheirTimeAndReportAnswers() {
        PlaybackExampleActivity activity = Robolectric.buildActivity(PlaybackExampleActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        // q2 is listed before q1, yet q1 must show first, so quizzes are taken by showTime rather
        // than list order.
        PlaybackExampleHost.VideoQuizHost host = activity.startVideoQuiz(Arrays.asList(quiz("q2", 10, true), quiz("q1", 5, false)),
                new VideoQuizDialogFragment.SubmitClickListener() {
                    @Override
                    public void commit(VideoQuizAnswerModel answer) {
                        events.add("commit " + answer.questionId + " " + answer.solution + " " + answer.isRight);
                    }

                    @Override
                    public void skip(VideoQuizAnswerModel answer) {
                        events.add("skip " + answer.questionId + " " + answer.solution);
                    }

                    @Override
                    public void finish(int backoffTimeIfWrong) {
                        events.add("finish " + backoffTimeIfWrong);
                    }
                });
        activity.player.play();
        // Seven seconds of looper time pass q1's time. The position still reads 5 because the
        // player was paused there when the quiz showed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(host.dialog.isAdded());
        assertEquals(5, activity.player.getCurrentPosition());
        assertEquals(PlayerStatus.STATE_PAUSED, activity.player.getPlayerStatus());

        View content = host.dialog.getDialog().findViewById(R.id.video_quiz_content_container);
        RecyclerView options = content.findViewById(R.id.video_quiz_options_recycler);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the right option.
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        TextView confirm = host.dialog.getDialog().findViewById(R.id.video_quiz_confirm_tv);
        confirm.performClick();
        // The two confirm clicks together give one commit and one finish in the log below. After
        // them the dialog is gone and playback has restarted.
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.dialog.isAdded());
        assertEquals(PlayerStatus.STATE_STARTED, activity.player.getPlayerStatus());

        // Six more seconds from 5 s take playback past q2's 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(host.dialog.isAdded());
        host.dialog.getDialog().findViewById(R.id.video_quiz_skip_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For q1 the log reads solution 1 and right 1, then finish with backoff −1. For q2 the
        // skip reports solution −1.
        assertEquals(Arrays.asList("commit q1 1 1", "finish -1", "skip q2 -1"), events);
    }
}
