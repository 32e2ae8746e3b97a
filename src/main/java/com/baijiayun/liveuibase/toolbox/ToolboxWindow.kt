/*
 * Builds the toolbox popup, a fixed list of nine tool entries laid out by the auto-arrange popup
 * base class. A companion function derives per-entry enable flags from the live room's type, the
 * user's role and the partner config. The init block applies those flags by index, shows a dot on
 * roll call while one is going, sets the layout options and calls createView. Taps reach the
 * OnClickListener set later through setClickListener, and each entry forwards only when
 * isClickable() returns true, then dismisses the popup.
 */
package com.baijiayun.liveuibase.toolbox

import android.content.Context
import android.view.View
import android.widget.Toast
import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.RouterListener
import com.baijiayun.liveuibase.toolbox.rollcall.RollCallStatus
import com.baijiayun.liveuibase.utils.enableRollCall
import com.baijiayun.liveuibase.utils.getRollCallStatus
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow

/**
 * 工具箱
 */
class ToolboxWindow(context: Context, private val lineWidth: Int = -1, private val maxCount: Int = -1, private val isLiveEE: Boolean = false) : BaseAutoArrangePopupWindow(context) {

    /**
     * Passes -1 for lineWidth and maxCount, so initViewDataHashMap falls back to its own sizes,
     * and isLiveEE defaults to false.
     */
    constructor(context: Context) : this(context, -1, -1)

    enum class RoomType {
        Mutil, MutilOneOnOne, NewSmallGroup, NewSmallGroupOneOnOne
    }

    companion object {

        /**
         * Flag order must match resSets in init: webpage, small blackboard, timer, answerer,
         * responder, red packet, roll call, screen share, turntable. A null room returns an empty
         * list, so no entry's flag is changed.
         */
        fun getEnableArray(liveRoom: LiveRoom?, isLiveEE: Boolean = false): ArrayList<Boolean> {
            liveRoom ?: return ArrayList()
            val isTeacher = liveRoom.currentUser?.type == LPConstants.LPUserType.Teacher

            val isSmallClass = liveRoom.roomInfo.roomType == LPConstants.LPRoomType.NewSmallGroup

            // Despite its name this holds one of four RoomType values, and only
            // NewSmallGroupOneOnOne is compared. For example, a small class with the ONEONONE
            // template disables the blackboard, answerer, responder and roll call.
            val isOneOnOne = if (isSmallClass) {
                if (liveRoom.smallClassTemplateType == LPConstants.SmallClassTemplateType.ONEONONE) RoomType.NewSmallGroupOneOnOne else RoomType.NewSmallGroup
            } else {
                if (liveRoom.roomInfo.roomType == LPConstants.LPRoomType.OneOnOne) RoomType.MutilOneOnOne else RoomType.Mutil
            }

            return ArrayList<Boolean>().apply {
                if (isSmallClass) {
                    add(liveRoom.partnerConfig.enableUseWebpage)
                    add(isTeacher && isOneOnOne != RoomType.NewSmallGroupOneOnOne && liveRoom.partnerConfig.enableUseSnippet)
                    add(liveRoom.partnerConfig.enableUseTimer)
                    add(isOneOnOne != RoomType.NewSmallGroupOneOnOne && liveRoom.partnerConfig.enableUseAnswer)
                    add(isOneOnOne != RoomType.NewSmallGroupOneOnOne && liveRoom.partnerConfig.enableUseRaceAnswer)
                    // Red packet is never offered in small-class rooms.
                    add(false)
                    add(isOneOnOne != RoomType.NewSmallGroupOneOnOne) // 点名
                } else {
                    add(!isLiveEE && liveRoom.partnerConfig.enableUseWebpage)
                    // Outside small classes the small blackboard is always off, and the timer
                    // depends only on the teacher role.
                    add(false)
                    add(liveRoom.currentUser.type == LPConstants.LPUserType.Teacher)
                    add(liveRoom.roomInfo.roomType != LPConstants.LPRoomType.OneOnOne && liveRoom.isTeacherOrAssistant) // 答题器
                    // 抢答器-仅限老师/助教/多人房
                    add(liveRoom.partnerConfig.enableUseRaceAnswer && liveRoom.isTeacherOrAssistant && liveRoom.roomInfo.roomType != LPConstants.LPRoomType.OneOnOne)
                    // 红包: 教师/多人房
                    add(liveRoom.partnerConfig.enableRedPacket == 1 && liveRoom.currentUser.type == LPConstants.LPUserType.Teacher && liveRoom.roomInfo.roomType != LPConstants.LPRoomType.OneOnOne)
                    // 点名
                    add(enableRollCall(liveRoom) && liveRoom.roomInfo.roomType != LPConstants.LPRoomType.OneOnOne)
                }
                // These last two flags are appended in both branches, so a non-null room always
                // yields nine entries.
                add(!isLiveEE && liveRoom.enableScreenShare()) // 共享屏幕
                add(isSmallClass && liveRoom.isTeacher) // 大转盘
            }
        }
    }

    /**
     * Null until setClickListener is called, and every tap does nothing while it stays null.
     */
    private var clickListener: OnClickListener? = null

    /**
     * Cast lazily on first use, so a context that does not implement RouterListener fails with
     * ClassCastException here.
     */
    private val routerListener: RouterListener by lazy { context as RouterListener }

    init {
        val resSets = arrayOf(
                ResSet(getDrawable(R.drawable.base_ic_browser), context.getString(R.string.bjy_base_open_page)) {
                    clickListener?.takeIf { it.isClickable() }?.apply { onBrowserClick();dismiss() }
                },
                ResSet(getDrawable(R.drawable.base_ic_small_blackboard), context.getString(R.string.bjy_base_small_blackboard)) {
                    clickListener?.takeIf { it.isClickable() }?.apply { onSmallBlackboardClick();dismiss() }
                },
                ResSet(getDrawable(R.drawable.base_ic_timer), context.getString(R.string.base_toolbox_timer)) {
                    clickListener?.takeIf { it.isClickable() }?.apply { onTimerClick();dismiss() }
                },
                ResSet(getDrawable(R.drawable.base_ic_answerer), context.getString(R.string.base_toolbox_answerer)) {
                    // The answerer also checks admin auth at tap time. If the answer permission is
                    // not true, including when the room is null, it shows a toast and neither
                    // notifies the listener nor dismisses.
                    if (routerListener.getLiveRoom()?.getAdminAuth()?.answer == true) {
                        clickListener?.takeIf { it.isClickable() }?.apply { onAnswererClick();dismiss() }
                    } else {
                        Toast.makeText(context, context.getString(R.string.bjy_base_live_answer_forbid), Toast.LENGTH_LONG).apply {
                            show()
                        }
                    }
                },
                ResSet(getDrawable(R.drawable.base_ic_responder), context.getString(R.string.base_responder)) {
                    clickListener?.takeIf { it.isClickable() }?.apply { onResponderClick();dismiss() }
                },
                ResSet(getDrawable(R.drawable.base_ic_read_packet), context.getString(R.string.base_toolbox_red_packet)) {
                    clickListener?.takeIf { it.isClickable() }?.apply { onRedPacketClick();dismiss() }
                },
                ResSet(getDrawable(R.drawable.base_ic_roll_call), context.getString(R.string.base_toolbox_roll_call), DrawableBuilder().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color)).oval().build()) {
                    clickListener?.takeIf { it.isClickable() }?.apply { onRollCallClick();dismiss() }
                },
                ResSet(getDrawable(R.drawable.base_ic_screen_share), context.getString(R.string.bjy_base_toolbox_screen_share)) {
                    clickListener?.takeIf { it.isClickable() }?.apply { onScreenShareClick();dismiss() }
                },
                ResSet(getDrawable(R.drawable.bjy_base_ic_turntable), context.getString(R.string.bjy_base_toolbox_turntable)) {
                    clickListener?.takeIf { it.isClickable() }?.apply { onTurntableClick();dismiss() }
                }
        )

        // Flags are copied by position, so changing either list's order would enable the wrong
        // tools.
        getEnableArray(routerListener.getLiveRoom(), isLiveEE).forEachIndexed { index, b -> resSets[index].isEnable = b }

        // Index 6 is the roll-call entry.
        resSets[6].isShowDot = getRollCallStatus() == RollCallStatus.Going

        // Rooms other than NewSmallGroup use direction mode 1 on pads and 2 elsewhere. Small
        // groups keep the base class default.
        if (routerListener.getLiveRoom()?.roomInfo?.roomType != LPConstants.LPRoomType.NewSmallGroup) {
            setDirectionMode(if (DisplayUtils.isPad(context)) 1 else 2)
        }

        setResSets(resSets)

        setContentPadding(0, 4, 0, 8)
        // Shadow is shown only in landscape and only when no maxCount was passed.
        setShowShadow(!DisplayUtils.isPortrait(context) && maxCount == -1)
        if (DisplayUtils.isPortrait(context)) {
            setLineTopMargin(getDp(20))
        }

        createView()

        isFocusable = true
    }

    /**
     * Picks the pixel width per line and the items per line. Portrait uses 350 and 4. Landscape
     * uses the number of enabled tools: 1 gives 60 and 1, 2 gives 120 and 2, anything else gives
     * 180 and 3. For example, landscape with five enabled tools and default arguments gives width
     * 180 with 3 per line.
     */
    override fun initViewDataHashMap() {
        val viewDataHashMap = HashMap<Int, GroupViewData>()
        var pxPerGroup = 0
        var groupCount = 0
        if (DisplayUtils.isPortrait(context)) {
            pxPerGroup = 350
            groupCount = 4
        } else if (getEnableCount() == 1) {
            pxPerGroup = 60
            groupCount = 1
        } else if (getEnableCount() == 2) {
            pxPerGroup = 120
            groupCount = 2
        } else {
            pxPerGroup = 180
            groupCount = 3
        }

        // A lineWidth or maxCount other than -1 overrides the computed value. The single group is
        // stored under key -1.
        viewDataHashMap[-1] =
                GroupViewData(context, lineWidth.takeIf { it != -1 } ?: pxPerGroup, 70, 50, 70, maxCount.takeIf { it != -1 } ?: groupCount)
        this.viewDataHashMap = viewDataHashMap
    }

    override fun show(anchor: View) {
        // Pads use -2 in rooms other than NewSmallGroup, and every other case uses -1.
        val direction = if (routerListener.getLiveRoom()?.roomInfo?.roomType != LPConstants.LPRoomType.NewSmallGroup && DisplayUtils.isPad(context)) {
            -2
        } else {
            -1
        }
        super.showWithViewOfDirection(anchor, direction)
    }

    fun setClickListener(clickListener: OnClickListener?) {
        this.clickListener = clickListener
    }

    /**
     * Rebuilds the flag array on every call and counts the true entries. A null room gives an
     * empty array and therefore 0.
     */
    private fun getEnableCount(): Int {
        return getEnableArray(routerListener.getLiveRoom(), isLiveEE).run {
            if (isEmpty()) 0 else count { it }
        }
    }

    interface OnClickListener {
        fun isClickable(): Boolean

        fun onBrowserClick()
        fun onSmallBlackboardClick()
        fun onTimerClick()
        fun onAnswererClick()
        fun onResponderClick()
        fun onRedPacketClick()
        fun onRollCallClick()
        fun onScreenShareClick()
        fun onTurntableClick()
    }
}
