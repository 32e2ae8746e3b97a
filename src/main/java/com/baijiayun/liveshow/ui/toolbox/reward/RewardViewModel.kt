/*
 * The reward pages' view model: the user's reward account as (phone bound, coin balance), kept
 * current from the room's live-show VM, and the two notices the host answers by sending the user
 * to phone binding or to recharge.
 */
package com.baijiayun.liveshow.ui.toolbox.reward

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

class RewardViewModel(val routerViewModel: LiveShowRouterViewModel) : ViewModel() {
    val coinBalance = MutableLiveData<Pair<Boolean, Float>>()
    val notifyPhoneBind = MutableLiveData<Unit>()
    val notifyRecharge = MutableLiveData<Unit>()

    private val disposableOfAccount: Disposable = routerViewModel.liveRoom.liveShowVM.let { vm ->
        Observable.combineLatest(vm.observableOfPhoneBound, vm.observableOfBalance, BiFunction<Boolean, Float, Pair<Boolean, Float>> { bound, balance -> Pair(bound, balance) })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { coinBalance.value = it }
    }

    override fun onCleared() {
        RxUtils.dispose(disposableOfAccount)
    }
}
