/*
 * What the settings navigation asks its window for: the page of each kind of setting, or the
 * navigation itself.
 */
package com.baijiayu.liveuiee.setting

interface Navigation2OtherFragmentListener {
    fun toNavigation()
    fun toCamera()
    fun toMic()
    fun toRoomControl()
    fun toCoursewareRelated()
    fun toRoomBeauty()
    fun toOther()
}
