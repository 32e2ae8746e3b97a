/*
 * Sends what was written in the message dialog as a comment, through the presenter of the comment
 * fragment the dialog was opened from.
 */
package com.baijiayun.videoplayer.ui.videoplayer

import com.baijiayun.playback.bean.models.LPExpressionModel
import com.baijiayun.videoplayer.ui.widget.VideoMessageSendFragment

open class CommentSendCallback(private val fragment: CommentFragment) : VideoMessageSendFragment.MessageSendCallback {

    override fun onSendMessage(message: String) {
        (fragment.basePresenter as? CommentContract.Presenter)?.sendComment(message)
    }

    override fun onExpressionClick(expression: LPExpressionModel) = false

    override val showExpressionsFirst: Boolean? get() = false
}
