/*
 * Shows CommonDialog in a plain Robolectric activity and checks which views each choice mode
 * displays. Double_Red with the title bar on shows the title, main text, subtitle, negative button
 * and red positive button, and hides the blue one. Single_Blue hides the negative button, the
 * subtitle that was never set and the title bar. In both tests the positive button dismisses the
 * dialog, and in the first it also runs its listener. The setters chain and are all applied before
 * show.
 */
package com.baijiayun.livebase.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.livebase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    /**
     * Casts the found view to TextView, so only text view ids may be passed.
     */
    private static String text(CommonDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTitleTextsAndButtonRunsListenerThenDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda record the button value; it stays 0 if the listener
        // never runs.
        int[] clicked = {0};
        CommonDialog dialog = new CommonDialog(activity, CommonDialog.ChoiceMode.Double_Red)
                .setTitleBarVisible(true)
                .setTitle("Leave class")
                .setMainDisplayText("Leave the classroom?")
                .setSubtitleDisplayText("The class goes on without you")
                .setNegative("Stay", null)
                .setPositive("Leave", (d, which) -> clicked[0] = which);
        dialog.show();

        assertEquals("Leave class", text(dialog, R.id.tv_title));
        assertEquals("Leave the classroom?", text(dialog, R.id.bjysc_base_dialog_main_display));
        assertEquals("The class goes on without you", text(dialog, R.id.bjysc_base_dialog_subtitle));
        assertEquals("Stay", text(dialog, R.id.bjysc_base_dialog_negative));
        // Double_Red shows the red positive button and hides the blue one.
        assertEquals(View.GONE, dialog.findViewById(R.id.bjysc_base_dialog_positive_blue).getVisibility());
        assertEquals("Leave", text(dialog, R.id.bjysc_base_dialog_positive_red));

        dialog.findViewById(R.id.bjysc_base_dialog_positive_red).performClick();
        // The listener gets BUTTON_POSITIVE as which, and the click also dismisses the dialog.
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void singleBlueHidesNegativeAndEmptySubtitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonDialog dialog = new CommonDialog(activity, CommonDialog.ChoiceMode.Single_Blue)
                .setMainDisplayText("Class is over")
                .setNegative("Cancel", null)
                .setPositive("OK", null);
        dialog.show();
        assertTrue(dialog.isShowing());
        // Single_Blue hides the negative button even though its text was set; the subtitle stays
        // hidden because none was given.
        assertEquals(View.GONE, dialog.findViewById(R.id.bjysc_base_dialog_negative).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.bjysc_base_dialog_subtitle).getVisibility());
        // Without setTitleBarVisible(true) the title bar stays gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_title_container).getVisibility());
        // The blue button dismisses the dialog even with a null positive listener.
        dialog.findViewById(R.id.bjysc_base_dialog_positive_blue).performClick();
        assertFalse(dialog.isShowing());
    }
}
