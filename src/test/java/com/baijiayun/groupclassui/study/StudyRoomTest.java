package com.baijiayun.groupclassui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.StudyRankDialog;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.layer.StudyRoomPlaceholderLayer;
import com.baijiayun.groupclassui.window.study.DisplayStudyQuestion;
import com.baijiayun.groupclassui.window.study.QuickQuestionState;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.models.LPStudyUserStatus;
import com.baijiayun.livecore.server.RoomConfig;
import com.baijiayun.livecore.server.RoomServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StudyRoomTest {
    private RoomServer server;
    private StudyHostActivity host;
    private final TestScheduler time = new TestScheduler();

    @Before
    public void enterStudyRoom() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        RoomConfig config = new RoomConfig();
        config.roomInfo.roomId = 42;
        config.roomInfo.title = "Evening study";
        config.maxActiveUsers = 4;
        config.studyRoom = new RoomConfig.StudyRoom();
        config.users.add(new LPUserModel("t1", "t1", "Tina", LPConstants.LPUserType.Assistant));
        config.users.add(new LPUserModel("s2", "s2", "Bob", LPConstants.LPUserType.Student));
        RoomConfig.JoinCode code = new RoomConfig.JoinCode("stu", LPConstants.LPUserType.Student);
        code.number = "s1";
        config.joinCodes.add(code);
        config.studyTimes.add(new LPStudyUserStatus("s2", "Bob", 600));
        config.studyTimes.add(new LPStudyUserStatus("s1", "Ann", 1200));
        server = RoomServer.load(config);
        host = Robolectric.buildActivity(StudyHostActivity.class).setup().get();
        host.enter("stu", "Ann");
        idle();
    }

    @After
    public void leave() {
        RxJavaPlugins.reset();
        RoomServer.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) return type.cast(parent.getChildAt(i));
        }
        return null;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void studyRoomSeatsGrabAndModes() {
        ViewGroup container = host.studyRoomContainer;
        assertEquals(4, child(container, StudyRoomPlaceholderLayer.class).getChildCount());
        ImageView grab = child(container, ImageView.class);
        TextView tip = child(container, TextView.class);
        assertEquals(View.VISIBLE, grab.getVisibility());
        assertEquals(host.getString(R.string.bjysc_study_room_switch_self_study_tip), tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());

        grab.performClick();
        idle();
        assertTrue(server.isActive("s1"));
        assertEquals(View.GONE, grab.getVisibility());

        time.advanceTimeBy(15, TimeUnit.SECONDS);
        idle();
        assertEquals(View.GONE, tip.getVisibility());

        server.switchStudyRoomMode(LPConstants.StudyRoomMode.Tutor);
        idle();
        assertEquals(View.GONE, child(container, StudyRoomPlaceholderLayer.class).getVisibility());
        assertEquals(R.id.activity_group_class_sync_container, ((ConstraintLayout.LayoutParams) container.getLayoutParams()).bottomToTop);

        server.switchStudyRoomMode(LPConstants.StudyRoomMode.Discuss);
        idle();
        assertEquals(host.getString(R.string.bjysc_study_room_switch_tutor_tip), tip.getText().toString());
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, ((ConstraintLayout.LayoutParams) container.getLayoutParams()).bottomToBottom);
        assertEquals(View.GONE, grab.getVisibility());
    }

    @Test
    public void studyRankListsUsersByStudyTime() {
        StudyRankDialog dialog = new StudyRankDialog();
        dialog.setStudyRankList(host.router.<List<LPStudyUserStatus>>getSubjectByKey(EventKey.StudyRankList).blockingFirst());
        dialog.show(host.getSupportFragmentManager(), "rank");
        idle();
        ListView list = dialog.requireView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ann", ((LPStudyUserStatus) list.getAdapter().getItem(0)).userName);

        LPStudyUserStatus bob = new LPStudyUserStatus("s2", "Bob", 3725);
        bob.isActive = 1;
        server.updateStudyStatus(bob);
        idle();
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", text(first, R.id.tvStudyUserName));
        assertEquals("01:02:05", text(first, R.id.tvStudyDuration));
        assertEquals(host.getString(R.string.bjysc_study_room_study_seat_up), text(first, R.id.tvStudyStatus));
        assertEquals(2, ((LPStudyUserStatus) list.getAdapter().getItem(1)).rank);
        assertNotNull(list.getAdapter().getView(1, null, list).findViewById(R.id.tvRank).getBackground());
    }

    @Test
    public void quickQuestionPublishRecallAnswerAndRecord() {
        host.router.getSubjectByKey(EventKey.DisplayStudyQuestion).onNext(DisplayStudyQuestion.Quick_Question_Open);
        idle();
        View window = host.quickQuestionWindow.getView();
        EditText input = window.findViewById(R.id.et_question);
        char[] longText = new char[350];
        Arrays.fill(longText, 'x');
        input.setText(new String(longText));
        assertEquals(300, input.getText().length());
        input.setText("too short");
        window.findViewById(R.id.tv_publish).performClick();
        idle();
        assertEquals(QuickQuestionState.Edit, host.quickQuestionWindow.getQuestionState());

        input.setText("How do I solve x^2 = 2?");
        window.findViewById(R.id.tv_publish).performClick();
        idle();
        assertEquals(0, host.popupWindowContainer.getChildCount());
        assertEquals("How do I solve x^2 = 2?", server.getQuestionNotAnswer("s1").getQuestionContent());

        host.router.getSubjectByKey(EventKey.DisplayStudyQuestion).onNext(DisplayStudyQuestion.Quick_Question_Open);
        idle();
        assertEquals(QuickQuestionState.Published, host.quickQuestionWindow.getQuestionState());
        assertEquals(host.getString(R.string.bjysc_revoke), text(window, R.id.tv_publish));
        window.findViewById(R.id.tv_publish).performClick();
        idle();
        assertEquals(QuickQuestionState.Edit, host.quickQuestionWindow.getQuestionState());
        assertEquals("-1", server.getQuestionNotAnswer("s1").getId());

        input.setText("How do I solve x^2 = 2, again?");
        window.findViewById(R.id.tv_publish).performClick();
        idle();
        host.router.getSubjectByKey(EventKey.DisplayStudyQuestion).onNext(DisplayStudyQuestion.Quick_Question_Open);
        idle();
        server.answerQuestion("t1", "s1", "x is the square root of 2", Arrays.asList("https://img.example.com/answer.png"));
        idle();
        assertEquals(QuickQuestionState.Replyed, host.quickQuestionWindow.getQuestionState());
        assertEquals(View.VISIBLE, window.findViewById(R.id.tv_question_record).getVisibility());

        window.findViewById(R.id.tv_question_record).performClick();
        idle();
        View record = host.questionRecordWindow.getView();
        LinearLayout cards = record.findViewById(R.id.ll_container);
        assertEquals(1, cards.getChildCount());
        ViewGroup answerCard = (ViewGroup) ((ViewGroup) cards.getChildAt(0)).getChildAt(1);
        assertEquals("x is the square root of 2", text(answerCard, R.id.tv_question));
        assertEquals(host.getString(R.string.bjysc_study_room_question_answer, "Tina"), text(answerCard, R.id.tv_title));

        RecyclerView pictures = answerCard.findViewById(R.id.recycler_view);
        pictures.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        pictures.layout(0, 0, 600, 200);
        pictures.getChildAt(0).findViewById(R.id.iv).performClick();
        idle();
        assertTrue(host.popupWindowContainer.indexOfChild(host.previewImgWindow.getView()) >= 0);
        host.previewImgWindow.getView().findViewById(R.id.iv_close).performClick();
        idle();
        assertEquals(-1, host.popupWindowContainer.indexOfChild(host.previewImgWindow.getView()));
    }

    @Test
    public void studyReportDialogShowsOpensAndCopiesTheUrl() throws Exception {
        host.showStudyReport();
        idle();
        View view = host.studyReportDialogFragment.requireView();
        String url = LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()] + "web/room/studyReport?room_id=42&user_number=s1";
        assertEquals(url, text(view, R.id.bjy_group_study_report_url));

        Bitmap qr = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.bjy_group_study_report_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(url, new QRCodeReader().decode(binary).getText());

        view.findViewById(R.id.bjy_group_copy_study_report_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view.findViewById(R.id.bjy_group_study_report_url).performClick();
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bjysc_base_dialog_positive_blue).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());

        view.findViewById(R.id.bjy_group_close_study_report_text).performClick();
        idle();
        assertFalse(host.studyReportDialogFragment.isAdded());
    }
}
