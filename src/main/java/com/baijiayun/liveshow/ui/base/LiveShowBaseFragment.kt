/*
 * Base of the live-show screen's fragments: inflates getLayoutId, then calls init with the view
 * and observeActions. The Activity's LiveShowRouterViewModel (routerViewModel, also named
 * liveShowRouterViewModel) gives the room; compositeDisposable is disposed with the view.
 */
package com.baijiayun.liveshow.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import io.reactivex.disposables.CompositeDisposable

abstract class LiveShowBaseFragment : Fragment() {
    protected lateinit var contextReference: Context
    protected val compositeDisposable = CompositeDisposable()
    protected val liveShowRouterViewModel: LiveShowRouterViewModel by lazy {
        ViewModelProvider(requireActivity())[LiveShowRouterViewModel::class.java]
    }
    protected val routerViewModel: LiveShowRouterViewModel get() = liveShowRouterViewModel

    abstract fun getLayoutId(): Int

    open fun init(view: View) {}

    open fun observeActions() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        contextReference = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        observeActions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        compositeDisposable.clear()
    }
}
