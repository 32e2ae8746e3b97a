/*
 * Hosts a turntable (spinning wheel) inside a BaseWindow, together with a round close button
 * coloured from the theme. onCreateView inflates the layout, colours the wheel and button, and
 * sends close clicks to whatever callback was last given to setCloseListener. teacherTurn picks a
 * result from 1 to 6 and spins to it, while studentTurn spins to a result supplied by the caller.
 * Neither starts a new spin while the wheel is still turning. onDestroy releases the wheel after
 * the base teardown.
 */
package com.baijiayun.groupclassui.window.toolbox.turntable

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.groupclassui.R
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.base.BaseWindow
import com.baijiayun.liveuibase.widgets.TurntableView

class TurntableWindow(context: Context) : BaseWindow(context) {
    private var turntable: TurntableView? = null
    private var closeBtn: LinearLayout? = null
    private var onClose: (() -> Unit)? = null
    override fun onCreateView(context: Context?): View {
        (View.inflate(context, R.layout.bjy_group_layout_turntable_window, null)).also { view ->
            turntable = view.findViewById(R.id.bjy_group_turntable_view)
            closeBtn = view.findViewById(R.id.bjy_group_turntable_close)
            turntable?.apply {
                setBackgroundColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
                setSectorColor(ThemeDataUtil.getColorFromThemeConfigByAttrIdWithAlpha(context, R.attr.base_theme_bottom_menu_text_color, 0.2f))
                setCenterBottomColor(ThemeDataUtil.getColorFromThemeConfigByAttrIdWithAlpha(context, R.attr.base_theme_bottom_menu_text_color, 0.2f))
            }
            closeBtn?.apply {
                background = DrawableBuilder()
                    .shape(1)
                    .size(40, 40)
                    .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
                    .strokeWidth(1)
                    .strokeColor(ContextCompat.getColor(context!!, R.color.base_main_color_layer_10))
                    .build()
                // onClose is read when the click happens, so setCloseListener works whether it is
                // called before or after the view is created.
                setOnClickListener { onClose?.invoke() }
            }
            allowTouch = true
            return view
        }
    }

    fun teacherTurn(): Int {
        // Math.random() * 100 gives 0 to 99, and % 6 maps that to 0 to 5; for example 0.734 gives
        // 73, then 1, so the wheel spins to "2".
        val randomInt = (Math.random() * 100).toInt() % 6
        turntable?.apply {
            if (!this.isTurning) {
                startTurn((randomInt + 1).toString(), 5)
            }
        }
        // The result is returned even when the wheel was already turning and no spin started, so
        // the caller may get a value the wheel never shows.
        return randomInt + 1
    }

    fun studentTurn(select: String) {
        turntable?.apply {
            if (!this.isTurning) {
                startTurn(select, 5)
            }
        }
    }

    fun setClickable(isClickable: Boolean) {
        turntable?.setClickable(isClickable)
    }

    fun setCloseEnable(isEnable: Boolean) {
        closeBtn?.visibility = if (isEnable) View.VISIBLE else View.GONE
    }

    fun setCloseListener(close: () -> Unit) {
        onClose = close
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        turntable?.setOnClickListener(listener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // release runs after super.onDestroy, so the base teardown happens while the wheel still
        // exists.
        turntable?.release()
    }
}
