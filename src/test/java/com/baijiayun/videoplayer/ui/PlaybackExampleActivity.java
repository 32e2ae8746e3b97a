/*
 * Builds the activity's view in code: a vertical LinearLayout splits the height equally between
 * the video view and a fragment container. Each show method places one playback fragment in that
 * container, or shows it as a dialog, wires it to a PlaybackExampleHost presenter, and returns the
 * presenter or fragment for tests to drive. startVideoQuiz adds no view; it hooks a quiz host onto
 * the same player. Resume, stop, activity results and destroy are forwarded to the PiP helper that
 * onCreate creates last.
 */
package com.baijiayun.videoplayer.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.playback.bean.models.LPAnswerSheetOptionModel;
import com.baijiayun.playback.bean.models.LPCommentDataModel.LPCommentItemModel;
import com.baijiayun.playback.bean.models.LPExpressionModel;
import com.baijiayun.playback.bean.models.LPQuestionPullResItem;
import com.baijiayun.videoplayer.VideoPlayer;
import com.baijiayun.videoplayer.bean.VideoQuizListModel.VideoQuizModel;
import com.baijiayun.videoplayer.ui.component.KeyFrameComponent;
import com.baijiayun.videoplayer.ui.playback.toolbox.answersheet.QuestionToolFragment;
import com.baijiayun.videoplayer.ui.playback.toolbox.questionanswer.QuestionAnswerFragment;
import com.baijiayun.videoplayer.ui.videoplayer.CommentFragment;
import com.baijiayun.videoplayer.ui.widget.VideoQuizDialogFragment;
import com.baijiayun.videoplayer.ui.utils.PiPHelper;
import com.baijiayun.videoplayer.ui.widget.BJYVideoView;

/**
 * The example host of the playback parts: what a playback activity does for them. It holds a
 * BJYVideoView on the stand-in player (a 10-minute 1280x720 source), the key frame panel over
 * it (shown in landscape), a container for the playback fragments and the PiP helper, to which it
 * forwards its lifecycle. The show... methods put the playback fragments on it with the host's
 * presenters (PlaybackExampleHost).
 */
public class PlaybackExampleActivity extends AppCompatActivity {
    /**
     * Passed to setupVideo in onCreate together with the 1280x720 size.
     */
    public static final int VIDEO_SECONDS = 600;
    public VideoPlayer player;
    public BJYVideoView videoView;
    public FrameLayout fragmentContainer;
    private PiPHelper pipHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is given the activity's lifecycle, so it follows this activity.
        player = new VideoPlayer(getLifecycle());
        player.setupVideo(VIDEO_SECONDS, 1280, 720);
        videoView = new BJYVideoView(this);
        videoView.initPlayer(player);
        // Orientation is read once here, so the key frame panel learns of a rotation only if
        // onCreate runs again.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        videoView.addComponent(new KeyFrameComponent(this, landscape));
        fragmentContainer = new FrameLayout(this);
        // Fragment transactions find the container by id, so a generated id is required before
        // replace can target it.
        fragmentContainer.setId(View.generateViewId());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 for both children gives each one half of the screen.
        root.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(fragmentContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Created after the player and video view exist; the lifecycle methods below dereference
        // it, so it must be set before onResume.
        pipHelper = new PiPHelper(this, player);
    }

    /**
     * The presenter is set before commitNow so the fragment has it when its view is created.
     * subscribe runs after the commit because its first tick calls timeDown on the fragment at
     * once.
     */
    public PlaybackExampleHost.AnswerSheetPresenter showAnswerSheet(String desc, List<LPAnswerSheetOptionModel> options, int seconds) {
        QuestionToolFragment fragment = new QuestionToolFragment();
        PlaybackExampleHost.AnswerSheetPresenter presenter = new PlaybackExampleHost.AnswerSheetPresenter(this, fragment, desc, options, seconds);
        fragment.setPresenter(presenter);
        getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), fragment).commitNow();
        presenter.subscribe();
        return presenter;
    }

    /**
     * Shown as a dialog tagged "questions". Running the pending transactions makes the show
     * synchronous, so the returned fragment is already added.
     */
    public QuestionAnswerFragment showQuestions(List<LPQuestionPullResItem> questions, boolean loading) {
        QuestionAnswerFragment fragment = new QuestionAnswerFragment();
        PlaybackExampleHost.QuestionListPresenter presenter = new PlaybackExampleHost.QuestionListPresenter(questions, loading);
        presenter.setView(fragment);
        fragment.setPresenter(presenter);
        fragment.show(getSupportFragmentManager(), "questions");
        getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    /**
     * As with the answer sheet, subscribe follows commitNow because refreshComments calls into the
     * fragment's view straight away.
     */
    public PlaybackExampleHost.CommentPresenter showComments(List<LPCommentItemModel> comments, List<LPExpressionModel> expressions, String userName) {
        CommentFragment fragment = CommentFragment.Companion.newInstance();
        PlaybackExampleHost.CommentPresenter presenter = new PlaybackExampleHost.CommentPresenter(comments, expressions, userName);
        presenter.setView(fragment);
        fragment.setPresenter(presenter);
        getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(), fragment).commitNow();
        presenter.subscribe();
        return presenter;
    }

    /**
     * No fragment is placed here; the host shows its quiz dialog itself when the player reaches a
     * quiz time.
     */
    public PlaybackExampleHost.VideoQuizHost startVideoQuiz(List<VideoQuizModel> quizzes, VideoQuizDialogFragment.SubmitClickListener answers) {
        return new PlaybackExampleHost.VideoQuizHost(this, player, quizzes, answers);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pipHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // PiP handling on stop runs only when the SDK flag allows it, while the other callbacks
        // always reach the helper.
        if (BJYPlayerSDK.supportPiP) {
            pipHelper.onStop(videoView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pipHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pipHelper.onDestroy();
    }
}
