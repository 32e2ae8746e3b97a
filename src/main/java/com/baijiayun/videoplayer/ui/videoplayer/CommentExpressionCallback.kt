/*
 * For the dialog opened from the expression button: it opens with the expressions shown, and a
 * tapped expression is sent as a comment of its own ("[key]") at once; written text is sent as
 * with CommentSendCallback.
 */
package com.baijiayun.videoplayer.ui.videoplayer

import com.baijiayun.playback.bean.models.LPExpressionModel

class CommentExpressionCallback(fragment: CommentFragment) : CommentSendCallback(fragment) {

    override val showExpressionsFirst: Boolean? get() = true

    override fun onExpressionClick(expression: LPExpressionModel): Boolean {
        onSendMessage("[${expression.key}]")
        return true
    }
}
