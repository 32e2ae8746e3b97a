/*
 * Shows a full-screen confirmation dialog for device testing. Title, content and button labels
 * come in through setters and are copied into the inflated views in onViewCreated. Button taps go
 * to an OnButtonClickedListener, and a tap on the background closes the dialog. onCreateDialog
 * builds a window that starts non-focusable and copies the activity's system UI visibility, then
 * makes it focusable once shown. onStart dims what is behind and stretches the window to fill the
 * parent, and show commits in a way that tolerates state loss.
 */
package com.baijiayun.liveuibase.devicetesting.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.baijiayun.livebase.listener.DetachableClickListener
import com.baijiayun.liveuibase.R
import com.growingio.android.sdk.autoburry.VdsAgent

import java.lang.reflect.Field

class DeviceTestingDialogFragment : DialogFragment() {
    /**
     * 获取页面layout
     *
     * @return layout
     */
    val layoutId: Int
        get() = R.layout.bjy_base_fragment_device_testing_quit
    /**
     * Stays null until setButtonClickedListener is called, so button taps before then do nothing.
     */
    private var onButtonClickedListener: OnButtonClickedListener? = null
    private var mTitle: String? = null
    private var mContent: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.bjy_base_device_testing_dialog_title_tv).text = mTitle
        requireView().findViewById<TextView>(R.id.bjy_base_device_testing_dialog_content_tv).text = mContent
        requireView().findViewById<Button>(R.id.bjy_base_device_testing_dialog_positive_btn).text = positiveText
        requireView().findViewById<Button>(R.id.bjy_base_device_testing_dialog_negative_btn).text = negativeText
        requireView().findViewById<Button>(R.id.bjy_base_device_testing_dialog_positive_btn).setOnClickListener {
                VdsAgent.lambdaOnClick(it)
                onButtonClickedListener?.onPositive()
        }
        requireView().findViewById<Button>(R.id.bjy_base_device_testing_dialog_negative_btn).setOnClickListener {
            VdsAgent.lambdaOnClick(it)
            onButtonClickedListener?.onNegative()
        }
        // A tap on the root background closes the dialog and calls only onDismiss, neither answer;
        // allowing state loss avoids a throw after the state has been saved.
        requireView().findViewById<ConstraintLayout>(R.id.bjy_base_device_testing_dialog_background).setOnClickListener {
            VdsAgent.lambdaOnClick(it)
            dismissAllowingStateLoss()
            onButtonClickedListener?.onDismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity when the dialog is built.
        val dialog = Dialog(activity!!, R.style.BJYBaseUIDialogFragmentStyle)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        // Starting non-focusable, along with copying the activity's systemUiVisibility, means that
        // adding the window does not take focus and so does not reset the activity's system bar
        // state.
        dialog.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.window!!.decorView.systemUiVisibility = activity!!.window.decorView.systemUiVisibility
        // Once shown, make the dialog focusable again and re-apply its window layout
        val listener = DetachableClickListener.wrap(DialogInterface.OnShowListener {
            try {
                // Skips the update when the dialog or activity is gone or the activity is
                // destroyed; any exception here is swallowed.
                if (getDialog() != null && getActivity() != null && !getActivity()!!.isDestroyed()) {
                    getDialog()!!.getWindow()!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                    val wmgr = getActivity()!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
                    wmgr!!.updateViewLayout(getDialog()!!.getWindow()!!.getDecorView(), getDialog()!!.getWindow()!!.getAttributes())
                }
            } catch (e: Exception) {
            }
        })
        dialog.setOnShowListener(listener)
        listener.clearOnDetach(dialog)
        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Sets the same two private DialogFragment flags that the stock show sets, then
            // commits with commitAllowingStateLoss so showing after state save does not throw. If
            // a field lookup fails, the error is printed and the dialog is not added.
            val dismissed: Field = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissed.isAccessible = true
            dismissed.set(this, false)
            val shownByMe: Field = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shownByMe.isAccessible = true
            shownByMe.set(this, true)

            val ft = manager.beginTransaction()
            // ft.add(this, tag) runs first as an argument; the wrapping call only receives the
            // transaction and its result.
            VdsAgent.onFragmentTransactionAdd(ft, this, tag, ft.add(this, tag))
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val windowParams = window?.attributes
        if (windowParams != null) {
            // A dim amount of 0.5 darkens the content behind halfway and only takes effect
            // together with FLAG_DIM_BEHIND.
            windowParams.dimAmount = 0.5f
            windowParams.flags = windowParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            setWindowParams(windowParams)
            window?.attributes = windowParams
        }

    }

    private fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT
        windowParams.gravity = Gravity.BOTTOM or Gravity.END
    }

    /**
     * Neither callback closes the dialog, so the implementer must dismiss it.
     */
    interface OnButtonClickedListener {
        fun onPositive()
        fun onNegative()
        fun onDismiss() {}
    }

    /**
     * These setters only store values, which onViewCreated reads once, so call them before show;
     * later calls do not update the visible text.
     */
    fun setTitle(title: String) {
        mTitle = title
    }

    fun setContent(content: String) {
        mContent = content
    }

    fun setPositiveButtonText(text: String) {
        positiveText = text
    }

    fun setNegativeButtonText(text: String) {
        negativeText = text
    }

    fun setButtonClickedListener(listener: OnButtonClickedListener){
        onButtonClickedListener = listener
    }
}
