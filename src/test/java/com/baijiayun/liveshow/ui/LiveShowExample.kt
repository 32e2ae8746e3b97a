/*
 * Starts the live-show example on the example room file (stubs/rooms/live-show-room.json) as the
 * user of a join code, and finds views by their text, for the live-show tests.
 */
package com.baijiayun.liveshow.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baijiayun.livecore.server.RoomConfig
import com.baijiayun.livecore.server.RoomServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

object LiveShowExample {
    const val ROOM_FILE = "stubs/rooms/live-show-room.json"

    fun start(joinCode: String): LiveShowExampleActivity {
        RoomServer.load(RoomConfig.fromFile(File(ROOM_FILE)))
        val intent = Intent().putExtra(LiveShowExampleActivity.EXTRA_JOIN_CODE, joinCode)
            .putExtra(LiveShowExampleActivity.EXTRA_USER_NAME, joinCode)
        val activity = Robolectric.buildActivity(LiveShowExampleActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /** Opens the shop and gives its view. */
    fun openShop(activity: LiveShowExampleActivity): View {
        activity.showShop()
        idle()
        return activity.supportFragmentManager.findFragmentByTag("shop")!!.requireView()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The shown view under root whose text is text, or null. */
    fun viewWithText(root: View, text: String): TextView? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    fun click(root: View, text: String) {
        idle()
        val view = viewWithText(root, text) ?: throw AssertionError("no view shows \"$text\"")
        var clickable: View = view
        while (!clickable.hasOnClickListeners() && clickable.parent is View) clickable = clickable.parent as View
        clickable.performClick()
        idle()
    }
}
