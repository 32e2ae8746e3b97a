/*
 * Stand-in for the BJY utility library's Kotlin helpers (com.baijiayun.bjyutils.kt): dp conversion
 * with the display's density, view-parent helpers, app/window focus checks, phone-number masking
 * and opening a URL.
 */
package com.baijiayun.bjyutils.kt

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Process
import android.view.View
import android.view.ViewGroup

private val density: Float get() = Resources.getSystem().displayMetrics.density

fun getDp(value: Int): Int = (value * density + 0.5f).toInt()

fun getDp(value: Float): Float = value * density

@JvmName("intGetDp")
fun Int.getDp(): Int = getDp(this)

@JvmName("floatGetDp")
fun Float.getDp(): Float = getDp(this)

val Int.dp: Int
    @JvmName("intDp") get() = getDp(this)

val Float.dp: Float
    @JvmName("floatDp") get() = getDp(this)

fun View?.getParentViewGroup(): ViewGroup? = this?.parent as? ViewGroup

fun View?.removeViewFromParent() {
    this?.getParentViewGroup()?.removeView(this)
}

/** Whether this app's process is the one in the foreground. */
fun isAppForeground(context: Context): Boolean {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
    val pid = Process.myPid()
    return am.runningAppProcesses.orEmpty().any {
        it.pid == pid && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}

/** Whether the activity's window has the input focus (the user is looking at it). */
fun isFocus(activity: Activity): Boolean = activity.hasWindowFocus()

/** A mainland mobile number shows its middle four digits as '*'; any other name is kept. */
fun getEncodePhoneNumber(name: String?): String {
    if (name == null) return ""
    return if (name.matches(Regex("1\\d{10}"))) name.substring(0, 3) + "****" + name.substring(7) else name
}

fun startActivityByUrl(context: Context, url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
