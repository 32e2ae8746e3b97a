/*
 * A bottom dialog for writing a comment: an input, a send button and a grid of expressions that
 * the expression button shows and hides (it opens shown for newInstance(true), unless the callback
 * says otherwise). A tapped
 * expression goes to the callback first; when the callback leaves it, "[key]" is written into
 * the input at the cursor. Send hands the trimmed text to the callback and closes the dialog.
 */
package com.baijiayun.videoplayer.ui.widget

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.bjyutils.kt.dp
import com.baijiayun.glide.Glide
import com.baijiayun.livebase.base.BaseDialogFragment
import com.baijiayun.playback.bean.models.LPExpressionModel
import com.baijiayun.videoplayer.ui.R

class VideoMessageSendFragment : BaseDialogFragment() {

    interface MessageSendCallback {
        fun onSendMessage(message: String)

        /**
         * Returns true when the callback has dealt with the expression itself.
         */
        fun onExpressionClick(expression: LPExpressionModel): Boolean

        /**
         * Whether the dialog opens with the expressions shown; null leaves it to newInstance's flag.
         * The host may reuse one dialog for several entry points, each with its own callback.
         */
        val showExpressionsFirst: Boolean? get() = null
    }

    companion object {
        private const val ARG_SHOW_EXPRESSION = "show_expression"

        @JvmStatic
        @JvmOverloads
        fun newInstance(showExpression: Boolean = false) = VideoMessageSendFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_SHOW_EXPRESSION, showExpression) }
        }
    }

    private var callback: MessageSendCallback? = null
    private var emojiList: List<LPExpressionModel> = emptyList()
    private var expressionRecycler: RecyclerView? = null

    fun setCallback(callback: MessageSendCallback) {
        this.callback = callback
    }

    fun setEmojiList(list: List<LPExpressionModel>?) {
        emojiList = list ?: emptyList()
        expressionRecycler?.adapter?.notifyDataSetChanged()
    }

    override fun getLayoutId() = R.layout.bjy_pb_fragment_video_message_send

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
        hideTitleBar()
        val editText = contentView.findViewById<EditText>(R.id.video_message_edit)
        val send = {
            val text = editText.text.toString().trim()
            if (text.isNotEmpty()) {
                callback?.onSendMessage(text)
                editText.setText("")
                dismissAllowingStateLoss()
            }
        }
        contentView.findViewById<View>(R.id.video_message_send_tv).setOnClickListener { send() }
        editText.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) send() }
        }
        val recycler = contentView.findViewById<RecyclerView>(R.id.video_message_expression_recycler)
        expressionRecycler = recycler
        recycler.layoutManager = GridLayoutManager(context, 7)
        recycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                ImageView(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40.dp)
                    setPadding(4.dp, 4.dp, 4.dp, 4.dp)
                }) {}

            override fun getItemCount() = emojiList.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val expression = emojiList[position]
                val imageView = holder.itemView as ImageView
                imageView.contentDescription = expression.name
                Glide.with(imageView.context).load(expression.url).into(imageView)
                imageView.setOnClickListener {
                    if (callback?.onExpressionClick(expression) == true) {
                        dismissAllowingStateLoss()
                    } else {
                        editText.text.insert(editText.selectionStart.coerceAtLeast(0), "[${expression.key}]")
                    }
                }
            }
        }
        val showExpressions = callback?.showExpressionsFirst ?: (arguments?.getBoolean(ARG_SHOW_EXPRESSION) == true)
        recycler.visibility = if (showExpressions) View.VISIBLE else View.GONE
        contentView.findViewById<View>(R.id.video_message_expression_iv).setOnClickListener {
            recycler.visibility = if (recycler.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams.gravity = Gravity.BOTTOM
    }
}
