package com.baijiayun.groupclassui.dialog

/**
 * What ReplacePresenter tells the stage-full dialog: the stage or the online users changed, or a
 * user's media changed.
 */
interface FullAndReplaceListener {
    fun notifyActiveUserDataChange()

    fun notifyUserDataChange()
}
