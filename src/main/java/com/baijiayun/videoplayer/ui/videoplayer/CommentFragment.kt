package com.baijiayun.videoplayer.ui.videoplayer

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.glide.Glide
import com.baijiayun.livebase.base.BaseFragment
import com.baijiayun.playback.bean.models.LPCommentDataModel
import com.baijiayun.videoplayer.ui.R
import com.baijiayun.videoplayer.ui.databinding.BjyPbItemCommentBinding
import com.baijiayun.videoplayer.ui.widget.VideoMessageSendFragment
import com.scwang.smartrefresh.layout.api.RefreshLayout

class CommentFragment : BaseFragment(), CommentContract.View {

    companion object {
        fun newInstance() = CommentFragment()
    }

    private var messageSendFragment: VideoMessageSendFragment? = null

    private var presenter: CommentContract.Presenter? = null

    private var commentAdapter: CommentAdapter? = null

    override fun setPresenter(presenter: CommentContract.Presenter) {
        setBasePresenter(presenter)
        this.presenter = presenter
    }

    override fun getLayoutId() = R.layout.bjy_pb_fragment_comment

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        presenter?.let {
            commentAdapter = CommentAdapter(context, it).also { adapter ->
                (`$`.id(R.id.comment_recycler).view() as RecyclerView).apply {
                    layoutManager = LinearLayoutManager(context)
                    this.adapter = adapter
                }
            }
        }
        updateView()
    }

    override fun getViewContext(): Context? {
        return context
    }

    override fun showMessage(message: String?) {
        showToast(message)
    }

    override fun updateList() {
        presenter?.let {
            if (it.comments.size == 0) {
                `$`.id(R.id.comment_recycler).visibility(View.GONE)
                `$`.id(R.id.comment_empty_iv).visibility(View.VISIBLE)
                `$`.id(R.id.comment_empty_tv).visibility(View.VISIBLE)
            } else {
                `$`.id(R.id.comment_recycler).visibility(View.VISIBLE)
                `$`.id(R.id.comment_empty_iv).visibility(View.GONE)
                `$`.id(R.id.comment_empty_tv).visibility(View.GONE)
            }
            commentAdapter?.notifyDataSetChanged()
        }
    }

    override fun updateLike(position: Int) {
        commentAdapter?.notifyItemChanged(position)
    }

    override fun updateDelete(position: Int) {
        commentAdapter?.notifyItemRemoved(position)
    }

    override fun updateView() {
        (`$`.id(R.id.refreshLayout).view() as RefreshLayout).setNoMoreData(presenter?.hasMore() == false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        `$`.id(R.id.open_comment_tv).clicked {
            if (presenter == null) {
                return@clicked
            }
            if (messageSendFragment == null) {
                messageSendFragment = VideoMessageSendFragment.newInstance()
            }
            messageSendFragment?.apply {
                setCallback(CommentSendCallback(this@CommentFragment))
                setEmojiList(presenter?.expressions)
                showDialogFragment(this)
            }
        }
        `$`.id(R.id.open_comment_expression_iv).clicked {
            if (presenter == null) {
                return@clicked
            }
            if (messageSendFragment == null) {
                messageSendFragment = VideoMessageSendFragment.newInstance(true)
            }
            messageSendFragment?.apply {
                setCallback(CommentExpressionCallback(this@CommentFragment))
                setEmojiList(presenter?.expressions)
                showDialogFragment(this)
            }
        }
        (`$`.id(R.id.refreshLayout).view() as RefreshLayout).apply {
            setOnRefreshListener {
                setNoMoreData(false)
                presenter?.refreshComments()
                finishRefresh()
            }
            setOnLoadMoreListener {
                presenter?.loadMoreComments()
                finishLoadMore()
                if (presenter?.hasMore() == false) {
                    setNoMoreData(true)
                }
            }
        }
    }

    private fun showDialogFragment(dialogFragment: DialogFragment): Boolean {
        closeExistSameDialog(dialogFragment)
        return try {
            dialogFragment.show(childFragmentManager, dialogFragment.javaClass.simpleName)
            childFragmentManager.executePendingTransactions()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun closeExistSameDialog(dialogFragment: DialogFragment) {
        val fragment = childFragmentManager.findFragmentByTag(dialogFragment.javaClass.simpleName)
        if (fragment is DialogFragment) {
            fragment.dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        messageSendFragment?.dismissAllowingStateLoss()
        messageSendFragment = null
    }

    private class CommentAdapter(
        val context: Context?,
        val presenter: CommentContract.Presenter
    ) : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {

        data class ViewHolder(val binding: BjyPbItemCommentBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                BjyPbItemCommentBinding.bind(
                    LayoutInflater.from(parent.context).inflate(R.layout.bjy_pb_item_comment, parent, false)
                )
            )
        }

        override fun getItemCount() = presenter.comments.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = presenter.comments[position]
            holder.binding.apply {
                if (TextUtils.isEmpty(item.avatar)) {
                    itemCommentAvatarIv.setImageResource(R.drawable.bjy_icon_item_comment_default_avatar)
                } else {
                    Glide.with(itemCommentAvatarIv.context)
                        .load(item.avatar)
                        .into(itemCommentAvatarIv)
                }
                val spannableStringBuilder = SpannableStringBuilder()
                if (position == 0 && item.isTop) {
                    ContextCompat.getDrawable(itemCommentContentTv.context, R.drawable.bjy_icon_item_comment_top)?.apply {
                        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                        // The icon replaces the "top" text, the trailing space stays as a gap
                        spannableStringBuilder.append("top ")
                        spannableStringBuilder.setSpan(
                            ImageSpan(this, ImageSpan.ALIGN_BOTTOM),
                            0,
                            spannableStringBuilder.length - 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                var start = spannableStringBuilder.length
                spannableStringBuilder.append(item.name).append("：")
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(
                        Color.parseColor("#FF1E5EFF")
                    ), start, spannableStringBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableStringBuilder.append(item.comment)
                itemCommentContentTv.text = spannableStringBuilder
                itemCommentTimeTv.text = item.updateTime
                if (item.isLike) {
                    itemCommentLikeIv.setImageResource(R.drawable.bjy_icon_item_comment_like_blue)
                } else {
                    itemCommentLikeIv.setImageResource(R.drawable.bjy_icon_item_comment_like)
                }
                itemCommentLikeIv.setOnClickListener {
                    val currentPosition = holder.adapterPosition
                    if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    presenter.likeComment(item.id, !item.isLike, currentPosition)
                }
                itemCommentDeleteIv.setOnClickListener {
                    val currentPosition = holder.adapterPosition
                    if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    showDeleteTipDialog(item.id, currentPosition)
                }
                itemCommentDeleteIv.visibility = if (item.currentUserComment) View.VISIBLE else View.GONE
            }
        }

        private fun showDeleteTipDialog(commentId: String, position: Int) {
            context?.let { context ->
                val builder = AlertDialog.Builder(context)
                builder.setTitle("确定删除吗？")
                builder.setCancelable(true)
                builder.setPositiveButton("确定") { dialog, _ ->
                    presenter.deleteComment(commentId, position)
                    dialog.dismiss()
                }
                builder.setNegativeButton("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                builder.create().apply {
                    show()
                    getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.pb_live_red))
                    getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.pb_live_red))
                }
            }
        }
    }
}
