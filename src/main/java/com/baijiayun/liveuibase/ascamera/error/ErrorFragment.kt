/*
 * Shows an error panel over the camera activity and turns the user's choice into an action. The
 * view binds to an ErrorViewModel shared at activity scope, so whatever sets its handlerWay there
 * decides what onPositive does, while onNegative always finishes the activity. The host activity
 * must implement AsCameraListener, which receives the re-enter and dismiss requests.
 */
package com.baijiayun.liveuibase.ascamera.error

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livebase.base.BaseViewModelFactory
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.ascamera.AsCameraListener
import com.baijiayun.liveuibase.databinding.UibaseFragmentErrorBinding
import com.growingio.android.sdk.autoburry.VdsAgent

class ErrorFragment : Fragment() {


    /**
     * The cast happens on first use, not when the fragment attaches. An activity that is not an
     * AsCameraListener therefore fails with ClassCastException only when onPositive reaches a
     * listener branch.
     */
    private val listener by lazy {
        activity as AsCameraListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.uibase_fragment_error, container, false)
    }

    /**
     * Set only in onViewCreated while attached, so calling onPositive before that throws because
     * the property is lateinit.
     */
    private lateinit var errorModel: ErrorViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let { activity ->
            errorModel = ViewModelProvider(activity, BaseViewModelFactory {
                ErrorViewModel()
            }).get(ErrorViewModel::class.java)
            // The binding receives both the model and this fragment, with this fragment as
            // lifecycle owner so observed values stop updating once the view is gone.
            DataBindingUtil.bind<UibaseFragmentErrorBinding>(view)?.let {
                it.lifecycleOwner = this
                it.errorModel = errorModel
                it.errorFragment = this
            }
            // Returning true consumes every touch, so none falls through to views beneath the
            // panel.
            view.setOnTouchListener { _, _ ->
                return@setOnTouchListener true
            }
            requireView().findViewById<ConstraintLayout>(R.id.base_error_main_container).background = ThemeDataUtil.getCommonWindowBg(context)
        }
    }

    fun onNegative() {
        activity?.finish()
    }

    fun onPositive() {
        val action = errorModel.handlerWay
        // Reconnect, conflict and reenter all re-enter the room the same way, passing the negation
        // of the listener's isReconnect. NOTHING only closes the dialog, and FINISH closes the
        // activity.
        when (action) {
            ErrorType.ERROR_HANDLE_RECONNECT -> {
                listener.reEnterRoom(false, !listener.isReconnect)
            }
            ErrorType.ERROR_HANDLE_CONFILICT ->{
                listener.reEnterRoom(false, !listener.isReconnect)
            }
            ErrorType.ERROR_HANDLE_REENTER -> {
                listener.reEnterRoom(false, !listener.isReconnect)

            }
            ErrorType.ERROR_HANDLE_NOTHING -> {
                listener.dismissErrorDlg()
            }
            ErrorType.ERROR_HANDLE_FINISH -> {
                activity?.finish()
            }
        }
    }

    /**
     * Returns a visibility constant for a text: "" gives GONE, while "Retry" gives VISIBLE.
     */
    fun checkVisibility(content: String): Int {
        return if (TextUtils.isEmpty(content)) {
            View.GONE
        } else {
            View.VISIBLE
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        VdsAgent.onFragmentHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        VdsAgent.onFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        VdsAgent.onFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser)
    }

    enum class ErrorType {
        ERROR_HANDLE_RECONNECT,
        ERROR_HANDLE_REENTER,
        ERROR_HANDLE_NOTHING,
        ERROR_HANDLE_CONFILICT,
        ERROR_HANDLE_FINISH
    }

}
