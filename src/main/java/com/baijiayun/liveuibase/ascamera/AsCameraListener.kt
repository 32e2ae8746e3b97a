package com.baijiayun.liveuibase.ascamera

/**
 * Implemented by the activity that hosts the camera screens; ErrorFragment hands it the user's
 * answer to an error: enter the room again, or just close the error panel.
 */
interface AsCameraListener {
    /** Whether the current entry is already a reconnect. */
    val isReconnect: Boolean

    fun reEnterRoom(checkUnique: Boolean, reconnect: Boolean)

    fun dismissErrorDlg()
}
