/*
 * Builds the tablet-style live classroom screen and keeps its panels and pop-up windows in step
 * with the room's shared view model. onCreate sets up the window and root views, then enters the
 * room. initView moves the slides into a container created in code and fills the layout slots with
 * the video, interaction, slide and speaker fragments. observeActions and observeSuccess listen to
 * routerViewModel LiveData to open or close the settings, bonus points, announcement and
 * slide-management windows, and to scroll main-screen notices across the slide area. The slide
 * container moves between its normal slot and a full-screen slot, and showWindow places every
 * window inside toolboxLayer.
 */
package com.baijiayun.live.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.kt.removeViewFromParent
import com.baijiayun.bjyutils.kt.startActivityByUrl
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.live.ui.pptpanel.PPTFragment
import com.baijiayun.live.ui.pptpanel.pptmanage.PPTManageWindow
import com.baijiayun.live.ui.preview.VideoPreviewFragment
import com.baijiayun.live.ui.speakpanel.SpeakFragment
import com.baijiayun.live.ui.topmenu.TopMenuFragment
import com.baijiayun.livebase.utils.FileUtils
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.utils.LPSdkVersionUtils
import com.baijiayun.liveuibase.announcement.AnnouncementPresenter
import com.baijiayun.liveuibase.announcement.AnnouncementWindow
import com.baijiayun.liveuibase.base.BaseUIConstant
import com.baijiayun.liveuibase.base.BaseWindow
import com.baijiayun.liveuibase.base.LiveRoomActivity
import com.baijiayun.liveuibase.panel.InteractiveFragment
import com.baijiayun.liveuibase.panel.MainVideoFragment
import com.baijiayun.liveuibase.speaklist.Switchable
import com.baijiayun.liveuibase.speaklist.SwitchableStatus
import com.baijiayun.liveuibase.toolbox.bonuspoints.BonusPointsWindow
import com.baijiayun.liveuibase.utils.enableVideoPreviewBeforeClass
import com.baijiayun.liveuibase.utils.isAdmin
import com.baijiayun.liveuibase.utils.showBonusPointsTab
import com.baijiayun.liveuibase.utils.showToastMessage
import com.baijiayun.liveuibase.widgets.setting.SettingWindow
import com.baijiayun.liveuibase.widgets.setting.fragment.SettingOtherFragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

/**
 * Subclasses can supply a different layout through getContentResId and add their own observers in
 * afterObserveSuccess, which runs once the base success observers are registered.
 */
open class LiveRoomTripleActivity : LiveRoomActivity() {

    /**
     * Null means no settings window is open. action2Setting only opens one while this is null, and
     * onDismissSetting and destroyUIElement set it back to null so the window can be opened again.
     */
    private var settingWindow: SettingWindow? = null
    /**
     * A new BonusPointsWindow is created each time the show flag turns true, and destroyed when it
     * turns false.
     */
    private var bonusPointsWindow: BaseWindow? = null
    /**
     * Created on first use in handlePPTManageWindow and then reused. onActivityResult passes
     * picked upload files to it.
     */
    private var pptManageWindow: PPTManageWindow? = null
    /**
     * Follows the same one-open-instance rule as settingWindow, enforced in navigateToAnnouncement
     * and reset on dismiss or UI teardown.
     */
    private var announcementWindow: AnnouncementWindow? = null
    /**
     * Set only when a pre-class video preview is enabled. onClassStart uses it being non-null to
     * decide whether to remove the preview.
     */
    private var videoPreviewFragment: VideoPreviewFragment? = null
    /**
     * Kept current by the listener that the settings window registers when it is created.
     */
    var isMusicModeOn: Boolean = false


    override fun isTvModel(): Boolean {
        return false
    }

    /**
     * initFullScreen must run before super.onCreate and setContentView, because window features
     * have to be requested before the content is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initFullScreen()
        super.onCreate(savedInstanceState)
        setContentView(getContentResId())
        supportActionBar?.run {
            hide()
        }
        // These LiveSDK flags are global, so they are set before enterRoom starts the room.
        LiveSDK.checkTeacherUnique = true
        LiveSDK.IS_TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = true
        rootContainer = findViewById(R.id.activity_live_room_root_container)
        // Marquee content is drawn into the same root container as the rest of the room.
        marqueeContainer = rootContainer
        timerShowyFragmentAssignParentView = findViewById(R.id.activity_live_room_pad_background)
        // Called last, after every container field it may rely on has been assigned.
        enterRoom()
    }

    override fun initFullScreen() {
        // Only phones drop the title bar and go full screen; tablets keep the system bars.
        if (!DisplayUtils.isPad(this)) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }


    open fun getContentResId() = R.layout.activity_live_room_pad

    /**
     * The theme-update observer calls this again, so the existing pptContainer is given a fresh id
     * and detached from its old parent before being re-added. Without detaching, adding a view
     * that already has a parent would throw.
     */
    override fun initView() {
        pptContainer.id = View.generateViewId()
        pptContainer.removeViewFromParent()
        toolboxLayer = findViewById(R.id.activity_live_toolbox)
        topMenuLayout = findViewById(R.id.activity_live_room_pad_room_top_container)
        pptContainerViewGroup =
            findViewById(R.id.activity_live_room_pad_room_ppt_container)
        // The slides fill the slot.
        pptContainerViewGroup?.addView(pptContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        responderButtonContainer = toolboxLayer
        // The slide fragment goes into pptContainer by its generated id. This is why the id must
        // be set before this transaction.
        supportFragmentManager.beginTransaction().run {
            replace(
                R.id.activity_live_room_pad_room_main_video_container,
                MainVideoFragment.newInstance()
            )
            replace(
                R.id.activity_live_room_pad_room_interaction_container,
                InteractiveFragment.newInstance()
            )
            replace(
                pptContainer.id,
                PPTFragment.newInstance()
            )
            replace(
                R.id.activity_live_room_pad_room_videos_container,
                SpeakFragment.newInstance()
            )
            // commitNow attaches the fragments synchronously, so they exist before the eye-care
            // flag below is read and before later observers touch them.
            commitNowAllowingStateLoss()
        }
        // The initial eye-care state is read from the layout's own visibility, not from stored
        // state.
        routerViewModel.isShowEyeCare.value =
            (findViewById<View>(R.id.activity_class_eye_care_layer).visibility == View.VISIBLE)
    }

    override fun initLiveRoomListener() {
        super.initLiveRoomListener()
        LPSdkVersionUtils.setSdkVersion("BJLiveUI4.0.2-beta")
    }

    /**
     * Lazy, so observeForever and removeObserver receive the same instance.
     */
    private val roomLayoutSwitchObserver by lazy {
        Observer<Boolean> {
            switchRoomLayout()
        }
    }

    /**
     * In the live-wall layout the main video slot is hidden. Every other layout shows it.
     */
    private fun switchRoomLayout() {
        findViewById<View>(R.id.activity_live_room_pad_room_main_video_container).run {
            visibility = if (routerViewModel.isLiveWall()) View.GONE else View.VISIBLE
        }
    }

    /**
     * This container is created anew for each notice list and is also adjusted by the
     * speaker-count and full-screen observers.
     */
    private var mainScreenNoticeContainer: FrameLayout? = null
    private var disposeOfMainScreenNotice: Disposable? = null
    private var mainScreenNoticeAnimator: ObjectAnimator? = null
    override fun observeActions() {
        super.observeActions()
        routerViewModel.run {
            // A theme change re-skins the views, repaints the root background, then rebuilds all
            // fragments and listeners through initView and initLiveRoomListener.
            action2UpdateTheme.observe(this@LiveRoomTripleActivity) {
                skinInflateFactory.updateTheme(ThemeDataUtil.getThemeConfig())
                rootContainer.setBackgroundColor(
                    ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        this@LiveRoomTripleActivity,
                        com.baijiayun.liveuibase.R.attr.base_theme_room_bg_color
                    )
                )
                initView()
                initLiveRoomListener()
            }
            // With no speakers, the speaker strip is hidden.
            speakListCount.observe(this@LiveRoomTripleActivity) { count ->
                count?.let { n ->
                    findViewById<View>(R.id.activity_live_room_pad_room_videos_container)?.run {
                        visibility = if (n == 0) View.GONE else View.VISIBLE
                    }
                    // The notice sits below the top menu only when the strip is empty and the top
                    // bar is visible. For example, n = 0 with a visible top bar gives
                    // top_menu_height, while n = 2 gives 0.
                    mainScreenNoticeContainer?.run {
                        (layoutParams as FrameLayout.LayoutParams).topMargin = if (n != 0 || this@LiveRoomTripleActivity.findViewById<View>(R.id.activity_live_room_pad_room_top_parent)?.visibility != View.VISIBLE) {
                            0
                        } else {
                            resources.getDimension(R.dimen.top_menu_height).toInt()
                        }
                    }
                }
            }

            // Repeated requests are ignored while a settings window is already open.
            action2Setting.observe(this@LiveRoomTripleActivity) {
                if (it != null && settingWindow == null) {
                    settingWindow = SettingWindow(this@LiveRoomTripleActivity, supportFragmentManager).also { win ->
                        win.setMusicModeChangeListener(SettingOtherFragment.MusicModeChangeListener { isOn ->
                            isMusicModeOn = isOn
                        })
                    }
                    // The window is 520 by 300 dp, converted to pixels.
                    showWindow(settingWindow, getDp(520), getDp(300))
                }
            }

            // True adds or shows the slide-management fragment; false hides it.
            actionShowPPTManager.observe(this@LiveRoomTripleActivity) {
                it?.run {
                    handlePPTManageWindow(it)
                }
            }
            actionShowAnnouncementFragment.observe(this@LiveRoomTripleActivity) {
                if (it == true) {
                    navigateToAnnouncement()
                }
            }

            // Each new list first stops the previous timer and animation and takes the previous
            // container away, so only one notice cycle runs at a time. An empty list just stops it.
            action2ShowMainScreenNotice.observe(this@LiveRoomTripleActivity) { list ->
                RxUtils.dispose(disposeOfMainScreenNotice)
                mainScreenNoticeAnimator?.cancel()
                pptContainer.removeView(mainScreenNoticeContainer)
                if (list.isEmpty()) return@observe
                mainScreenNoticeContainer = FrameLayout(this@LiveRoomTripleActivity)
                // Background colour, opacity and timing all come from the first entry and apply to
                // the whole list.
                val bg = ColorDrawable(Color.parseColor(list[0].bgColor))
                val rollInterval = list[0].rollInterval
                // Transparency is a 0 to 100 percentage mapped to a 0 to 255 alpha. For example,
                // 50 gives 50 / 100 × 255 = 127.5, which rounds to 128.
                bg.alpha = (list[0].bgTransparency / 100F * 255).roundToInt()
                mainScreenNoticeContainer?.background = bg
                var playIndex = 0
                var textWidth: Float
                // Every roll interval, scroll the next notice across the ppt area unless one is still running
                disposeOfMainScreenNotice = Observable.interval(0, rollInterval.toLong(), TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // A tick that arrives while text is still scrolling is skipped. A
                            // notice longer than the interval therefore pushes the next one back
                            // to the following tick after it ends.
                            if (mainScreenNoticeAnimator?.isRunning == true) return@subscribe
                            // The modulo cycles through the list. With three notices, ticks play
                            // entries 0, 1, 2, 0, and so on.
                            val model = list[playIndex % list.size]
                            val textView = TextView(this@LiveRoomTripleActivity).apply {
                                text = model.content
                                textSize = model.fontSize.toFloat()
                                alpha = model.fontTransparency / 100F
                                setTextColor(Color.parseColor(model.fontColor))

                                // Only links starting with http make the text clickable.
                                if (model.link.startsWith("http")) setOnClickListener {
                                    startActivityByUrl(
                                        this@LiveRoomTripleActivity,
                                        model.link
                                    )
                                }
                            }
                            // The text is measured before layout, because its width sets both the
                            // start offset and the scroll distance.
                            textWidth = DisplayUtils.getUnDisplayViewSize(textView)[0].toFloat()
                            val layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            layoutParams.gravity = Gravity.END
                            // A negative end margin equal to the text width places the text just
                            // past the right edge, so it starts out of view.
                            layoutParams.marginEnd = -textWidth.toInt()
                            layoutParams.topMargin = getDp(4)
                            layoutParams.bottomMargin = layoutParams.topMargin
                            mainScreenNoticeContainer?.addView(textView, layoutParams)
                            val mainScreenNoticeContainerLayoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            // The container is pushed below the top menu only when the top bar is
                            // visible and the speaker strip is hidden, matching the speaker-count
                            // observer.
                            findViewById<View>(R.id.activity_live_room_pad_room_top_parent)?.takeIf { parent ->
                                parent.visibility == View.VISIBLE && findViewById<View>(R.id.activity_live_room_pad_room_videos_container)?.visibility == View.GONE
                            }?.run {
                                mainScreenNoticeContainerLayoutParams.topMargin = this@LiveRoomTripleActivity.resources.getDimension(R.dimen.top_menu_height).toInt()
                            }
                            if (mainScreenNoticeContainer?.parent == null) pptContainer.addView(mainScreenNoticeContainer, mainScreenNoticeContainerLayoutParams)
                            // The text moves left by the slide width plus its own width, so it
                            // ends fully past the left edge.
                            mainScreenNoticeAnimator = ObjectAnimator.ofFloat(
                                textView,
                                "translationX",
                                -pptContainer.width.toFloat() - textWidth
                            )
                            mainScreenNoticeAnimator?.apply {
                                // Speed is fixed at 100 px per second. For example, a 1000 px
                                // slide area and a 200 px text give (1000 + 200) / 100 × 1000 =
                                // 12000 ms.
                                this.duration = ((pptContainer.width + textWidth) / 100F * 1000).toLong()
                                this.interpolator = LinearInterpolator()
                                addListener(object : Animator.AnimatorListener {
                                    override fun onAnimationStart(animation: Animator) {}

                                    override fun onAnimationEnd(animation: Animator) {
                                        (textView.parent as? ViewGroup)?.removeView(textView)
                                        // Clearing the field lets the next tick start the
                                        // following notice.
                                        mainScreenNoticeAnimator = null
                                    }

                                    override fun onAnimationCancel(animation: Animator) {}

                                    override fun onAnimationRepeat(animation: Animator) {}
                                })
                                start()
                            }
                            playIndex++
                        }
            }

            // Registered with observeForever, so it keeps firing regardless of lifecycle until
            // removeObservers detaches it.
            actionRoomLayoutSwitch.observeForever(roomLayoutSwitchObserver)
        }
    }

    override fun observeSuccess() {
        super.observeSuccess()
        routerViewModel.run {
            // Closing the window sets the flag back to false, which routes through the else branch
            // and destroys it.
            actionShowBonusPointsWindow.observe(this@LiveRoomTripleActivity) { show ->
                show?.let {
                    if (show) {
                        bonusPointsWindow = BonusPointsWindow(this@LiveRoomTripleActivity).also { win ->
                            win.closeListener = View.OnClickListener {
                                this@LiveRoomTripleActivity.routerViewModel.actionShowBonusPointsWindow.value = false
                            }
                        }
                        // Height depends on role: admins get the full height, students who can see
                        // the points tab get the student height, and all others get the small
                        // height.
                        showWindow(
                                bonusPointsWindow,
                                resources.getDimensionPixelSize(R.dimen.bjy_base_live_bonus_points_window_width),
                                when {
                                    isAdmin(liveRoom) -> resources.getDimensionPixelSize(R.dimen.bjy_base_live_bonus_points_window_height)
                                    showBonusPointsTab(liveRoom) -> resources.getDimensionPixelSize(R.dimen.bjy_base_live_bonus_points_window_height_student)
                                    else -> resources.getDimensionPixelSize(R.dimen.bjy_base_live_bonus_points_window_height_student_small)
                                }
                        )
                    } else {
                        destroyWindow(bonusPointsWindow)
                    }
                }
            }
            // The pair's first value gates display; its second value is passed to showTimerShowy.
            showTimerShowy.observe(this@LiveRoomTripleActivity) {
                it?.takeIf { it.first }?.run {
                    this@LiveRoomTripleActivity.showTimerShowy(second)
                }
            }
            // Removed in removeObservers, like the layout-switch observer.
            switch2FullScreen.observeForever(switch2FullScreenObserver)
            afterObserveSuccess()
        }
    }

    open fun afterObserveSuccess() {}

    /**
     * Besides the base teardown, it closes the announcement and settings windows and clears their
     * fields so later requests can create new ones.
     */
    override fun destroyUIElement(quitRoom: Boolean) {
        super.destroyUIElement(quitRoom)
        destroyWindow(announcementWindow)
        announcementWindow = null
        destroyWindow(settingWindow)
        settingWindow = null
    }

    private fun handlePPTManageWindow(isShow: Boolean) {
        if (pptManageWindow == null) {
            pptManageWindow = PPTManageWindow()
        }
        if (isShow) {
            // The fragment is added only once, then re-shown if it was hidden, so repeated show
            // requests do not stack copies.
            if (!pptManageWindow!!.isAdded) {
                addFragment(R.id.activity_live_room_ppt_manage, pptManageWindow)
            }
            if (pptManageWindow!!.isHidden) {
                showFragment(pptManageWindow)
            }
        } else {
            hideFragment(pptManageWindow)
        }
    }

    private fun navigateToAnnouncement() {
        // A request is ignored while an announcement window already exists.
        if (announcementWindow == null) {
            announcementWindow = AnnouncementWindow(this, supportFragmentManager)
                .also {
                    // Binds the window to a new AnnouncementPresenter as its view.
                    bindVP(it, AnnouncementPresenter(it))
                }
            showWindow(announcementWindow,
                    resources.getDimensionPixelSize(R.dimen.live_ui_announce_dialog_width),
                    resources.getDimensionPixelSize(R.dimen.live_ui_announce_dialog_height))
        }
    }

    /**
     * The top menu is always installed. The preview fragment is added only when pre-class preview
     * is enabled; otherwise its slot is hidden.
     */
    override fun navigateToMain() {
        super.navigateToMain()
        if (enableVideoPreviewBeforeClass(routerViewModel)) {
            videoPreviewFragment = VideoPreviewFragment.newInstance()
            supportFragmentManager.beginTransaction().run {
                replace(R.id.activity_live_room_pad_room_top_container, TopMenuFragment.newInstance())
                replace(R.id.activity_live_room_video_preview, videoPreviewFragment!!)
                commitAllowingStateLoss()
            }
        } else {
            findViewById<FrameLayout>(R.id.activity_live_room_video_preview).visibility = View.GONE
            supportFragmentManager.beginTransaction().run {
                replace(R.id.activity_live_room_pad_room_top_container, TopMenuFragment.newInstance())
                commitAllowingStateLoss()
            }
        }
    }

    override fun onClassStart() {
        super.onClassStart()
        // Runs only if a preview was created in navigateToMain. It hides the slot and removes the
        // fragment once class begins.
        videoPreviewFragment?.run {
            findViewById<FrameLayout>(R.id.activity_live_room_video_preview).visibility = View.GONE
            supportFragmentManager.beginTransaction().run {
                remove(videoPreviewFragment!!)
                commitAllowingStateLoss()
            }
        }
    }


    /**
     * When the pair's first value is true, the slides move into the full-screen slot. When it is
     * false, they return to their normal slot and the Switchable in the second value is put back
     * where its status says.
     */
    private val switch2FullScreenObserver by lazy {
        Observer<Pair<Boolean, Switchable?>?> {
            it?.run {
                // The slide container must be detached before it is added to either parent.
                pptContainer.removeViewFromParent()
                if (first) {
                    (mainScreenNoticeContainer?.layoutParams as? FrameLayout.LayoutParams)?.run {
                        // In full screen the notice moves to the top edge, since no top menu is
                        // above it.
                        topMargin = 0
                    }
                    fullScreenContainer.addView(pptContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                } else {
                    pptContainerViewGroup?.addView(pptContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    second?.run {
                        when (switchableStatus) {
                            SwitchableStatus.MaxScreen -> {
                                // A placeholder item goes to the main screen only when the current
                                // main video is not a placeholder itself. Otherwise it returns to
                                // max screen.
                                if (isPlaceholderItem && routerViewModel.mainVideoItem?.isPlaceholderItem != true) {
                                    switchToMainScreen()
                                } else {
                                    switchToMaxScreen()
                                }
                            }
                            SwitchableStatus.MainVideo -> switchToMainScreen()
                            SwitchableStatus.SpeakList -> switchToSpeakList()
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaches the two observers that were registered with observeForever.
     */
    override fun removeObservers() {
        super.removeObservers()
        routerViewModel.run {
            switch2FullScreen.removeObserver(switch2FullScreenObserver)
            actionRoomLayoutSwitch.removeObserver(roomLayoutSwitchObserver)
        }
    }

    private val fullScreenContainer: FrameLayout by lazy {
        findViewById(R.id.activity_live_room_pad_room_full_screen_container)
    }
    /**
     * Created once and kept across theme rebuilds; initView only re-ids and re-parents it.
     */
    protected val pptContainer: FrameLayout by lazy {
        FrameLayout(this)
    }

    /**
     * 处理ppt上传文件返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Screen-share and picture-in-picture helpers get every result first, before the result
        // code or data is checked.
        super.onActivityResult(requestCode, resultCode, data)
        screenShareHelper?.onActivityResult(requestCode, resultCode, data)
        pipHelper?.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) return
        // Only request codes that belong to an upload type are handled here.
        if (BaseUIConstant.UploadType.containsValue(requestCode)) {
            data.data?.let {
                try {
                    val path = FileUtils.getPath(this, it)
                    // A URI that cannot be resolved to a file path shows a "file not exist" toast,
                    // and nothing is uploaded.
                    if (path == null) {
                        showToastMessage(getString(R.string.live_file_not_exist))
                        return
                    }
                    val filePathMap = HashMap<BaseUIConstant.UploadType, String>()
                    // The map holds at most one entry, keyed by the upload type that matches the
                    // request code.
                    BaseUIConstant.UploadType.valueOf(requestCode)?.let { type ->
                        filePathMap[type] = path
                    }
                    pptManageWindow?.onUpload(filePathMap)
                } catch (e: Exception) {
                    showToastMessage(getString(R.string.live_load_file_error))
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The slide-management window is destroyed along with the activity.
        pptManageWindow?.onDestroy()
        RxUtils.dispose(disposeOfMainScreenNotice)
        mainScreenNoticeAnimator?.cancel()
    }

    override fun onDismissAnnouncement() {
        super.onDismissAnnouncement()
        // The field is cleared so that the next announcement request creates a new window.
        destroyWindow(announcementWindow)
        announcementWindow = null
    }

    override fun onDismissSetting() {
        super.onDismissSetting()
        // The field is cleared so that action2Setting can open settings again.
        destroyWindow(settingWindow)
        settingWindow = null
    }

    override fun showWindow(window: BaseWindow?, windowWidth: Int, windowHeight: Int, center: Boolean) {
        val windowParams = FrameLayout.LayoutParams(windowWidth, windowHeight)
        // Outside full screen, a non-centered window that fits is centered vertically over the ppt area
        if (center || pptContainerViewGroup?.measuredWidth!! <= windowParams.width || routerViewModel.switch2FullScreen.value?.first == true) {
            // Centering uses toolboxLayer's size, falling back to the window's own size, which
            // gives a margin of 0. For example, a 1200 × 800 layer and a 520 × 300 window give
            // leftMargin 340 and topMargin 250.
            windowParams.leftMargin = (((toolboxLayer?.width
                    ?: windowWidth) - windowWidth) / 2)
            windowParams.topMargin = (((toolboxLayer?.height
                    ?: windowHeight) - windowHeight) / 2)
        } else {
            windowParams.gravity = Gravity.CENTER_VERTICAL
            // The left margin centers the window across the slide area's measured width.
            windowParams.leftMargin = (pptContainerViewGroup?.run {
                (measuredWidth - windowParams.width) / 2
            } ?: 0)
        }
        // Windows that ask for a mask dim the toolbox layer with a half-black background.
        if (showMaskLayer(window)) toolboxLayer?.setBackgroundColor(ContextCompat.getColor(this@LiveRoomTripleActivity, R.color.base_half_black))
        toolboxLayer?.addWindow(window, windowParams)
    }

}
