/*
 * Builds one question whose item list holds the question followed by two replies. It shows that
 * question in the question dialog with the loading flag set, then checks the rows: the question
 * text, the replies nested under it with their answer symbol, and an extra loading row. A second
 * call with an empty list and no loading flag must show the empty-state tips instead.
 */
package com.baijiayun.videoplayer.ui.playback.toolbox.questionanswer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.playback.bean.models.LPQuestionPullResItem;
import com.baijiayun.videoplayer.ui.PlaybackExampleActivity;
import com.baijiayun.videoplayer.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Questions with their replies, a loading row, and the empty state. */
@RunWith(RobolectricTestRunner.class)
public class QuestionAnswerFragmentTest {

    /**
     * Builds one list item with a sender name and content. The fixed time means every row binds
     * the same value.
     */
    private static LPQuestionPullResItem.LPQuestionPullListItem item(String name, String content) {
        LPQuestionPullResItem.LPQuestionPullListItem item = new LPQuestionPullResItem.LPQuestionPullListItem();
        item.from = new LPQuestionPullResItem.LPUserModel();
        item.from.name = name;
        item.content = content;
        item.time = 1_700_000_000L;
        return item;
    }

    @Test
    public void questionsWithRepliesLoadingRowAndEmptyState() {
        PlaybackExampleActivity activity = Robolectric.buildActivity(PlaybackExampleActivity.class).setup().get();
        LPQuestionPullResItem question = new LPQuestionPullResItem();
        // The first item is the question itself; the next two are shown as its replies.
        question.itemList.add(item("Lin", "Is chapter 2 on the exam?"));
        question.itemList.add(item("Teacher", "Yes, sections 2.1 to 2.3."));
        question.itemList.add(item("Assistant", "Slides are in the files."));
        List<LPQuestionPullResItem> questions = new ArrayList<>(Collections.singletonList(question));

        // The second argument true adds a loading row after the questions.
        View content = activity.showQuestions(questions, true).getDialog().findViewById(R.id.fragment_question_answer_list);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) content;
        // One question plus the loading row gives 2 adapter items.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Is chapter 2 on the exam?", ((TextView) row.findViewById(R.id.fragment_question_answer_content)).getText().toString());
        LinearLayout replies = row.findViewById(R.id.fragment_question_answer_reply);
        // The two items after the first become two reply views inside the question's row.
        assertEquals(2, replies.getChildCount());
        // Each reply line is marked with the symbol "答".
        assertEquals("答", ((TextView) replies.getChildAt(0).findViewById(R.id.fragment_question_answer_symbol)).getText().toString());
        // Position 1 is the loading row, recognised by its progress view.
        assertNotNull(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_online_user_progress));

        // With an empty list and false there is no row to show, so the empty tips must be visible.
        View empty = activity.showQuestions(new ArrayList<>(), false).getDialog().findViewById(R.id.fragment_question_answer_empty_tips);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
