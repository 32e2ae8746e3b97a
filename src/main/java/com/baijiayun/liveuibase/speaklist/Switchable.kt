/*
 * A video item that can move between the main video pane, the full (max) screen and the speaker
 * list; switchableStatus says where it is now.
 */
package com.baijiayun.liveuibase.speaklist

enum class SwitchableStatus { MainVideo, MaxScreen, SpeakList }

interface Switchable {
    val switchableStatus: SwitchableStatus
    /** An item standing for a user without video (no one on stage yet). */
    val isPlaceholderItem: Boolean
    fun switchToMainScreen()
    fun switchToMaxScreen()
    fun switchToSpeakList()
}
