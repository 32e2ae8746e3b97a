/*
 * In-memory presenters back the playback fragments of PlaybackExampleActivity, one nested class
 * per fragment contract. AnswerSheetPresenter runs a countdown on a main-looper Handler and
 * removes its fragment when the countdown expires. QuestionListPresenter and CommentPresenter
 * serve list data and need setView before subscribe. VideoQuizHost watches the playing time,
 * pauses and shows the quiz dialog, forwards answers to the caller's listener, and resumes play.
 * CommentPresenter edits the list it is given, so callers must pass a mutable list.
 */
package com.baijiayun.videoplayer.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.baijiayun.network.request.VideoQuizAnswerModel;
import com.baijiayun.playback.bean.models.LPAnswerSheetOptionModel;
import com.baijiayun.playback.bean.models.LPCommentDataModel.LPCommentItemModel;
import com.baijiayun.playback.bean.models.LPExpressionModel;
import com.baijiayun.playback.bean.models.LPQuestionPullResItem;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.bean.VideoQuizListModel.VideoQuizModel;
import com.baijiayun.videoplayer.ui.playback.toolbox.answersheet.QuestionToolContract;
import com.baijiayun.videoplayer.ui.playback.toolbox.questionanswer.QuestionAnswerContract;
import com.baijiayun.videoplayer.ui.videoplayer.CommentContract;
import com.baijiayun.videoplayer.ui.widget.VideoQuizDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The host's presenters behind the playback fragments of PlaybackExampleActivity: what a playback
 * activity's side (room, server) does for them, kept in memory.
 */
public final class PlaybackExampleHost {
    /**
     * Only a holder for the nested classes; it is never instantiated.
     */
    private PlaybackExampleHost() {
    }

    /** An answer sheet: counts down from the given seconds; a submit records the checked options. */
    public static class AnswerSheetPresenter implements QuestionToolContract.Presenter {
        /**
         * A TreeSet keeps the indices unique and ascending, so ticking 2 then 0 submits [0, 2],
         * and ticking twice adds nothing.
         */
        public final TreeSet<Integer> checked = new TreeSet<>();
        /**
         * Stays null until a submit with at least one checked option.
         */
        public List<Integer> submitted;
        private final FragmentActivity activity;
        private final Fragment fragment;
        private final String desc;
        private final List<LPAnswerSheetOptionModel> options;
        /**
         * Ticks run on the main looper; under Robolectric's paused looper they run only when the
         * test idles it.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int secondsLeft;

        public AnswerSheetPresenter(FragmentActivity activity, Fragment fragment, String desc, List<LPAnswerSheetOptionModel> options, int seconds) {
            this.activity = activity;
            this.fragment = fragment;
            this.desc = desc;
            this.options = options;
            this.secondsLeft = seconds;
        }

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                ((QuestionToolContract.View) fragment).timeDown(String.format(Locale.US, "%02d:%02d", secondsLeft / 60, secondsLeft % 60));
                // The post-decrement tests the value just shown. With 2 seconds, the ticks show
                // 00:02, 00:01 and 00:00 one second apart, and the sheet is removed on the 00:00
                // tick.
                if (secondsLeft-- <= 0) {
                    removeQuestionTool(false);
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        @Override
        public void subscribe() {
            // The first tick runs synchronously, so the time shows at once; later ticks are
            // posted.
            tick.run();
        }

        @Override
        public String getDesc() {
            return desc;
        }

        @Override
        public List<LPAnswerSheetOptionModel> getOptions() {
            return options;
        }

        @Override
        public void addCheckedOption(int index) {
            checked.add(index);
        }

        @Override
        public void deleteCheckedOption(int index) {
            // A Set has no positional remove, so the int is boxed and removed as a value; an
            // unchecked index is a no-op.
            checked.remove(index);
        }

        @Override
        public boolean submitAnswers() {
            // An empty selection returns false and leaves any earlier submitted list as it was.
            if (checked.isEmpty()) {
                return false;
            }
            // A copy, so later ticks and unticks do not change what was submitted.
            submitted = new ArrayList<>(checked);
            return true;
        }

        @Override
        public void removeQuestionTool(boolean submitted) {
            // The timer stops before the fragment goes, so no tick calls timeDown on a removed
            // fragment.
            handler.removeCallbacks(tick);
            // Allowing state loss lets the removal go through even after the activity has saved
            // its state, for example when the timer ends in the background.
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }

        @Override
        public void unSubscribe() {
            // Stops the countdown but leaves the fragment in place.
            handler.removeCallbacks(tick);
        }

        @Override
        public void destroy() {
            unSubscribe();
        }
    }

    /** The Q&A of a playback; with loading set, a loading row follows the questions. */
    public static class QuestionListPresenter implements QuestionAnswerContract.Presenter {
        private final List<LPQuestionPullResItem> questions;
        private final boolean loading;
        private QuestionAnswerContract.View view;

        public QuestionListPresenter(List<LPQuestionPullResItem> questions, boolean loading) {
            this.questions = questions;
            this.loading = loading;
        }

        public void setView(QuestionAnswerContract.View view) {
            this.view = view;
        }

        @Override
        public void subscribe() {
            // The view counts as empty only with no questions and no loading row; loading with
            // zero questions gives a count of 1.
            view.showEmpty(getCount() == 0);
            view.notifyDataChange();
        }

        @Override
        public int getCount() {
            // For example, 3 questions with loading set give 4 rows.
            return questions.size() + (loading ? 1 : 0);
        }

        @Override
        public LPQuestionPullResItem getQuestion(int position) {
            // The extra loading row at position questions.size() yields null, which is how the
            // view tells it apart.
            return position < questions.size() ? questions.get(position) : null;
        }

        @Override
        public void unSubscribe() {
        }

        @Override
        public void destroy() {
            // After destroy, any call that reaches the view throws NullPointerException until
            // setView is called again.
            view = null;
        }
    }

    /** A video's comments, newest first, served in pages; sent comments are the user's own. */
    public static class CommentPresenter implements CommentContract.Presenter {
        public static final int PAGE = 10;
        /**
         * The caller's list is edited by delete and send, so an immutable list makes those calls
         * throw UnsupportedOperationException.
         */
        private final List<LPCommentItemModel> all;
        /**
         * Kept as the first shown.size() entries of all; loadMoreComments depends on this when it
         * continues from that index.
         */
        private final List<LPCommentItemModel> shown = new ArrayList<>();
        private final List<LPExpressionModel> expressions;
        private final String userName;
        private CommentContract.View view;

        public CommentPresenter(List<LPCommentItemModel> all, List<LPExpressionModel> expressions, String userName) {
            this.all = all;
            this.expressions = expressions;
            this.userName = userName;
        }

        public void setView(CommentContract.View view) {
            this.view = view;
        }

        @Override
        public void subscribe() {
            refreshComments();
        }

        @Override
        public List<LPCommentItemModel> getComments() {
            // Returns the live list, so the view sees later changes without a copy.
            return shown;
        }

        @Override
        public List<LPExpressionModel> getExpressions() {
            return expressions;
        }

        @Override
        public boolean hasMore() {
            return shown.size() < all.size();
        }

        @Override
        public void refreshComments() {
            // Clears back to the first page, then calls updateView after loadMoreComments has
            // already called updateList.
            shown.clear();
            loadMoreComments();
            view.updateView();
        }

        @Override
        public void loadMoreComments() {
            // With 25 comments and 20 shown, this adds subList(20, 25); hasMore then turns false.
            // From an empty list it adds the first 10.
            shown.addAll(all.subList(shown.size(), Math.min(all.size(), shown.size() + PAGE)));
            view.updateList();
        }

        @Override
        public void likeComment(String commentId, boolean like, int position) {
            // position indexes the shown list; a position outside it throws
            // IndexOutOfBoundsException.
            shown.get(position).isLike = like;
            view.updateLike(position);
        }

        @Override
        public void deleteComment(String commentId, int position) {
            // The removed item is then removed from all by value, so both lists stay in step and
            // the prefix rule holds.
            all.remove(shown.remove(position));
            view.updateDelete(position);
        }

        @Override
        public void sendComment(String content) {
            LPCommentItemModel item = new LPCommentItemModel();
            item.id = UUID.randomUUID().toString();
            item.name = userName;
            item.comment = content;
            item.currentUserComment = true;
            // The time is formatted in the device's default locale and time zone.
            item.updateTime = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
            // Inserting at the front of both lists keeps shown a prefix of all, so the next page
            // still continues from the right index.
            all.add(0, item);
            shown.add(0, item);
            view.updateList();
            // Shows a fixed message after the list update.
            view.showMessage("评论成功");
        }

        @Override
        public void unSubscribe() {
        }

        @Override
        public void destroy() {
            view = null;
        }
    }

    /**
     * Shows the due quiz when playback reaches it (pausing the video) and passes each answer on;
     * a skip or finish closes it and plays on, from the backoff time after a wrong answer.
     */
    public static class VideoQuizHost implements VideoQuizDialogFragment.SubmitClickListener {
        /**
         * One dialog, with this host as its listener, is reused for every quiz.
         */
        public final VideoQuizDialogFragment dialog = new VideoQuizDialogFragment(this);
        private final FragmentActivity activity;
        private final IBJYVideoPlayer player;
        private final VideoQuizDialogFragment.SubmitClickListener answers;

        public VideoQuizHost(FragmentActivity activity, IBJYVideoPlayer player, List<VideoQuizModel> quizzes,
                             VideoQuizDialogFragment.SubmitClickListener answers) {
            this.activity = activity;
            this.player = player;
            this.answers = answers;
            // A copy goes to the dialog, so later changes to the caller's list do not reach it.
            dialog.initQuizMap(new ArrayList<>(quizzes));
            player.addOnPlayingTimeChangeListener((currentTime, duration) -> {
                // isAdded stops the dialog from being shown again while it is open, since time
                // callbacks keep arriving. A non-negative isShowTime result counts as a due quiz.
                if (!dialog.isAdded() && dialog.isShowTime(currentTime) >= 0) {
                    player.pause();
                    dialog.show(activity.getSupportFragmentManager(), "video_quiz");
                }
            });
        }

        @Override
        public void commit(VideoQuizAnswerModel answer) {
            // Forwards the answer only; the dialog stays open until skip or finish.
            answers.commit(answer);
        }

        @Override
        public void skip(VideoQuizAnswerModel answer) {
            answers.skip(answer);
            // -1 tells playOn to resume from the current position without seeking.
            playOn(-1);
        }

        @Override
        public void finish(int backoffTimeIfWrong) {
            answers.finish(backoffTimeIfWrong);
            // A backoff other than -1 seeks there first, for example seek(120) before play when
            // backoffTimeIfWrong is 120.
            playOn(backoffTimeIfWrong);
        }

        private void playOn(int backoff) {
            dialog.dismissAllowingStateLoss();
            // Runs the dismissal at once, so isAdded is already false when playback resumes and
            // the time callbacks check it.
            activity.getSupportFragmentManager().executePendingTransactions();
            if (backoff != -1) {
                player.seek(backoff);
            }
            player.play();
        }
    }
}
