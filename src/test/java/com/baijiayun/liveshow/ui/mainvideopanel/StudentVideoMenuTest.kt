/*
 * Checks the menu a teacher opens on a student's video, driven through the example host that start
 * returns. showStudentVideoMenu picks the student's media out of the room's active speaker list by
 * user id and shows the dialog under the tag "studentVideoMenu". Each step is followed by idle so
 * the dialog's transaction and its click handling have run before any view is read. The second
 * half starts a separate host whose room config is switched to mix-stream before the menu is
 * built.
 */
package com.baijiayun.liveshow.ui.mainvideopanel

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.baijiayun.liveshow.ui.LiveShowExample
import com.baijiayun.liveshow.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StudentVideoMenuTest {

    @Test
    fun showsNameClosesTheStudentsMediaAndHidesPublishInMixStream() {
        val teacher = LiveShowExample.start("T-SHOW")
        // The id must be in the room's active user list; otherwise first throws before any dialog
        // is shown.
        teacher.showStudentVideoMenu("3040")
        LiveShowExample.idle()
        // requireView throws if the dialog has not created its view yet, which is why idle runs
        // first.
        val menu = (teacher.supportFragmentManager.findFragmentByTag("studentVideoMenu") as DialogFragment).requireView()
        assertEquals("Sun Li", menu.findViewById<TextView>(R.id.student_video_menu_user_name_tv).text.toString())
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.student_video_menu_publish_button).visibility)
        menu.findViewById<View>(R.id.student_video_menu_close_button).performClick()
        LiveShowExample.idle()
        // The student's camera and microphone are off and the menu is gone.
        assertNull(teacher.liveRoom!!.server.getMedia("3040"))
        assertNull(teacher.supportFragmentManager.findFragmentByTag("studentVideoMenu"))

        // In a mix-stream class the publish button and its divider are hidden.
        val mixed = LiveShowExample.start("T-SHOW")
        // The flag is set before showStudentVideoMenu, so the menu is built with mix-stream
        // already on.
        mixed.liveRoom!!.server.config.mixStreamClass = true
        mixed.showStudentVideoMenu("3040")
        LiveShowExample.idle()
        val mixedMenu = (mixed.supportFragmentManager.findFragmentByTag("studentVideoMenu") as DialogFragment).requireView()
        assertEquals(View.GONE, mixedMenu.findViewById<View>(R.id.student_video_menu_publish_button).visibility)
        assertEquals(View.GONE, mixedMenu.findViewById<View>(R.id.student_video_menu_divider_line_3).visibility)
    }
}
