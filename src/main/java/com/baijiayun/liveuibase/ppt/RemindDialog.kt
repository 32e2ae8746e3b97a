package com.baijiayun.liveuibase.ppt

import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.livebase.base.BaseDialogFragment
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.R

class RemindDialog(private val remindClickListener: RemindClickListener) : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.bjy_base_ppt_clear_all_dialog
    }

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
        hideTitleBar()

        val confirmText = `$`.id(R.id.dialog_confirm_tv).view() as TextView
        confirmText.background = ThemeDataUtil.getDrawableProductButtonBg(requireContext())
        confirmText.setOnClickListener {
            remindClickListener.eraseAll()
            dismissAllowingStateLoss()
        }
        (`$`.id(R.id.dialog_not_remind_cb).view() as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            remindClickListener.check(isChecked)
        }
        `$`.id(R.id.dialog_not_remind_tv).clicked {
            val checkBox =
                (`$`.id(R.id.dialog_not_remind_cb).view() as CheckBox)
            checkBox.isChecked = !checkBox.isChecked
        }
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams?) {
        super.setWindowParams(windowParams)
        windowParams?.apply {
            val widthPx = if (DisplayUtils.isPortrait(requireContext())) getDp(280) else getDp(420)
            width = widthPx
            height = getDp(200)

            gravity = Gravity.CENTER
        }
    }

    interface RemindClickListener {
        fun check(isChecked: Boolean)

        fun eraseAll()
    }
}
