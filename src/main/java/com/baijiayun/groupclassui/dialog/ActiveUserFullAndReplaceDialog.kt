/*
 * Shows the prompt that appears when the on-stage (active) user limit is reached and userAdd is to
 * be brought up: the teacher picks an active assistant or student to remove, and confirming
 * removes that user and then either grants userAdd's hand-raise or responder request or asks to
 * add userAdd directly. A ReplacePresenter, subscribed in onViewCreated, calls back through
 * FullAndReplaceListener. notifyActiveUserDataChange leads to remindActiveUserChange, which
 * compares the current online and active counts with the counts saved at the last check. It then
 * switches the tip between vacancy and full, or swaps the buttons for a countdown once userAdd has
 * left, gone active or lowered the hand. The countdown disposable is shared by every exit path and
 * is disposed in onDestroy.
 */
package com.baijiayun.groupclassui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.base.BaseGroupDialogFragment
import com.baijiayun.groupclassui.global.EventCode
import com.baijiayun.groupclassui.global.IRouter
import com.baijiayun.groupclassui.user.ReplaceListRecyclerViewAdapter
import com.baijiayun.groupclassui.user.ReplacePresenter
import com.baijiayun.groupclassui.user.ReplaceUserWithStatus
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.models.imodels.IUserModel
import com.baijiayun.livebase.widgets.view.StateTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ActiveUserFullAndReplaceDialog(router: IRouter, private val userAdd: ReplaceUserWithStatus) : BaseGroupDialogFragment(), FullAndReplaceListener {

    /**
     * Built at construction with this dialog as listener; its router is where every liveRoom
     * lookup below comes from.
     */
    private val presenter: ReplacePresenter = ReplacePresenter(this, router)

    /**
     * Holds the countdown subscription; once it is non-null, each remindSelf method returns early,
     * so countdown mode starts at most once.
     */
    private var disposeTimer: Disposable? = null
    /**
     * Filtered active count from the last check; it stays null until onViewCreated, and
     * remindActiveUserChange reads it with !!.
     */
    private var curActiveCount: Int? = null
    /**
     * Read once at construction and compared against the filtered list size, which excludes the
     * teacher.
     */
    private var fullCount: Int = presenter.router.liveRoom.maxActiveUsers
    /**
     * Online list size at the last check; a smaller size later is taken to mean someone left.
     */
    private var lastOnlineUserCount: Int? = null

    override fun getLayoutId(): Int {
        return R.layout.bjy_group_dialog_activeuser_full_and_replace
    }

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {}

    override fun hideUIMenu(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.subscribe()
        requireView().findViewById<RecyclerView>(R.id.replace_recycler).layoutManager = LinearLayoutManager(context)
        // First access of the lazy adapter builds it here; if context were null, the lazy value
        // would stay null and every adapter call would be skipped.
        requireView().findViewById<RecyclerView>(R.id.replace_recycler).adapter = replaceListRecyclerViewAdapter

        var activeUserListCur = filterTeacherFromActiveUserList()
        lastOnlineUserCount = presenter.router.liveRoom.onlineUserVM.onlineUserList.size
        curActiveCount = activeUserListCur.size
        // With, for example, 5 of 6 seats taken, the vacancy tip replaces the layout's default
        // text; equal counts keep the default.
        if (fullCount != curActiveCount) {
            remindVacancy()
        }
        requireView().findViewById<StateTextView>(R.id.replace_negative_tv).setOnClickListener {
            RxUtils.dispose(disposeTimer)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<StateTextView>(R.id.replace_positive_tv).setOnClickListener {
            // The list is re-read at click time, so the selected position indexes the current
            // assistants-then-students order.
            activeUserListCur = filterTeacherFromActiveUserList()
            val activeUserList = activeUserListCur
            replaceListRecyclerViewAdapter?.let {
                // -1 means nothing is selected, so the click does nothing and the dialog stays
                // open.
                if (it.selectedUserPosition == -1) return@setOnClickListener
                val userChoosePosition = it.selectedUserPosition
                // If the list shrank after selecting, for example position 3 with only 3 users
                // left (indices 0 to 2), no one is removed, but userAdd is still handled below.
                if (activeUserList.isNotEmpty() && userChoosePosition <= activeUserList.size - 1) {
                    val iUserModel = activeUserList[userChoosePosition]
                    presenter.router.liveRoom.onlineUserVM.requestRemoveActiveUser(iUserModel)
                    presenter.router.liveRoom.speakQueueVM.closeOtherSpeak(iUserModel.userId)
                }
                // For a hand-raise, a responder goes through controlRemoteUser and anyone else
                // through agreeSpeakApply; the flags are then cleared and userAdd is published on
                // UserWhenFullActiveAdd.
                if (userAdd.isHandsUp) {
                    if (userAdd.isResponder) {
                        presenter.router.liveRoom.speakQueueVM.controlRemoteUser(userAdd.iUserModel.userId, true, true)
                    } else {
                        presenter.router.liveRoom.speakQueueVM.agreeSpeakApply(userAdd.iUserModel.userId)
                    }
                    userAdd.isHandsUp = false
                    userAdd.isResponder = false
                    presenter.router.getPublishSubjectByKey(EventCode.UserWhenFullActiveAdd).onNext(userAdd)
                } else {
                    presenter.router.liveRoom.onlineUserVM.requestAddActiveUser(userAdd.iUserModel)
                }
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<TextView>(R.id.replace_exit_tv).setOnClickListener {
            RxUtils.dispose(disposeTimer)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Lazily created so that context is read after attachment; if context is null, the result is
     * null and the list is never shown.
     */
    private val replaceListRecyclerViewAdapter by lazy {
        context?.let {
            ReplaceListRecyclerViewAdapter(filterTeacherFromActiveUserList(), it, presenter)
        }
    }

    private fun remindVacancy() {
        requireView().findViewById<TextView>(R.id.replace_tips_tv).text = context?.resources?.getString(R.string.bjy_group_activeuser_dialog_vacancy_tips)
        replaceListRecyclerViewAdapter?.notifyCurrentActiveUserChange(filterTeacherFromActiveUserList())
    }

    private fun remindFull() {
        requireView().findViewById<TextView>(R.id.replace_tips_tv).text = context?.resources?.getString(R.string.bjy_group_activeuser_dialog_tips)
        replaceListRecyclerViewAdapter?.notifyCurrentActiveUserChange(filterTeacherFromActiveUserList())
    }

    private fun remindSelfActive() {
        // Stops later data changes from re-binding the views or restarting the countdown.
        if (disposeTimer != null) return
        requireView().findViewById<RelativeLayout>(R.id.replace_tips_container).visibility = View.GONE
        requireView().findViewById<StateTextView>(R.id.replace_positive_tv).visibility = View.GONE
        requireView().findViewById<StateTextView>(R.id.replace_negative_tv).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.replace_countdown_container).visibility = View.VISIBLE
        requireView().findViewById<StateTextView>(R.id.replace_exit_sure_tv).visibility = View.VISIBLE
        // Dismisses when no timer exists or the timer reports itself disposed after the dispose
        // call.
        requireView().findViewById<StateTextView>(R.id.replace_exit_sure_tv).setOnClickListener {
            RxUtils.dispose(disposeTimer)
            if (disposeTimer != null) {
                if (disposeTimer!!.isDisposed) {
                    dismissAllowingStateLoss()
                }
            } else {
                dismissAllowingStateLoss()
            }
        }
        context?.let {
            requireView().findViewById<TextView>(R.id.replace_countdown_mes_tv).text =
                    it.resources.getString(R.string.bjy_group_activeuser_dialog_countdown_already_stage_mes, userAdd.iUserModel.name)
        }
        countTimer()
    }

    private fun remindSelfLeave() {
        if (disposeTimer != null) return
        requireView().findViewById<RelativeLayout>(R.id.replace_tips_container).visibility = View.GONE
        requireView().findViewById<StateTextView>(R.id.replace_positive_tv).visibility = View.GONE
        requireView().findViewById<StateTextView>(R.id.replace_negative_tv).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.replace_countdown_container).visibility = View.VISIBLE
        requireView().findViewById<StateTextView>(R.id.replace_exit_sure_tv).visibility = View.VISIBLE
        requireView().findViewById<StateTextView>(R.id.replace_exit_sure_tv).setOnClickListener {
            RxUtils.dispose(disposeTimer)
            if (disposeTimer != null) {
                if (disposeTimer!!.isDisposed) {
                    dismissAllowingStateLoss()
                }
            } else {
                dismissAllowingStateLoss()
            }
        }
        context?.let {
            requireView().findViewById<TextView>(R.id.replace_countdown_mes_tv).text =
                    it.resources.getString(R.string.bjy_group_activeuser_dialog_countdown_already_leave_mes, userAdd.iUserModel.name)
        }
        countTimer()
    }

    private fun remindSelfCancelHandsUp() {
        if (disposeTimer != null) return
        requireView().findViewById<RelativeLayout>(R.id.replace_tips_container).visibility = View.GONE
        requireView().findViewById<StateTextView>(R.id.replace_positive_tv).visibility = View.GONE
        requireView().findViewById<StateTextView>(R.id.replace_negative_tv).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.replace_countdown_container).visibility = View.VISIBLE
        requireView().findViewById<StateTextView>(R.id.replace_exit_sure_tv).visibility = View.VISIBLE
        requireView().findViewById<StateTextView>(R.id.replace_exit_sure_tv).setOnClickListener {
            RxUtils.dispose(disposeTimer)
            if (disposeTimer != null) {
                if (disposeTimer!!.isDisposed) {
                    dismissAllowingStateLoss()
                }
            } else {
                dismissAllowingStateLoss()
            }
        }
        context?.let {
            val countDownText = it.resources.getString(R.string.bjy_group_activeuser_dialog_countdown_cancel_handsup_mes, userAdd.iUserModel.name)
            requireView().findViewById<TextView>(R.id.replace_countdown_mes_tv).text = countDownText
        }
        countTimer()
    }

    /**
     * interval(0, 1s).take(6) emits at 0 to 5 seconds: the first five ticks show 5, 4, 3, 2, 1 as
     * i counts down, and the sixth, with i at 0, dismisses the dialog.
     */
    private fun countTimer() {
        // Drops any earlier countdown so that two timers never tick at once.
        RxUtils.dispose(disposeTimer)
        var i = 5
        disposeTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(6)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A tick that arrives after detachment, when context is null, is ignored.
                    context?.let {
                        if (i >= 1) {
                            requireView().findViewById<TextView>(R.id.replace_countdown_exit_tv).text =
                                    it.resources.getString(R.string.bjy_group_activeuser_dialog_countdown_exit_text, i)
                            i--
                        } else {
                            dismissAllowingStateLoss()
                        }
                    }
                }
    }

    /**
     * Decides which prompt to show from three comparisons, checked in order: online count drop,
     * unchanged active count during a hand-raise, then general state.
     */
    private fun remindActiveUserChange() {
        val list = presenter.router.liveRoom.onlineUserVM.onlineUserList
        val listActive = filterTeacherFromActiveUserList()
        // 有人离席了
        if (lastOnlineUserCount!! > list.size) {
            lastOnlineUserCount = list.size
            if (list.contains(userAdd.iUserModel)) {
                if (curActiveCount!! > listActive.size) {
                    remindVacancy()
                    curActiveCount = listActive.size
                }
            } else {
                remindSelfLeave()
            }
            return
        }
        lastOnlineUserCount = list.size
        // 举手申请且上麦人数未变：申请者已上麦或已取消举手
        if (userAdd.isHandsUp && listActive.size == curActiveCount) {
            if (isApplicantAlreadyActive(listActive)) {
                remindSelfActive()
            } else {
                remindSelfCancelHandsUp()
            }
            return
        }

        // If userAdd appears among the active users, the countdown starts; otherwise the tip
        // follows the seat count, for example 5 below fullCount 6 gives vacancy, and 6 gives full.
        if (isApplicantAlreadyActive(listActive)) {
            remindSelfActive()
        } else {
            if (fullCount > listActive.size) {
                remindVacancy()
            } else {
                remindFull()
            }
        }
        // Saved for the next comparison; lastOnlineUserCount, by contrast, is saved before the
        // hand-raise check.
        curActiveCount = listActive.size
    }

    /**
     * Returns assistants first, then students, keeping their relative order and dropping every
     * other type, such as the teacher. A null activeUserList yields an empty list.
     */
    private fun filterTeacherFromActiveUserList(): MutableList<IUserModel> {
        val activeUserList = presenter.router.liveRoom.onlineUserVM.activeUserList
        val list = ArrayList<IUserModel>()
        val listStudent = ArrayList<IUserModel>()
        activeUserList?.forEach {
            if (it.type == LPConstants.LPUserType.Assistant) {
                list.add(it)
            }
            if (it.type == LPConstants.LPUserType.Student) {
                listStudent.add(it)
            }
        }
        list.addAll(listStudent)
        return list
    }

    /**
     * Matches by userId, so a different model instance for the same user still counts.
     */
    private fun isApplicantAlreadyActive(activeList: List<IUserModel>): Boolean {
        activeList.forEach {
            if (it.userId == userAdd.iUserModel.userId) {
                return true
            }
        }
        return false
    }

    /**
     * Stops the countdown so it cannot dismiss after destroy, and releases the presenter
     * subscribed in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxUtils.dispose(disposeTimer)
        presenter.destroy()
    }

    /**
     * Gives the window a fixed size from dimension resources and centers it; nothing is changed
     * when there is no context.
     */
    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)
        context?.let {
            windowParams.width = it.resources.getDimension(R.dimen.bjy_group_full_and_replace_width).toInt()
            windowParams.height = it.resources.getDimension(R.dimen.bjy_group_full_and_replace_height).toInt()
            windowParams.gravity = Gravity.CENTER
        }
    }

    override fun notifyActiveUserDataChange() {
        // Changes that arrive while the dialog is hidden are skipped, so the saved counts are not
        // updated for them.
        if (isVisible) {
            remindActiveUserChange()
        }
    }

    override fun notifyUserDataChange() {
        if (isVisible) {
            // Only the list is refreshed here; the tip text and the saved counts stay as they
            // were.
            replaceListRecyclerViewAdapter?.notifyCurrentActiveUserChange(filterTeacherFromActiveUserList())
        }
    }

}
