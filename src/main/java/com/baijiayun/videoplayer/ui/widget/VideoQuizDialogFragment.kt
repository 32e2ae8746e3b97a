/*
 * Shows timed quiz questions over video playback in a dialog and reports each answer, skip or
 * finish to a SubmitClickListener. The caller hands over the questions with initQuizMap and then
 * polls isShowTime with the playback time. The head of the sorted list becomes currentShowModel,
 * which init and updateViewBeforeShow render as a question. The confirm button works in two
 * stages: the first press takes the adapter's selection and calls commit, then the result view is
 * shown; the second press calls finish. OptionsAdapter keeps the selection state keyed by
 * displayOrder and builds the answer model from it.
 */
package com.baijiayun.videoplayer.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.glide.Glide
import com.baijiayun.livebase.base.BaseDialogFragment
import com.baijiayun.network.request.VideoQuizAnswerModel
import com.baijiayun.videoplayer.bean.VideoQuizListModel
import com.baijiayun.videoplayer.bean.VideoQuizListModel.VideoQuizModel
import com.baijiayun.videoplayer.bean.VideoQuizListModel.VideoQuizOptionModel
import com.baijiayun.videoplayer.ui.R
import com.baijiayun.videoplayer.ui.databinding.BjyPbDialogVideoQuizBinding
import com.baijiayun.videoplayer.ui.databinding.BjyPbDialogVideoQuizOptionsBinding

class VideoQuizDialogFragment(private val submitClickListener: SubmitClickListener) : BaseDialogFragment() {

    private var binding: BjyPbDialogVideoQuizBinding? = null
    /**
     * Holds the latest answer built by the adapter. updateViewAfterCommit reads it for the right
     * or wrong result, and the second confirm press reads it to choose the finish argument.
     */
    private var selectAnswerModel: VideoQuizAnswerModel? = null
    private var optionsAdapter: OptionsAdapter? = null
    /**
     * Set by isShowTime to the list head even when that quiz is not yet due, so init and skip
     * depend on isShowTime having run first.
     */
    private var currentShowModel: VideoQuizListModel.VideoQuizModel? = null
    /**
     * Acts as a queue ordered by showTime. The head is the pending quiz, and it is removed on skip
     * or on a finish without backoff.
     */
    private var sortedModelList: ArrayList<VideoQuizModel>? = null

    interface SubmitClickListener {
        fun commit(videoQuizAnswerModel: VideoQuizAnswerModel)
        fun skip(videoQuizAnswerModel: VideoQuizAnswerModel)
        /**
         * A value of -1 means no backoff.
         */
        fun finish(backoffTimeIfWrong: Int = -1)
    }

    fun initQuizMap(list: List<VideoQuizModel>) {
        // The list is cast to ArrayList and sorted in place, so the caller's list is the same
        // object and is reordered. For example, showTimes 30, 10 become 10, 30.
        sortedModelList = (list as ArrayList<VideoQuizModel>).apply { sortBy { it.showTime } }
    }

    // 返回值为 Quiz 弹出时对应播放器时间
    fun isShowTime(currentTime: Int): Int {
        // Only the head is checked. With showTimes 10, 30 and currentTime 12 this returns 10. With
        // currentTime 5 it returns -1 but still sets currentShowModel to the head.
        return sortedModelList?.run {
            if (isEmpty()) return -1
            else {
                val head = this[0]
                currentShowModel = head 
                if(currentTime >= head.showTime) head.showTime
                else -1
            }
        } ?: -1
    }

    override fun isCanceledOnTouchOutside(): Boolean {
        return false
    }

    override fun isCanceled(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.bjy_pb_dialog_video_quiz
    }

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
        hideTitleBar()
        // contentView is inflated from getLayoutId, so the binding matches
        // bjy_pb_dialog_video_quiz.
        binding = BjyPbDialogVideoQuizBinding.bind(contentView)
        binding?.run { 
            videoQuizSkipTv.setOnClickListener { 
                // A skip sends solution "-1" and takes the question id from the first option.
                VideoQuizAnswerModel().apply { 
                    videoId = currentShowModel!!.videoId
                    questionId = currentShowModel!!.optionList[0].questionId
                    solution = "-1"
                }.also {
                    // The head is removed before the listener is called, so the next isShowTime
                    // call already sees the following quiz.
                    sortedModelList?.removeAt(0)
                    submitClickListener.skip(it)
                }
            }
            videoQuizConfirmTv.setOnClickListener { 
                // The selection is read again on every press.
                selectAnswerModel = optionsAdapter?.getSelectedOrders()
                // The button label doubles as the state. It shows the commit text before answering
                // and the complete text once updateViewAfterCommit has run.
                if(getString(R.string.bjy_player_video_quiz_commit) == videoQuizConfirmTv.text) {
                    if(TextUtils.isEmpty(selectAnswerModel?.solution)) showToast(getString(R.string.bjy_player_video_quiz_not_select_tip))
                    else {
                        // The adapter fills only questionId, solution and isRight, so videoId is
                        // added here.
                        selectAnswerModel!!.videoId = currentShowModel!!.videoId
                        submitClickListener.commit(selectAnswerModel!!)
                        updateViewAfterCommit()
                    }
                } else submitClickListener.finish(if (selectAnswerModel?.isRight == 0 && (currentShowModel?.backoffTimeIfWrong ?: -1) != -1) currentShowModel!!.backoffTimeIfWrong else sortedModelList?.removeAt(0)?.let { -1 } ?: -1)
            }
            // Lets a long analysis text scroll inside its view.
            videoQuizResultAnalysisTv.movementMethod = ScrollingMovementMethod.getInstance()
            updateViewBeforeShow()
        }

    }

    /**
     * Renders currentShowModel in the question state and resets any result state left from an
     * earlier quiz.
     */
    fun updateViewBeforeShow() {
        binding?.run {
            currentShowModel?.apply {

                // Without an illustration the option list may grow to 236dp. With one, the list is
                // capped at 80dp to leave room for the image.
                if(TextUtils.isEmpty(illustrationUrl)) {
                    videoQuizIllustrationIv.visibility = View.GONE
                    (videoQuizOptionsRecycler.layoutParams as ConstraintLayout.LayoutParams).apply {
                        matchConstraintMaxHeight = 236.getDp()
                        videoQuizOptionsRecycler.layoutParams = this
                    }
                } else {
                    Glide.with(requireContext()).load(illustrationUrl).into(videoQuizIllustrationIv)
                    (videoQuizOptionsRecycler.layoutParams as ConstraintLayout.LayoutParams).apply {
                        videoQuizIllustrationIv.visibility = View.VISIBLE
                        matchConstraintMaxHeight = 80.getDp()
                        videoQuizOptionsRecycler.layoutParams = this
                    }
                }

                // 2 为多选题
                videoQuizTypeTv.text = if (optionType == 2) getString(R.string.bjy_player_video_quiz_option_type_multi) else getString(R.string.bjy_player_video_quiz_option_type_single)
                videoQuizTitleTv.text = title
                // The adapter is created only once. Later calls reuse it, and updateOptions clears
                // the old selections.
                optionsAdapter.run {
                    if(null == this) optionsAdapter = OptionsAdapter(requireContext(), optionList, optionType)
                    else updateOptions(optionList, optionType)
                }
                videoQuizOptionsRecycler.apply { 
                    layoutManager = LinearLayoutManager(requireContext())
                    adapter = optionsAdapter
                }
                videoQuizSkipTv.visibility = if(hasSkip) View.VISIBLE else View.GONE
                // Resetting the label returns the confirm button to commit mode.
                videoQuizConfirmTv.text = getString(R.string.bjy_player_video_quiz_commit)
                videoQuizResultContainer.visibility = View.GONE
                videoQuizContentContainer.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Switches to the result view and turns the confirm button into the finish action.
     */
    private fun updateViewAfterCommit() {
        binding?.run {
            videoQuizConfirmTv.text = getString(R.string.bjy_player_video_quiz_complete)
            videoQuizSkipTv.visibility = View.GONE
            currentShowModel?.apply {

                // The right icon is shown only when isRight is 1. A null answer model falls back
                // to the wrong icon.
                videoQuizResultIv.setImageDrawable(ResourcesCompat.getDrawable(resources, selectAnswerModel?.run {
                    if(isRight == 1)
                        R.drawable.bjy_pb_ic_video_quiz_answer_right
                    else R.drawable.bjy_pb_ic_video_quiz_answer_wrong
                } ?: R.drawable.bjy_pb_ic_video_quiz_answer_wrong, requireContext().theme))

                videoQuizResultAnalysisTv.visibility = if (isShowAnalysis) {
                    // The analysis text is chosen by isRight, and a missing answer model uses
                    // wrongAnalysis.
                    videoQuizResultAnalysisTv.text = getString(R.string.bjy_player_video_quiz_analysis_content, selectAnswerModel?.run { if(isRight == 1) correctAnalysis else wrongAnalysis } ?: wrongAnalysis)
                    View.VISIBLE
                } else View.GONE

                // The tip is shown only when a backoff is set and the answer is not right. This
                // runs only after commit, when selectAnswerModel has been set.
                videoQuizBackoffTip.visibility = if(backoffTimeIfWrong != -1 && selectAnswerModel!!.isRight != 1) {
                    videoQuizBackoffTip.text = getString(R.string.bjy_player_video_quiz_backoff_tip, backoffTimeIfWrong)
                    View.VISIBLE
                }else View.GONE

                videoQuizResultContainer.visibility = View.VISIBLE
                videoQuizContentContainer.visibility = View.GONE
            }
        }
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams?) {
        super.setWindowParams(windowParams)
        // Portrait width is four fifths of the screen, with integer division first: 1080 / 5 * 4 =
        // 864. A null context gives 0.
        windowParams!!.gravity = Gravity.CENTER
        if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            windowParams.width = (context?.run { DisplayUtils.getScreenWidthPixels(this) } ?: 0)  / 5 * 4
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        } else {
            windowParams.width = 480.getDp()
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, the binding?.run blocks do nothing.
        binding = null
    }

    class OptionsAdapter(private val context: Context, private var optionList: List<VideoQuizOptionModel>, private var optionType: Int) : RecyclerView.Adapter<OptionsAdapter.OptionsViewHolder>() {
        /**
         * Selection state keyed by displayOrder. It is filled lazily during binding and cleared by
         * a single-choice click and by updateOptions.
         */
        private val displayOrder2SelectStatus = HashMap<Int, Boolean>()
        /**
         * Filled only as rows are bound, so getSelectedOrders sees just the options that have been
         * bound.
         */
        private val displayOrder2Model = HashMap<Int, VideoQuizOptionModel>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = LayoutInflater.from(context).inflate(R.layout.bjy_pb_dialog_video_quiz_options, parent, false).run { OptionsViewHolder(BjyPbDialogVideoQuizOptionsBinding.bind(this)) }

        override fun onBindViewHolder(holder: OptionsViewHolder, position: Int) {
            val model = optionList[position]
            val displayOrder = model.displayOrder
            displayOrder2Model[displayOrder] = optionList[position]
            // An option defaults to unselected the first time it is bound.
            if (null == displayOrder2SelectStatus[displayOrder]) {
                displayOrder2SelectStatus[displayOrder] = false
            }
            if (displayOrder2SelectStatus[displayOrder]!!) {
                holder.binding.itemSelectedIv.visibility = View.VISIBLE
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.live_gray, context.theme))
            } else {
                holder.binding.itemSelectedIv.visibility = View.INVISIBLE
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.live_transparent, context.theme))
            }
            holder.itemView.setOnClickListener {
                // Multi-choice toggles the tapped option. Single-choice ignores a tap on the
                // selected row; otherwise it clears all state and selects only the tapped row.
                when (optionType) {
                    // 多选：切换选中状态
                    2 -> displayOrder2SelectStatus[displayOrder] = displayOrder2SelectStatus[displayOrder]!!.not()
                    else -> {
                        if (displayOrder2SelectStatus[displayOrder]!!)
                            return@setOnClickListener
                        else {
                            displayOrder2SelectStatus.clear()
                            displayOrder2SelectStatus[displayOrder] = true
                        }
                    }
                }
                // A full refresh is needed because a single-choice tap also changes the other
                // rows.
                notifyDataSetChanged()
            }
            // This is an ASCII offset, so displayOrder 0 shows "A" and 2 shows "C".
            holder.binding.alphabeticOptions.text = (displayOrder + 65).toChar().toString()
            holder.binding.optionsContent.text = model.value
        }


        override fun getItemCount() = optionList.size

        class OptionsViewHolder(val binding: BjyPbDialogVideoQuizOptionsBinding) : RecyclerView.ViewHolder(binding.root)

        fun updateOptions(optionList: List<VideoQuizOptionModel>, optionType: Int) {
            displayOrder2SelectStatus.clear()
            displayOrder2Model.clear()
            this.optionList = optionList
            this.optionType = optionType
            notifyDataSetChanged()
        }

        /**
         * Builds the answer model from the current selection. It does not fill videoId.
         */
        fun getSelectedOrders(): VideoQuizAnswerModel {
            val videoQuizAnswerModel = VideoQuizAnswerModel()
            videoQuizAnswerModel.questionId = optionList[0].questionId
            // For multi-choice, the solution joins the selected orders with commas in HashMap
            // iteration order. rightNum counts the correct options, and isRight multiplies the
            // flags of the selected options. With correct options 0 and 2, selecting 0 and 2 gives
            // index 2, rightNum 2 and isRight 1. Selecting only 0 gives index 1, which differs
            // from 2, so isRight is 0.
            if (optionType == 2) {
                var index = 0
                val rightNum = optionList.count { it.isRight == 1 }
                var isRight = 1

                for (entry in displayOrder2Model.entries) {
                    if (true == displayOrder2SelectStatus[entry.key]) {
                        if (index == 0)
                            videoQuizAnswerModel.solution = entry.key.toString()
                        else
                            videoQuizAnswerModel.solution = videoQuizAnswerModel.solution + "," + entry.key
                        index++
                        isRight *= entry.value.isRight
                    }

                }
                // If nothing is selected, solution and isRight are left unset, and the confirm
                // handler then shows the not-selected toast.
                if (index != 0) videoQuizAnswerModel.isRight = if(index != rightNum) 0 else isRight
            } else for (entry in displayOrder2SelectStatus.entries) {
                if (entry.value) {
                    val value = displayOrder2Model[entry.key]
                    value?.run {
                        videoQuizAnswerModel.isRight = value.isRight
                        videoQuizAnswerModel.solution = entry.key.toString()
                    }
                }
            }
            return videoQuizAnswerModel
        }
    }

}
