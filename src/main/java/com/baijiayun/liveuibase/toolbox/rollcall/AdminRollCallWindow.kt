/*
 * Builds the host's roll call popup, whose content is swapped among three inflated layouts inside
 * one shared container: a duration picker, a live countdown, and the answered and not-answered
 * result lists. showRollCallState always clears the container and rebuilds it for the given
 * status. setRollCallCountDown only edits views already on screen. init wires the close button and
 * draws the stored status using the duration field. The result model must be set before a CoolDown
 * or End status is shown, or nothing is drawn. checkedIndex and selectResultIndex keep the picker
 * choice and result tab across clicks and rebuilds.
 */
package com.baijiayun.liveuibase.toolbox.rollcall

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.livebase.widgets.view.StateTextView
import com.baijiayun.livecore.models.LPRoomRollCallResultModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseWindow
import com.baijiayun.liveuibase.base.RouterListener
import com.baijiayun.liveuibase.utils.getRollCallStatus
import com.baijiayun.liveuibase.utils.setRollCallStatus

/**
 * Roll call panel for the host: pick a countdown, start the roll call and show who answered.
 */
class AdminRollCallWindow(context: Context) : BaseWindow(context) {

    /**
     * Index 0 to 3 of the chosen duration button, turned into seconds by getRollCallTime. It is
     * kept across rebuilds, so setDefaultStyle restores the same highlight when the picker is
     * shown again.
     */
    private var checkedIndex = 0
    /**
     * Selected result tab: 0 is the not-answered list and 1 is the answered list. It is reset to 0
     * on every result rebuild, and the tab click handlers return early when their tab is already
     * selected.
     */
    private var selectResultIndex = 0
    /**
     * Read only by init, which passes it to showRollCallState. Later countdown updates come in
     * through method arguments instead.
     */
    var duration: Int = 0
    /**
     * When this is null, the CoolDown and End statuses leave the container empty.
     */
    private var lpRoomRollCallResultModel: LPRoomRollCallResultModel? = null

    /**
     * Theme colors and drawables are resolved lazily on first use and then shared by every
     * rebuild. The checked text color marks both the chosen duration button and the selected
     * result tab.
     */
    private val checkedTextColor by lazy {
        ThemeDataUtil.getColorFromThemeConfigByAttrId(
                context,
                com.baijiayun.liveuibase.R.attr.bjy_base_font_navigation_color
        )
    }
    private val unCheckedTextColor by lazy {
        ThemeDataUtil.getColorFromThemeConfigByAttrId(
                context,
                com.baijiayun.liveuibase.R.attr.base_theme_window_main_text_color
        )
    }
    /**
     * Filled background with 4dp rounded corners for the chosen duration button.
     */
    private val checkedDrawable by lazy {
        DrawableBuilder().rectangle()
                .solidColor(
                        ThemeDataUtil.getColorFromThemeConfigByAttrId(
                                context,
                                com.baijiayun.liveuibase.R.attr.bjy_base_theme_color
                        )
                )
                .cornerRadius(getDp(4))
                .build()
    }
    /**
     * Unchosen duration buttons get the same 4dp radius plus a 1dp outline, so chosen and unchosen
     * buttons keep the same shape.
     */
    private val unCheckedDrawable by lazy {
        DrawableBuilder().rectangle()
                .solidColor(
                        ThemeDataUtil.getColorFromThemeConfigByAttrId(
                                context,
                                com.baijiayun.liveuibase.R.attr.bjy_base_main_color
                        )
                )
                .strokeColor(
                        ThemeDataUtil.getColorFromThemeConfigByAttrId(
                                context,
                                com.baijiayun.liveuibase.R.attr.base_theme_general_color
                        )
                )
                .strokeWidth(getDp(1))
                .cornerRadius(getDp(4))
                .build()
    }
    /**
     * The result tabs use square-cornered drawables, which keeps them distinct from the rounded
     * duration buttons.
     */
    private val unSelectDrawable by lazy {
        DrawableBuilder().rectangle()
                .solidColor(
                        ThemeDataUtil.getColorFromThemeConfigByAttrId(
                                context,
                                com.baijiayun.liveuibase.R.attr.bjy_base_main_color
                        )
                )
                .strokeColor(
                        ThemeDataUtil.getColorFromThemeConfigByAttrId(
                                context,
                                com.baijiayun.liveuibase.R.attr.bjy_base_line_color
                        )
                )
                .strokeWidth(getDp(1))
                .build()
    }
    private val selectDrawable by lazy {
        DrawableBuilder().rectangle()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        context,
                        com.baijiayun.liveuibase.R.attr.bjy_base_opt_bg_color
                ))
                .strokeColor(
                        ThemeDataUtil.getColorFromThemeConfigByAttrId(
                                context,
                                com.baijiayun.liveuibase.R.attr.bjy_base_opt_text_color
                        )
                )
                .strokeWidth(getDp(1))
                .build()
    }
    /**
     * One lazily built instance is reused for every result rebuild. addEmptyList detaches it from
     * its old parent before adding it again, because an Android view can have only one parent.
     */
    private val emptyView by lazy {
        ConstraintLayout(context).apply {
            val emptyIcon = AppCompatImageView(context).apply {
                id = View.generateViewId()
                setImageResource(R.drawable.uibase_ic_empty_client)
            }
            // The tip text sits below the icon and is centered horizontally on it, 5dp lower.
            val emptyTv = TextView(context).apply {
                setText(R.string.base_live_roll_call_result_empty_tip)
                setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_sub_text_color))
            }
            addView(emptyIcon, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            })
            addView(emptyTv, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                topToBottom = emptyIcon.id
                startToStart = emptyIcon.id
                endToEnd = emptyIcon.id
                topMargin = getDp(5)
            })
        }
    }
    /**
     * Looked up through view!!, so the first access throws if the window's view has not been
     * created yet. Every showRollCallState call depends on this.
     */
    private val container by lazy {
        (view!!.findViewById<LinearLayout>(R.id.ll_user_container))
    }

    /**
     * Inflates the admin layout with a themed window background. In portrait, two corners are
     * rounded 12dp and the other two are square. In landscape, all corners use the common radius
     * dimension.
     */
    override fun onCreateView(context: Context): View {
        setNeedShowShadow(true)
        return View.inflate(context, R.layout.uibase_dialog_roll_call_admin, null).apply {
            allowTouch = true
            if (DisplayUtils.isPortrait(context)) {
                background = DrawableBuilder()
                        .rectangle()
                        .solidColor(
                                ThemeDataUtil.getColorFromThemeConfigByAttrId(
                                        context,
                                        com.baijiayun.liveuibase.R.attr.base_theme_window_bg_color
                                )
                        )
                        .cornerRadii(
                                getDp(12),
                                getDp(12),
                                0,
                                0
                        ).build()
            } else {
                background = DrawableBuilder()
                        .rectangle()
                        .solidColor(
                                ThemeDataUtil.getColorFromThemeConfigByAttrId(
                                        context,
                                        com.baijiayun.liveuibase.R.attr.base_theme_window_bg_color
                                )
                        )
                        .cornerRadius(
                                this@AdminRollCallWindow.context.getResources()
                                        .getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius)
                        ).build()
            }

        }
    }

    /**
     * Call this after the view exists. The close icon and onDestroy both report dismissal through
     * the same router callback.
     */
    fun init() {
        view?.findViewById<AppCompatImageView>(R.id.iv_close)?.setOnClickListener {
            routerListener?.onDismissRollCall(true)
        }
        showRollCallState(getRollCallStatus(), this.duration)
    }

    fun setRollCallResultModel(rollCallResultModel: LPRoomRollCallResultModel?) {
        lpRoomRollCallResultModel = rollCallResultModel
    }


    fun setRouterListener(routerListener: RouterListener) {
        this.routerListener = routerListener
    }

    /**
     * Each branch inflates a new layout, so state held in views from an earlier call is lost; only
     * fields such as checkedIndex carry over. Statuses not listed here, and null, leave the
     * container empty.
     */
    fun showRollCallState(status: RollCallStatus?, duration: Int = 0) {
        container.removeAllViews()
        when (status) {
            RollCallStatus.None, RollCallStatus.Start -> {
                val view = View.inflate(container.context, R.layout.uibase_layout_roll_call_start, null)
                container.addView(view)
                setDefaultStyle(view)
                // The indices 0 to 3 must match the cases in switchCheckedRollCallTime and
                // getRollCallTime.
                view.findViewById<TextView>(R.id.tv_10s).setOnClickListener { clickRollCallTime(view, 0) }
                view.findViewById<TextView>(R.id.tv_20s).setOnClickListener { clickRollCallTime(view, 1) }
                view.findViewById<TextView>(R.id.tv_30s).setOnClickListener { clickRollCallTime(view, 2) }
                view.findViewById<TextView>(R.id.tv_60s).setOnClickListener { clickRollCallTime(view, 3) }
                // Sends the selected seconds, for example 30 when checkedIndex is 2. This handler
                // does not switch the panel to the countdown view itself.
                view.findViewById<StateTextView>(R.id.tv_confirm).setOnClickListener {
                    routerListener?.liveRoom?.toolBoxVM?.startRollCall(getRollCallTime())
                }
            }
            RollCallStatus.Going -> {
                val view = View.inflate(container.context, R.layout.uibase_layout_roll_call_going, null)
                container.addView(view)
                // The warning color covers the first one or two characters, which matches the
                // number only when the formatted text starts with it. For example, 15 colors
                // characters 0 to 2 and 7 colors character 0 only.
                val tipText = SpannableString(getString(R.string.base_live_roll_call_count_down_result, duration))
                tipText.setSpan(ForegroundColorSpan(ContextCompat.getColor(container.context, R.color.base_warning_color)),
                        0,
                        if (duration >= 10) 2 else 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                view.findViewById<TextView>(R.id.tv_countdown_tip).setText(tipText)
            }
            RollCallStatus.CoolDown, RollCallStatus.End -> {
                // The container was already cleared above, so an absent model leaves the panel
                // blank.
                if (lpRoomRollCallResultModel == null) return
                // Starts on the not-answered tab, which matches the backgrounds and colors applied
                // just below.
                selectResultIndex = 0
                val view = View.inflate(container.context, R.layout.uibase_layout_roll_call_result, null)
                val ackCount = lpRoomRollCallResultModel?.ackList?.size ?: 0
                val nAckCount = lpRoomRollCallResultModel?.nackList?.size ?: 0
                view.findViewById<TextView>(R.id.tv_roll_call_ack_count).setText(
                        getString(R.string.base_live_roll_call_result_answer_count, ackCount))
                view.findViewById<TextView>(R.id.tv_roll_call_nack_count).setText(
                        getString(R.string.base_live_roll_call_result_not_answer_count, nAckCount))
                view.findViewById<TextView>(R.id.tv_roll_call_nack_count).background = selectDrawable
                view.findViewById<TextView>(R.id.tv_roll_call_ack_count).background = unSelectDrawable
                view.findViewById<TextView>(R.id.tv_roll_call_nack_count).setTextColor(checkedTextColor)
                view.findViewById<TextView>(R.id.tv_roll_call_ack_count).setTextColor(unCheckedTextColor)
                // These locals are captured by the tab click handlers and the posted runnables.
                // The user lists are assigned later in this method. emptyLl is assigned only when
                // the post runs, so a click before then finds it still null.
                var nAckUserList: ViewGroup? = null
                var ackUserList: ViewGroup? = null
                var emptyLl: ViewGroup? = null
                // During cooldown with seconds left, the re-roll button is disabled and shows the
                // remaining time. Otherwise it is enabled.
                if (status == RollCallStatus.CoolDown && duration != 0) {
                    view.findViewById<StateTextView>(R.id.tv_roll_call).text =
                            getString(R.string.base_live_roll_call_again_count_down, duration)
                    view.findViewById<StateTextView>(R.id.tv_roll_call).isEnabled = false
                } else {
                    view.findViewById<StateTextView>(R.id.tv_roll_call).text =
                            getString(R.string.base_live_roll_call_again)
                    view.findViewById<StateTextView>(R.id.tv_roll_call).isEnabled = true
                }
                // Sets the shared status to Start and rebuilds the picker. No roll call begins
                // until the confirm button is pressed.
                view.findViewById<StateTextView>(R.id.tv_roll_call).setOnClickListener {
                    setRollCallStatus(RollCallStatus.Start)
                    showRollCallState(RollCallStatus.Start)
                }
                // When the tab's list is null because nobody is in it, the empty view is shown
                // instead, for example 0 users who did not answer.
                view.findViewById<TextView>(R.id.tv_roll_call_nack_count).setOnClickListener {
                    if (selectResultIndex == 0) return@setOnClickListener
                    selectResultIndex = 0
                    view.findViewById<TextView>(R.id.tv_roll_call_nack_count).background = selectDrawable
                    view.findViewById<TextView>(R.id.tv_roll_call_ack_count).background = unSelectDrawable
                    view.findViewById<TextView>(R.id.tv_roll_call_nack_count).setTextColor(checkedTextColor)
                    view.findViewById<TextView>(R.id.tv_roll_call_ack_count).setTextColor(unCheckedTextColor)
                    if (nAckUserList != null) {
                        nAckUserList?.visibility = View.VISIBLE
                        ackUserList?.visibility = View.GONE
                        emptyLl?.visibility = View.GONE
                    } else {
                        ackUserList?.visibility = View.GONE
                        nAckUserList?.visibility = View.GONE
                        emptyLl?.visibility = View.VISIBLE
                    }
                }
                view.findViewById<TextView>(R.id.tv_roll_call_ack_count).setOnClickListener {
                    if (selectResultIndex == 1) return@setOnClickListener
                    selectResultIndex = 1
                    view.findViewById<TextView>(R.id.tv_roll_call_ack_count).background = selectDrawable
                    view.findViewById<TextView>(R.id.tv_roll_call_nack_count).background = unSelectDrawable
                    view.findViewById<TextView>(R.id.tv_roll_call_nack_count).setTextColor(unCheckedTextColor)
                    view.findViewById<TextView>(R.id.tv_roll_call_ack_count).setTextColor(checkedTextColor)
                    if (ackUserList != null) {
                        nAckUserList?.visibility = View.GONE
                        ackUserList?.visibility = View.VISIBLE
                        emptyLl?.visibility = View.GONE
                    } else {
                        nAckUserList?.visibility = View.GONE
                        ackUserList?.visibility = View.GONE
                        emptyLl?.visibility = View.VISIBLE
                    }
                }
                // With no users at all, the view is added without a fixed height. The empty view
                // appended in the post stays visible because no list exists to hide it.
                if (nAckCount == 0 && ackCount == 0) {
                    container.addView(view)
                    // Posted so that the layout has been measured by the time it runs.
                    // addEmptyList reads the parent's measuredHeight in portrait.
                    view.post {
                        if (context == null) return@post
                        emptyLl = addEmptyList(view.findViewById(R.id.ll_user_container))
                    }
                } else {
                    // Portrait uses 300dp. A landscape pad scales the screen height by 450/768, so
                    // a 1536px screen gives 900px. A landscape phone uses the screen height minus
                    // 100dp.
                    val listHeight = when {
                        DisplayUtils.isPortrait(context) -> getDp(300)
                        DisplayUtils.isPad(container.context) -> (DisplayUtils.getScreenHeightPixels(container.context) * 450.0 / 768).toInt()
                        else -> DisplayUtils.getScreenHeightPixels(container.context) - getDp(100)
                    }
                    val listViewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight)
                    container.addView(view, listViewParams)
                    // This runs after both lists were added below, so nAckUserList is already set.
                    // It shows the not-answered list, or the empty view if that list is null, to
                    // match selectResultIndex 0.
                    view.post {
                        if (context == null) return@post
                        emptyLl = addEmptyList(view.findViewById(R.id.ll_user_container))
                        if (nAckUserList != null) {
                            nAckUserList?.visibility = View.VISIBLE
                            ackUserList?.visibility = View.GONE
                            emptyLl?.visibility = View.GONE
                        } else {
                            ackUserList?.visibility = View.GONE
                            nAckUserList?.visibility = View.GONE
                            emptyLl?.visibility = View.VISIBLE
                        }
                    }
                    // addUserList returns null for an empty list, so only non-empty lists are
                    // added. Both stay visible until the posted runnable hides the answered list.
                    nAckUserList = addUserList(lpRoomRollCallResultModel!!.nackList)
                    if (nAckUserList != null) {
                        view.findViewById<LinearLayout>(R.id.ll_user_container).addView(nAckUserList, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    }
                    ackUserList = addUserList(lpRoomRollCallResultModel!!.ackList)
                    if (ackUserList != null) {
                        view.findViewById<LinearLayout>(R.id.ll_user_container).addView(ackUserList, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * The empty view goes at the end of the user container. In portrait its height is the measured
     * height of the container's parent, but at least 120dp. For example, a 200px parent where
     * 120dp equals 360px gives 360px. In landscape it wraps its content.
     */
    private fun addEmptyList(userContainer: ViewGroup): ViewGroup {
        val params = when {
            DisplayUtils.isPortrait(context) -> {
                val emptyViewHeight =
                        if ((userContainer.parent as ViewGroup).measuredHeight < getDp(120f).toInt()) getDp(120f).toInt() else (userContainer.parent as ViewGroup).measuredHeight
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, emptyViewHeight)
            }
            else -> {
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        }.apply {
            gravity = Gravity.CENTER
        }
        // Detaching first lets the shared emptyView move from an earlier result layout into the
        // new one.
        emptyView.removeViewFromParent()
        userContainer.addView(emptyView, params)
        return emptyView

    }

    /**
     * Does nothing for a view without a parent, and casts the parent to ViewGroup otherwise.
     */
    private fun View.removeViewFromParent() {
        this.parent ?: return
        (this.parent as ViewGroup).removeView(this)
    }

    /**
     * Builds a vertical column with one centered name per user and 4dp vertical padding. It
     * returns null for an empty list, which the callers use to mean "show the empty view".
     * context!! throws if the window has no context.
     */
    private fun addUserList(list: List<LPRoomRollCallResultModel.User>): ViewGroup? {
        if (list.isNullOrEmpty()) return null
        val result = LinearLayout(context!!).apply {
            orientation = LinearLayout.VERTICAL
        }
        list.forEach {
            result.addView(TextView(result.context).apply {
                text = it.name
                setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        context,
                        com.baijiayun.liveuibase.R.attr.base_theme_window_main_text_color
                ))
                gravity = Gravity.CENTER
                setPadding(0, getDp(4), 0, getDp(4))
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        return result
    }

    /**
     * Edits views in place through safe calls. If the current layout lacks the target view, such
     * as the picker, nothing changes. When isRollCallStatusGoing is true, it refreshes the
     * countdown tip with the same leading-digit coloring as showRollCallState. Otherwise it
     * updates the re-roll button.
     */
    fun setRollCallCountDown(duration: Int, isRollCallStatusGoing: Boolean = true) {
        if (isRollCallStatusGoing) {
            val tipText = SpannableString(getString(R.string.base_live_roll_call_count_down_result, duration))
            tipText.setSpan(ForegroundColorSpan(ContextCompat.getColor(container.context, R.color.base_warning_color)),
                    0,
                    if (duration >= 10) 2 else 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            view?.findViewById<TextView>(R.id.tv_countdown_tip)?.setText(tipText)
        } else {
            // Zero seconds left ends the cooldown: the button is re-enabled with its plain label.
            // Any other value keeps it disabled and shows the seconds.
            if (duration == 0) {
                view?.findViewById<StateTextView>(R.id.tv_roll_call)?.isEnabled = true

                view?.findViewById<StateTextView>(R.id.tv_roll_call)?.text =
                        getString(R.string.base_live_roll_call_again)
            } else {
                view?.findViewById<StateTextView>(R.id.tv_roll_call)?.isEnabled = false
                view?.findViewById<StateTextView>(R.id.tv_roll_call)?.text =
                        getString(R.string.base_live_roll_call_again_count_down, duration)
            }
        }
    }

    /**
     * Maps 1, 2 and 3 to 20, 30 and 60 seconds. Index 0, or any other value, gives 10.
     */
    private fun getRollCallTime(): Int {
        return when (checkedIndex) {
            1 -> 20
            2 -> 30
            3 -> 60
            else -> 10
        }
    }

    /**
     * The order matters. Checking the new index updates checkedIndex, so unchecking the old one
     * must happen first, or it would uncheck the button just chosen.
     */
    private fun clickRollCallTime(parent: View, index: Int) {
        if (checkedIndex == index) return
        switchCheckedRollCallTime(checkedIndex, parent, false)
        switchCheckedRollCallTime(index, parent)
    }

    /**
     * Clears all four buttons and then rechecks checkedIndex. This also refreshes the
     * tv_roll_call_time label for a freshly inflated picker.
     */
    private fun setDefaultStyle(parent: View) {
        switchCheckedRollCallTime(0, parent, false)
        switchCheckedRollCallTime(1, parent, false)
        switchCheckedRollCallTime(2, parent, false)
        switchCheckedRollCallTime(3, parent, false)
        switchCheckedRollCallTime(checkedIndex, parent)
    }

    /**
     * Applies the checked or unchecked color and drawable to the button at index. Only the
     * checked path updates checkedIndex and the label.
     */
    private fun switchCheckedRollCallTime(index: Int, parent: View, setChecked: Boolean = true) {
        val textColor = if (setChecked) {
            checkedTextColor
        } else {
            unCheckedTextColor
        }
        val drawable = if (setChecked) {
            checkedDrawable
        } else {
            unCheckedDrawable
        }
        when (index) {
            0 -> {
                parent.findViewById<TextView>(R.id.tv_10s).setTextColor(textColor)
                parent.findViewById<TextView>(R.id.tv_10s).background = drawable
            }
            1 -> {
                parent.findViewById<TextView>(R.id.tv_20s).setTextColor(textColor)
                parent.findViewById<TextView>(R.id.tv_20s).background = drawable
            }
            2 -> {
                parent.findViewById<TextView>(R.id.tv_30s).setTextColor(textColor)
                parent.findViewById<TextView>(R.id.tv_30s).background = drawable
            }
            3 -> {
                parent.findViewById<TextView>(R.id.tv_60s).setTextColor(textColor)
                parent.findViewById<TextView>(R.id.tv_60s).background = drawable
            }
        }
        if (setChecked) {
            checkedIndex = index
            // The label shows the seconds for the new index, for example 60 for index 3.
            parent.findViewById<TextView>(R.id.tv_roll_call_time).text = getString(R.string.base_live_roll_call_count_down_setting, getRollCallTime())
        }
    }

    /**
     * Reports dismissal the same way as the close icon, so the listener is told however the window
     * is destroyed.
     */
    override fun onDestroy() {
        routerListener?.onDismissRollCall(true)
        super.onDestroy()
    }
}
