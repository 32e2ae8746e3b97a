/*
 * Enters the live room for the pad screens: the entry model comes from the intent ("code": a
 * join-code model, or "sign": a sign model), LoadingWindow covers the screen until the room is
 * entered or shows the error. Once entered, the subclass builds its panels (initView), the room's
 * events are turned into routerViewModel data (initLiveRoomListener) and the subclass observes
 * them (observeActions, observeSuccess).
 */
package com.baijiayun.liveuibase.base

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.bjyutils.kt.removeViewFromParent
import com.baijiayun.livebase.base.BaseViewModelFactory
import com.baijiayun.livebase.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel
import com.baijiayun.livecore.models.LPSignEnterRoomModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.loading.LoadingWindow
import com.baijiayun.liveuibase.loading.OnLoadingCompleteListener
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import com.baijiayun.liveuibase.widgets.LiveCountdownView
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

abstract class LiveRoomActivity : LiveRoomBaseActivity() {

    /** The same instance LoadingWindow and the panels find in this activity's ViewModel store. */
    val routerViewModel: RouterViewModel by lazy {
        ViewModelProvider(this, BaseViewModelFactory { RouterViewModel() })[RouterViewModel::class.java]
    }

    private val loadingWindow by lazy { LoadingWindow(this) }
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        layoutInflater.factory = skinInflateFactory
        super.onCreate(savedInstanceState)
        // LoadingWindow reads the device checks stored in MMKV once the room is entered.
        if (TextUtils.isEmpty(MMKV.getRootDir())) MMKV.initialize(this)
    }

    open fun initFullScreen() {}

    /** Builds the panels once the room is entered. */
    abstract fun initView()

    /** Shows LoadingWindow over rootContainer and enters with the intent's join code or sign model. */
    protected fun enterRoom() {
        rootContainer.addView(loadingWindow.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val listener = object : OnLoadingCompleteListener {
            override fun onLoadingComplete(liveRoom: LiveRoom) {
                loadingWindow.view.removeViewFromParent()
                this@LiveRoomActivity.liveRoom = liveRoom
                routerViewModel.liveRoom = liveRoom
                initView()
                initLiveRoomListener()
                observeActions()
                navigateToMain()
                observeSuccess()
                if (liveRoom.isClassStarted) onClassStart()
            }

            override fun onLoadingError(error: LPError) {
                loadingWindow.view.findViewById<TextView>(R.id.bjy_base_window_loading_device_check_result_tv).text = error.message
                loadingWindow.view.findViewById<View>(R.id.bjy_base_window_loading_progress_tv).visibility = View.INVISIBLE
            }

            override fun onLoadingSteps(step: Int, totalSteps: Int) {}
        }
        val code = intent.getSerializableExtra("code") as? LPJoinCodeEnterRoomModel
        // The room is kept at once, so leaving while it is still being entered quits it (onDestroy).
        if (code != null) {
            liveRoom = loadingWindow.enterRoom(code, listener)
        } else {
            val sign = intent.getSerializableExtra("sign") as? LPSignEnterRoomModel
            liveRoom = if (sign != null) loadingWindow.enterRoom(sign, listener)
            else loadingWindow.enterRoom(LPJoinCodeEnterRoomModel("", null), listener)
        }
    }

    /** Turns the room's events into routerViewModel data. */
    protected open fun initLiveRoomListener() {
        disposables.clear()
        val room = liveRoom ?: return
        disposables.add(room.observableOfClassStart.observeOn(AndroidSchedulers.mainThread()).subscribe { onClassStart() })
        disposables.add(room.observableOfRoomLayoutSwitch.observeOn(AndroidSchedulers.mainThread())
                .subscribe { routerViewModel.actionRoomLayoutSwitch.value = true })
        disposables.add(room.observableOfMainScreenNotice.observeOn(AndroidSchedulers.mainThread())
                .subscribe { routerViewModel.action2ShowMainScreenNotice.value = it })
        disposables.add(room.speakQueueVM.observableOfSpeakResponse.observeOn(AndroidSchedulers.mainThread())
                .subscribe { routerViewModel.speakListCount.value = room.speakQueueVM.activeUserList.size })
        routerViewModel.speakListCount.value = room.speakQueueVM.activeUserList.size
    }

    protected open fun observeActions() {}

    protected open fun observeSuccess() {}

    protected open fun navigateToMain() {
        afterNavigateToMain()
    }

    protected open fun afterNavigateToMain() {}

    protected open fun onClassStart() {}

    /** Counts the timer's seconds down over timerShowyFragmentAssignParentView, then hides. */
    protected open fun showTimerShowy(seconds: Long) {
        val parent = timerShowyFragmentAssignParentView ?: return
        val view = parent.findViewById(R.id.bjy_base_live_countdown) ?: LiveCountdownView(this).also {
            it.id = R.id.bjy_base_live_countdown
            parent.addView(it, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        view.start(seconds, HideLiveCountdownAction(view))
    }

    protected open fun removeObservers() {}

    override fun onDestroy() {
        removeObservers()
        disposables.dispose()
        destroyUIElement(true)
        super.onDestroy()
    }
}
