/*
 * The pad room's top bar: the room's title, whether class is on, and the buttons that open the
 * settings and the announcement through routerViewModel.
 */
package com.baijiayun.live.ui.topmenu

import android.view.View
import android.widget.TextView
import com.baijiayun.live.ui.R
import com.baijiayun.liveuibase.base.BasePadFragment
import io.reactivex.android.schedulers.AndroidSchedulers

class TopMenuFragment : BasePadFragment() {
    override fun getLayoutId() = R.layout.bjy_pad_top_menu

    override fun init(view: View) {
        val room = routerViewModel.liveRoom
        view.findViewById<TextView>(R.id.bjy_pad_top_menu_title).text = room.roomInfo.title
        // The current state is read first, so the bar is right before any start or end event
        // arrives.
        showClassStatus(room.isClassStarted)
        // Events are moved to the main thread because the handler sets a view's text. The
        // disposables join the fragment's other subscriptions in compositeDisposable.
        compositeDisposable.add(room.observableOfClassStart.observeOn(AndroidSchedulers.mainThread()).subscribe { showClassStatus(true) })
        compositeDisposable.add(room.observableOfClassEnd.observeOn(AndroidSchedulers.mainThread()).subscribe { showClassStatus(false) })
        // Each click sets the value again, and that is what signals the observers.
        view.findViewById<View>(R.id.bjy_pad_top_menu_setting).setOnClickListener { routerViewModel.action2Setting.value = Unit }
        view.findViewById<View>(R.id.bjy_pad_top_menu_announcement).setOnClickListener {
            routerViewModel.actionShowAnnouncementFragment.value = true
        }
    }

    private fun showClassStatus(started: Boolean) {
        // With no view, a late start or end event changes nothing.
        view?.findViewById<TextView>(R.id.bjy_pad_top_menu_status)
                ?.setText(if (started) R.string.bjy_pad_class_started else R.string.bjy_pad_class_not_started)
    }

    companion object {
        @JvmStatic
        fun newInstance() = TopMenuFragment()
    }
}
