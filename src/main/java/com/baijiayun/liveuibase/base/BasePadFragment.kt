/*
 * Base of the pad room's panels: inflates getLayoutId, finds the activity's RouterViewModel (the
 * instance LiveRoomActivity entered the room with) and calls init once the view exists. Room
 * subscriptions go into compositeDisposable and end with the view.
 */
package com.baijiayun.liveuibase.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livebase.base.BaseViewModelFactory
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import io.reactivex.disposables.CompositeDisposable

abstract class BasePadFragment : Fragment() {
    val routerViewModel: RouterViewModel by lazy {
        ViewModelProvider(requireActivity(), BaseViewModelFactory { RouterViewModel() })[RouterViewModel::class.java]
    }
    protected val compositeDisposable = CompositeDisposable()

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
    }

    open fun init(view: View) {}

    /** Adds a child panel into a container of this one. */
    protected fun addFragment(containerId: Int, fragment: Fragment) {
        childFragmentManager.beginTransaction().replace(containerId, fragment).commitNowAllowingStateLoss()
    }

    override fun onDestroyView() {
        compositeDisposable.clear()
        super.onDestroyView()
    }
}
