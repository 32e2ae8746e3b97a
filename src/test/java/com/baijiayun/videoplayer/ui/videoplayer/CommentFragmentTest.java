/*
 * Checks the comment list that the activity shows through its presenter. The first test loads 15
 * comments, sees a first page of 10, and pulls up twice with synthetic touch events. The first
 * pull brings the remaining 5; the second finds no more and leaves 15. It then sends a text
 * comment through the input dialog and an expression through the expression list. Both arrive at
 * the top of the list. The second test deletes two of the user's own comments in turn through the
 * confirm dialog.
 */
package com.baijiayun.videoplayer.ui.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.playback.bean.models.LPCommentDataModel.LPCommentItemModel;
import com.baijiayun.playback.bean.models.LPExpressionModel;
import com.baijiayun.videoplayer.ui.PlaybackExampleActivity;
import com.baijiayun.videoplayer.ui.PlaybackExampleHost;
import com.baijiayun.videoplayer.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The comment list, paging until no more data, sending a comment and an expression. */
@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {

    /** Scrolls the list to its end and drags the refresh layout up, as a user asking for more. */
    private static void pullUp(RecyclerView list, View refreshLayout) {
        // The list is scrolled to its last item first, so the upward drag on the refresh layout
        // reads as a pull for more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The touch starts centred horizontally, 10 px above the refresh layout's bottom edge.
        float x = refreshLayout.getWidth() / 2f, y = refreshLayout.getHeight() - 10f;
        // Each step is {action, pixels moved up}, and y minus the second value gives y, y−40,
        // y−400, y−400: a press, a short move, a long drag and a release.
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // All four events share t as both down time and event time, with meta state 0.
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) step[0], x, y - step[1], 0));
        }
    }

    @Test
    public void listPagesAndSendsCommentsWithExpressions() {
        PlaybackExampleActivity activity = Robolectric.buildActivity(PlaybackExampleActivity.class).setup().get();
        List<LPCommentItemModel> comments = new ArrayList<>();
        // 15 comments are more than the first page of 10, so there is something to page.
        for (int i = 0; i < 15; i++) {
            LPCommentItemModel item = new LPCommentItemModel();
            item.id = "c" + i;
            item.name = "user" + i;
            item.comment = "comment " + i;
            comments.add(item);
        }
        LPExpressionModel smile = new LPExpressionModel();
        smile.key = "smile";
        smile.name = "微笑";
        PlaybackExampleHost.CommentPresenter presenter = activity.showComments(comments, Collections.singletonList(smile), "Me");
        RecyclerView list = activity.findViewById(R.id.comment_recycler);
        View refreshLayout = activity.findViewById(R.id.refreshLayout);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first page of 10 is bound at first.
        assertEquals(10, list.getAdapter().getItemCount());

        pullUp(list, refreshLayout);
        // The first pull loads the remaining 5.
        assertEquals(15, presenter.getComments().size());
        pullUp(list, refreshLayout);
        // The second pull finds no more data, so the count stays at 15.
        assertEquals(15, presenter.getComments().size());

        activity.findViewById(R.id.open_comment_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.video_message_edit)).setText("Nice lesson");
        dialog.findViewById(R.id.video_message_send_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 15 existing comments plus the one just sent gives 16.
        assertEquals(16, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_comment_content_tv);
        // The new comment is at position 0, shown as the user name "Me", a full-width colon "："
        // and the text.
        assertEquals("Me：Nice lesson", first.getText().toString());

        activity.findViewById(R.id.open_comment_expression_iv).performClick();
        dialog = ShadowDialog.getLatestDialog();
        RecyclerView expressions = dialog.findViewById(R.id.video_message_expression_recycler);
        // The expression button opens the dialog with the expression list already visible.
        assertEquals(View.VISIBLE, expressions.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        expressions.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking "smile" sends its key wrapped in square brackets, which lands first in the
        // presenter's list.
        assertEquals("[smile]", presenter.getComments().get(0).comment);
    }

    /** Rows below a deleted one are not bound again; deleting one of them removes that comment. */
    @Test
    public void deletingBothOwnCommentsEmptiesTheList() {
        PlaybackExampleActivity activity = Robolectric.buildActivity(PlaybackExampleActivity.class).setup().get();
        List<LPCommentItemModel> comments = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            LPCommentItemModel item = new LPCommentItemModel();
            item.id = "c" + i;
            item.name = "Me";
            item.comment = "comment " + i;
            // Marking both comments as the current user's gives each row a delete button.
            item.currentUserComment = true;
            comments.add(item);
        }
        PlaybackExampleHost.CommentPresenter presenter = activity.showComments(comments, Collections.emptyList(), "Me");
        RecyclerView list = activity.findViewById(R.id.comment_recycler);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Both row views are taken before any deletion, so the second click reaches a row that was
        // not bound again after the first removal.
        for (View row : new View[]{list.findViewHolderForAdapterPosition(0).itemView, list.findViewHolderForAdapterPosition(1).itemView}) {
            row.findViewById(R.id.item_comment_delete_iv).performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling applies each deletion before the next row is clicked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both comments are gone once both confirm dialogs have been accepted.
        assertEquals(0, presenter.getComments().size());
    }
}
