/*
 * The comments of a video: the presenter holds the loaded pages and the expressions, and carries
 * out refresh, paging, like, delete and send; the view redraws what changed.
 */
package com.baijiayun.videoplayer.ui.videoplayer

import android.content.Context
import com.baijiayun.livebase.base.BasePresenter
import com.baijiayun.livebase.base.BaseView
import com.baijiayun.playback.bean.models.LPCommentDataModel
import com.baijiayun.playback.bean.models.LPExpressionModel

interface CommentContract {

    interface View : BaseView<Presenter> {
        fun getViewContext(): Context?
        fun showMessage(message: String?)
        fun updateList()
        fun updateLike(position: Int)
        fun updateDelete(position: Int)
        fun updateView()
    }

    interface Presenter : BasePresenter {
        val comments: List<LPCommentDataModel.LPCommentItemModel>
        val expressions: List<LPExpressionModel>?
        fun hasMore(): Boolean
        fun refreshComments()
        fun loadMoreComments()
        fun likeComment(commentId: String, like: Boolean, position: Int)
        fun deleteComment(commentId: String, position: Int)
        fun sendComment(content: String)
    }
}
