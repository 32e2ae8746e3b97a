/*
 * Builds and drives the study room view: a stack of seat placeholders, the seat video layer and,
 * on top, a grab-seat button and a timed tip banner. initVideo creates these layers and subscribes
 * to seat-state and duration-rank events, and onRoomActive and switchStudyRoomMode re-anchor the
 * container's bottom constraint to match the mode. The current mode and the isFullSeat flag
 * together decide whether the grab-seat button shows, and both the mode switch and the seat events
 * update it. release disposes the held subscriptions and tears the layers down, and both leaving
 * the room and onDestroy call it.
 */
package com.baijiayun.groupclassui.container

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.bjyutils.kt.dp
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.groupclassui.global.EventKey
import com.baijiayun.groupclassui.layer.BaseLayerOfProfessionalClass
import com.baijiayun.groupclassui.layer.StudyRoomLayer
import com.baijiayun.groupclassui.layer.StudyRoomPlaceholderLayer
import com.baijiayun.groupclassui.layer.VideoDragLayer
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.livecore.models.LPStudyUserStatus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.Collections
import java.util.concurrent.TimeUnit

class StudyRoomContainer : BaseLayerOfProfessionalClass, VideoContainerListener {

    private val TAG = StudyRoomContainer::class.java.simpleName

    private var studyRoomLayer: StudyRoomLayer? = null
    private var videoDragLayer: VideoDragLayer? = null
    private var imgBtn: ImageView? = null
    private var placeholderContainer: ViewGroup? = null
    private var disposableOfFullSeat: Disposable? = null
    private var tipView: TextView? = null
    private var disposableOfTimer: Disposable? = null
    /**
     * Starts as SelfStudy, so the first onRoomActive lays the container out for the non-gallery
     * case until switchStudyRoomMode runs.
     */
    private var studyRoomMode: LPConstants.StudyRoomMode = LPConstants.StudyRoomMode.SelfStudy
    /**
     * True while the NoteSelfActive event reports the current user as seated; it hides the
     * grab-seat button.
     */
    private var isFullSeat = false

    constructor(ctx: Context) : super(ctx)
    constructor(ctx: Context, attributeSet: AttributeSet?) : super(ctx, attributeSet)
    constructor(ctx: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(ctx, attributeSet, defStyleAttr)

    override fun onRoomActive() {
        super.onRoomActive()

        // The cast of layoutParams assumes the parent is a ConstraintLayout, or it throws.
        changeContainerHeight(studyRoomMode)
    }
    override fun onRoomInActive() {
        super.onRoomInActive()
        //当退出房间时候，释放相关资源
        release()
    }

    /**
     * study room 高度占满全屏
     */
    private fun changeContainerHeight(studyRoomMode: LPConstants.StudyRoomMode) {
        (layoutParams as ConstraintLayout.LayoutParams).apply {
            // Gallery layout clears bottomToTop and pins the bottom to the parent, filling the
            // screen. Otherwise the bottom sits on top of the sync container. setBackgroundColor
            // resolves to this view, not to the params.
            if (studyRoomMode.isGalleryLayout()) {
                bottomToTop = ConstraintLayout.LayoutParams.UNSET
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                setBackgroundColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, com.baijiayun.groupclassui.R.attr.base_theme_blackboard_color))
            } else {
                bottomToTop = com.baijiayun.groupclassui.R.id.activity_group_class_sync_container
                bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                setBackgroundColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, com.baijiayun.groupclassui.R.attr.base_theme_room_bg_color))
            }
        }
    }

    /**
     * 订阅上座状态与学习时长排行
     */
    private fun subscribe() {
        // Held apart from compositeDisposable so release can dispose it; each call to subscribe
        // replaces the reference.
        disposableOfFullSeat = router.getSubjectByKey<Boolean>(EventKey.NoteSelfActive).subscribe {
            isFullSeat = it
            imgBtn?.visibility = if ((studyRoomMode.isGalleryLayout() && !isFullSeat))
                View.VISIBLE
            else
                View.GONE
        }

        // Ranks are sorted on the main thread and then rebroadcast on the StudyRankList subject
        // for other views.
        compositeDisposable.add(router.getLiveRoom().studyRoomVM
                    .observableOfTimeRank
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { list ->
                        sortList(list)
                    }
                    .subscribe {
                        router.getSubjectByKey<List<LPStudyUserStatus>>(EventKey.StudyRankList)
                                .onNext(it)
                    })

    }

    /**
     * Sorts in place by duration, longest first, and gives tied durations a shared rank, skipping
     * the following ranks. For example, durations 50, 50, 30 get ranks 1, 1, 3.
     */
    private fun sortList(list: MutableList<LPStudyUserStatus>): MutableList<LPStudyUserStatus>{
        // An empty list is returned as is, so list[0] below is never read on it.
        if (list.isNullOrEmpty()) return list

        // 按学习时长降序
        Collections.sort(list) { o1, o2 ->
           return@sort o2.duration.compareTo(o1.duration)
        }

        // On the first pass the item is compared with itself, so it keeps rank 1. Later ties copy
        // the rank of the first item in their run.
        var lastItem = list[0]
        loop@ for ((index, item) in list.withIndex()){
            item.rank = index + 1
            if (item.duration == lastItem.duration){
                item.rank = lastItem.rank
                continue@loop
            } else{
                lastItem = item
            }
        }

        return list
    }
    
    override fun initVideo() {
        // Resets the seat flag so the grab-seat button starts visible in gallery mode.
        isFullSeat = false
        studyRoomLayer = StudyRoomLayer(context).apply {
            setLisenter(this@StudyRoomContainer)
        }
        videoDragLayer = VideoDragLayer(context).apply {
            studyRoomLayer?.setVideoDragLayer(this)
        }

        // Deferred until after layout, when measuredHeight is set; the container's height is
        // passed as the seat container width.
        post {
            videoDragLayer?.setSeatContainerWidth(this.measuredHeight)
        }
        //添加 placeholder layer
        addPlaceholderViews()

        //添加video画面
        addView(studyRoomLayer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Order of insertion sets the stacking: placeholders at index 0, then the video layer,
        // then the button and tip on top.
        addOuterLayer()
        // Subscribes only after imgBtn exists, so the first seat event can set its visibility.
        subscribe()
    }

    private fun addOuterLayer() {
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        // addView inside this apply resolves to the container, since ImageView has no addView.
        imgBtn = ImageView(context).apply {
            setImageResource(com.baijiayun.groupclassui.R.drawable.sel_grab_seat)
            addView(this, params)
            setOnClickListener {
                // Asks to add the current user as an active (seated) user; the NoteSelfActive
                // event then hides this button.
                router.getLiveRoom().onlineUserVM.requestAddActiveUser(router.getLiveRoom().currentUser)
            }
        }
        val tipParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tipView = TextView(context)
        tipParams.apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            topMargin = 8.dp
            width = 300.dp
        }
        val verticalPadding = 10.dp
        tipView?.apply {
            setTextColor(Color.WHITE)
            setPadding(0, verticalPadding, 0, verticalPadding)
            gravity = Gravity.CENTER
            addView(this, tipParams)
            // Hidden until a mode switch shows a tip.
            visibility = View.GONE
            background = DrawableBuilder()
                    .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, com.baijiayun.groupclassui.R.attr.base_theme_live_product_color))
                    .cornerRadius(4.dp)
                    .build()
        }
    }

    /**
     * 添加占位框
     */
    private fun addPlaceholderViews() {
        placeholderContainer = StudyRoomPlaceholderLayer(context)
        // One empty seat per allowed active user; zero adds none.
        val seatCount = router.getLiveRoom().maxActiveUsers
        for (i in 0 until seatCount) {
            val view = View.inflate(context, com.baijiayun.groupclassui.R.layout.bjysc_layout_video_empty, null)
            view.findViewById<AppCompatImageView>(com.baijiayun.groupclassui.R.id.window_video_container_to_seat_placeholder).apply {
                setImageResource(com.baijiayun.groupclassui.R.drawable.base_ic_video_default_head)
            }
            view.findViewById<TextView>(com.baijiayun.groupclassui.R.id.window_video_container_seat_name).apply {
                text = context.getString(com.baijiayun.groupclassui.R.string.bjysc_study_room_video_empty)
            }
            placeholderContainer?.addView(view)
        }
        // Index 0 keeps the placeholders behind every other child.
        addView(placeholderContainer, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Null until initVideo has run.
     */
    override fun getVideoDragLayer(): VideoDragLayer? = videoDragLayer

    override fun switchLayoutMode(isBoardLayout: Boolean) {
    }

    override fun switchStudyRoomMode(roomMode: LPConstants.StudyRoomMode) {
        // Cancels any running tip timer, so an earlier timer cannot hide the new tip early.
        RxUtils.dispose(disposableOfTimer)
        studyRoomMode = roomMode
        // True for any non-gallery mode; then the placeholders and the grab-seat button are
        // hidden.
        val studyMode = !studyRoomMode.isGalleryLayout()
        imgBtn?.visibility = if (studyMode || isFullSeat) View.GONE else View.VISIBLE
        placeholderContainer?.visibility = if (studyMode) View.GONE else View.VISIBLE
        studyRoomLayer?.switchStudyRoomMode(roomMode)

        changeContainerHeight(roomMode)

        // Only SelfStudy and Discuss show a tip, and each starts a fresh 15-second timer. Every
        // other mode hides the banner at once.
        when (studyRoomMode) {
            LPConstants.StudyRoomMode.SelfStudy -> {
                tipView?.apply {
                    visibility = View.VISIBLE
                    text = context.getString(com.baijiayun.groupclassui.R.string.bjysc_study_room_switch_self_study_tip)
                    startTimer()
                }
            }
            LPConstants.StudyRoomMode.Discuss -> {
                tipView?.apply {
                    visibility = View.VISIBLE
                    text = context.getString(com.baijiayun.groupclassui.R.string.bjysc_study_room_switch_tutor_tip)
                    startTimer()
                }
            }
            else -> {
                tipView?.visibility = View.GONE
            }
        }
    }

    private fun startTimer() {
        // Observable.timer fires off the main thread, so the hide is moved back to the main
        // thread.
        disposableOfTimer = Observable.timer(15, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            tipView?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    /**
     * Only the seat-state and timer subscriptions are disposed here. After removeAllViews the
     * layers' own onDestroy runs.
     */
    override fun release() {
        RxUtils.dispose(disposableOfFullSeat)
        RxUtils.dispose(disposableOfTimer)
        removeAllViews()
        videoDragLayer?.onDestroy()
        studyRoomLayer?.onDestroy()
    }
}
