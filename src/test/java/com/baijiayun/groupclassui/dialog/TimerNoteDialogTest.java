package com.baijiayun.groupclassui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.baijiayun.livebase.R;
import com.baijiayun.livebase.widgets.dialog.NoteDialog;
import com.baijiayun.livecore.listener.OnCountDownListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class TimerNoteDialogTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void countsDownOnItsButtonThenTimesOut() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TimerNoteDialog dialog = new TimerNoteDialog();
        List<String> heard = new ArrayList<>();
        dialog.setMainText("You were moved out of the class");
        dialog.setPositiveText("OK (3s)");
        dialog.setHasTimer(true);
        dialog.setTimerCount(3);
        dialog.setHideAssistantText(true);
        dialog.setCountDownListener(new OnCountDownListener() {
            @Override
            public void onTimeOut() {
                heard.add("out");
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onTimeCountDown(int progress, int timerCount) {
                dialog.setText("OK (" + (timerCount - progress) + "s)");
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "timer");
        shadowOf(Looper.getMainLooper()).idle();
        TextView positive = dialog.getDialog().findViewById(R.id.livebase_note_positive);
        assertEquals("OK (3s)", positive.getText().toString());
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.livebase_note_assistant_text).getVisibility());

        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OK (2s)", positive.getText().toString());
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("out"), heard);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void confirmTellsTheCheckBoxAndCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Boolean[] checked = {null, null};
        for (int i = 0; i < 2; i++) {
            int at = i;
            NoteDialog dialog = new NoteDialog();
            dialog.setMainText("Remove Wang Fang from the class?");
            dialog.setAssistantText("Do not let them back in");
            dialog.setHideCheckBox(i == 1);
            dialog.setOnPositiveClickListener((d, isChecked) -> checked[at] = isChecked);
            dialog.show(activity.getSupportFragmentManager(), "note");
            shadowOf(Looper.getMainLooper()).idle();
            if (i == 0) dialog.getDialog().findViewById(R.id.livebase_note_assistant_text).performClick();
            dialog.getDialog().findViewById(R.id.livebase_note_positive).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isAdded());
        }
        assertTrue(checked[0]);
        assertNull(checked[1]);
    }
}
