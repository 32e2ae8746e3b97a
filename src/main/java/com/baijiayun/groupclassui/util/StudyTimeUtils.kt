/*
 * Time texts of the study room.
 */
package com.baijiayun.groupclassui.util

import java.util.Locale

/** A study time in seconds as hours, minutes and seconds, e.g. 3725 -> "01:02:05". */
fun convertTime(seconds: Long): String =
        String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
