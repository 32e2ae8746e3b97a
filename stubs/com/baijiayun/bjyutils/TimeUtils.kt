/*
 * Stand-in for the BJY utility library's time helpers: formats a number of seconds as HH:mm:ss.
 */
package com.baijiayun.bjyutils

fun format24HoursTime(seconds: Long): String =
    String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
