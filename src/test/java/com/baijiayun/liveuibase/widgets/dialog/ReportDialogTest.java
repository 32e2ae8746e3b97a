/*
 * Shows ReportDialog with hotline info and a submit listener. It checks that submit stays disabled
 * until a reason is ticked and that the hotline line is formatted from both values. It also checks
 * that submitting hands the listener the labels of the ticked boxes only, in the order they sit in
 * the container.
 */
package com.baijiayun.liveuibase.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baijiayun.liveuibase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportDialogTest {

    @Test
    public void submitsTheTickedReasonsOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> submitted = new ArrayList<>();
        ReportDialog dialog = new ReportDialog(activity, 600, 500);
        dialog.setHotlineInfo("400-000-0000", "support@liveclass.example");
        // The listener receives the submitted collection, which is appended to the local list.
        dialog.setSubmitListener(submitted::addAll);
        dialog.show();

        TextView submit = dialog.findViewById(R.id.bjy_base_report_submit);
        // No reason is ticked yet, so submit starts disabled.
        assertFalse(submit.isEnabled());
        assertEquals("Hotline: 400-000-0000, e-mail: support@liveclass.example",
                ((TextView) dialog.findViewById(R.id.bjy_base_report_hotline)).getText().toString());
        // Ticks the children at indices 1 and 3, so every child of the reasons container must be a
        // CheckBox.
        ViewGroup reasons = dialog.findViewById(R.id.bjy_base_report_reasons);
        ((CheckBox) reasons.getChildAt(1)).setChecked(true);
        ((CheckBox) reasons.getChildAt(3)).setChecked(true);
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Only the two ticked labels arrive, in child order; the unticked children 0 and 2 are
        // left out.
        assertEquals(List.of("Abuse or harassment", "Illegal content"), submitted);
    }
}
