package com.baijiayun.liveuibase.toolbox.answerer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.toolbox.ToolboxHostActivity;
import com.baijiayun.liveuibase.toolbox.ToolboxRooms;
import com.baijiayun.liveuibase.toolbox.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnswererTest {

    @Test
    public void teacherPublishesStudentAnswersTeacherSeesResultAndRanking() {
        ToolboxRooms.load();
        ToolboxHostActivity teacher = ToolboxHostActivity.enter("teacher", "Ms Wang");
        ToolboxHostActivity student = ToolboxHostActivity.enter("lily", "Lily");
        List<LPAnswerModel> started = new ArrayList<>();
        student.liveRoom.getToolBoxVM().getObservableOfAnswerStart().subscribe(started::add);

        // The teacher marks B right, shows the answer at the end, and publishes.
        AdminAnswererWindow admin = new AdminAnswererWindow(teacher);
        teacher.show(admin.getView());
        View page = admin.getView();
        Views.withText(page, "B").performClick();
        ((Switch) page.findViewById(R.id.sw_show_answer)).setChecked(true);
        Views.withText(page, teacher.getString(R.string.base_answerer_publish)).performClick();
        ToolboxHostActivity.idle();
        assertEquals(1, started.size());

        // The student's sheet opens as the room does on the start, and the student answers B.
        AnswererWindow sheet = new AnswererWindow(student, started.get(0));
        student.show(sheet.getView());
        Views.withText(sheet.getView(), "B").performClick();
        ToolboxHostActivity.idle();
        sheet.getView().findViewById(R.id.tv_submit).performClick();
        ToolboxHostActivity.idle();
        assertEquals(student.getString(R.string.base_answerer_modify),
                Views.text(sheet.getView(), R.id.tv_submit));
        // Two students could answer; one did.
        assertEquals(teacher.getString(R.string.base_answerer_publish_submit_count, 1, 1),
                Views.text(page, R.id.tv_submit_count));

        // The teacher ends it: the result page, the student's locked sheet with the right answer.
        Views.withText(page, teacher.getString(R.string.base_answerer_end_now)).performClick();
        ToolboxHostActivity.idle();
        assertEquals(teacher.getString(R.string.base_answerer_publish_count, 1),
                Views.text(page, R.id.tv_publish_count));
        assertEquals(student.getString(R.string.base_answerer_right, "B "),
                Views.text(sheet.getView(), R.id.tv_standard_answer));

        // The ranking lists the student first; praising her shows her praise.
        page.findViewById(R.id.tv_ranking).performClick();
        ToolboxHostActivity.idle();
        RecyclerView ranking = page.findViewById(R.id.recycler_view_group);
        ranking.measure(0, 0);
        ranking.layout(0, 0, 600, 400);
        View row = ranking.getChildAt(0);
        assertEquals("Lily", Views.text(row, R.id.tv_ranking_name));
        row.performClick();
        page.findViewById(R.id.iv_praise).performClick();
        ToolboxHostActivity.idle();
        ranking.measure(0, 0);
        ranking.layout(0, 0, 600, 400);
        assertEquals(teacher.getString(R.string.base_ranking_score, 1),
                Views.text(ranking.getChildAt(0), R.id.tv_praise_score));
        assertTrue(teacher.liveRoom.getAwardValue().value.recordAward.containsKey("lily"));
    }
}
