/*
 * The live-show screen's router, scoped to its Activity: the entered room, the flags the screens
 * pass one another (entered the main screen, shop closed, drag-to-clear-screen allowed), the
 * reward settings read from the room's live-show VM with notices when they change, and what the
 * reward pages keep between openings (the chosen cash or gift, the time of the last reward).
 */
package com.baijiayun.liveshow.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class LiveShowRouterViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    /** Set by the host once the room is entered; reward-setting changes are followed from then. */
    lateinit var liveRoom: LiveRoom
        private set

    val actionNavigateToMain = MutableLiveData<Boolean>()
    val actionCloseShopFragment = MutableLiveData<Boolean>()
    val enableDragClearScreen = MutableLiveData<Boolean>()
    val notifyCashConfigChange = MutableLiveData<Unit>()
    val notifyGiftConfigChange = MutableLiveData<Unit>()

    var cashModels: List<String> = emptyList()
        private set
    var giftModels: List<LPLiveRewardConfigModel> = emptyList()
        private set
    val minSetupMoney: Float get() = liveRoom.liveShowVM.minCashMoney

    /** The cash or gift chosen before the user was sent to phone binding or recharge; -1 for none. */
    var lastCashSelected = -1
    var lastGiftSelected = -1
    /** When the last reward went out, shared by cash and gifts for the send interval. */
    var lastClickTimeMillis = 0L

    fun initRoom(liveRoom: LiveRoom) {
        this.liveRoom = liveRoom
        disposables.clear()
        cashModels = liveRoom.liveShowVM.cashList
        giftModels = liveRoom.liveShowVM.giftList
        disposables.add(liveRoom.liveShowVM.observableOfCashConfig.observeOn(AndroidSchedulers.mainThread()).subscribe {
            cashModels = it
            notifyCashConfigChange.value = Unit
        })
        disposables.add(liveRoom.liveShowVM.observableOfGiftConfig.observeOn(AndroidSchedulers.mainThread()).subscribe {
            giftModels = it
            notifyGiftConfigChange.value = Unit
        })
    }

    override fun onCleared() {
        RxUtils.dispose(disposables)
    }
}
