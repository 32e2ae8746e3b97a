/*
 * Builds the bonus-points ranking window, whose title, header labels, help icons and number of
 * pages depend on two things: whether the user is a teacher or assistant (including the group
 * roles), and whether showBonusPointsTab allows a group tab. The init block first runs initView,
 * which creates one or two BonusPointsFragment pages in a ViewPager linked to a TabLayout. It then
 * runs subscribe, which requests rank lists from the room's toolbox view model. Lists arrive on
 * the main thread and are routed by type: all-user and personal lists go to allUserFragment and
 * refresh the remaining-points text, while every other type goes to groupRankFragment. The pager
 * adapter, the page-change listener and the dropdown item listener are each given this window.
 */
package com.baijiayun.liveuibase.toolbox.bonuspoints

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.bjyutils.drawable.StateListDrawableBuilder
import com.baijiayun.bjyutils.enums.ResStateType
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseWindow
import com.baijiayun.liveuibase.utils.showBonusPointsTab
import com.baijiayun.liveuibase.widgets.popupwindow.BaseSelectWindow
import com.google.android.material.tabs.TabLayout

import io.reactivex.android.schedulers.AndroidSchedulers

class BonusPointsWindow(context: Context) : BaseWindow(context) {

    /**
     * Both views are looked up lazily in the inflated window view, on first use inside initView.
     */
    private val viewPager by lazy { view.findViewById<ViewPager>(R.id.bonus_points_viewpager) }
    private val tabLayout by lazy { view.findViewById<TabLayout>(R.id.bonus_points_tab) }

    private var remainTv: TextView? = null
    private var helpIv: ImageView? = null
    private var tabHelpIv: ImageView? = null

    /**
     * Both fragments stay null until initView assigns them, and groupRankFragment stays null when
     * there is no group tab. In that case the safe call in subscribe drops any group list.
     */
    internal var allUserFragment: BonusPointsFragment? = null
    internal var groupRankFragment: BonusPointsFragment? = null

    /**
     * Holds the five help tips shown as rows in the help popup. They are built lazily, so the
     * string lookups run on the first click of a help icon.
     */
    private val helpList by lazy {
        arrayListOf<String>().apply {
            add(getString(R.string.base_bouns_points_help_tip_1))
            add(getString(R.string.base_bouns_points_help_tip_2))
            add(getString(R.string.base_bouns_points_help_tip_3))
            add(getString(R.string.base_bouns_points_help_tip_4))
            add(getString(R.string.base_bouns_points_help_tip_5))
        }
    }

    /**
     * Gives BaseSelectWindow its current choice. It stays -1 until subscribe sets it to 1, which
     * matches the initial label rankSelectTopList[1].
     */
    internal var selectIndex = -1
    var closeListener: View.OnClickListener? = null

    /**
     * initView must run before subscribe so that the fragments and remainTv exist to receive rank
     * lists. If initView returns early, both fragments stay null and incoming lists are ignored.
     */
    init {
        initView()
        subscribe()
    }

    override fun onCreateView(context: Context): View {
        val view = View.inflate(context, R.layout.uibase_window_bonus_points, null)
        // Portrait orientation uses the bigger half-corner window background, and landscape uses
        // the common one.
        view.background =
            if (DisplayUtils.isPortrait(context)) ThemeDataUtil.getBiggerHalfCornerWindowBg(context) else ThemeDataUtil.getCommonWindowBg(context)
        allowTouch = false
        return view
    }

    private fun initView() {
        // The pager adapter needs supportFragmentManager, so with any other context the window is
        // left with no pages, tabs or click handlers.
        if (context !is FragmentActivity) return
        val liveRoom = routerListener.liveRoom
        // isAdmin is true for a teacher or assistant, or the group equivalents. It picks the
        // title, shows or hides the bottom container, sets each fragment's mode and sets the tab
        // labels.
        val isAdmin = liveRoom?.isTeacherOrAssistant == true || routerListener.liveRoom?.isGroupTeacherOrAssistant == true
        val titleTv = view.findViewById<TextView>(R.id.title_tv)
        val selectContainer = view.findViewById<View>(R.id.select_ll_container)
        val selectArrowIv = view.findViewById<ImageView>(R.id.select_top_arrow_iv)
        val rankSelectTopList = context.resources.getStringArray(R.array.base_rank_select_top).toList()
        val selectTopTv = view.findViewById<TextView>(R.id.select_top_tv)
        val pointsRankDescContainer = view.findViewById<View>(R.id.points_rank_desc_container)
        helpIv = view.findViewById(R.id.bonus_points_help_iv)
        tabHelpIv = view.findViewById(R.id.bonus_points_tab_help_iv)
        val bonusPointsIv = view.findViewById<View>(R.id.bonus_points_iv)
        val bonusPointsMyTv = view.findViewById<TextView>(R.id.bonus_points_my_tv)
        val bonusPointsTv = view.findViewById<TextView>(R.id.bonus_points_tv)
        val divTab = view.findViewById<View>(R.id.div_tab)
        val divSubTitle = view.findViewById<View>(R.id.div_subtitle)

        view.findViewById<View>(R.id.bonus_points_close_iv).setOnClickListener {
            closeListener?.onClick(it)
        }
        // For an admin, bottom_container is visible. For other users it is hidden along with both
        // help icons, so only admins can open the help popup.
        if (isAdmin) {
            titleTv.text = getString(R.string.base_bonus_points_rank)
            view.findViewById<View>(R.id.bottom_container).visibility = View.VISIBLE
        } else {
            titleTv.text = getString(R.string.base_my_bonus_points)
            view.findViewById<View>(R.id.bottom_container).visibility = View.GONE
            helpIv?.visibility = View.GONE
            tabHelpIv?.visibility = View.GONE
        }
        // show help
        helpIv?.setOnClickListener {
            showBonusPointsHelpPopupWindow()
        }
        tabHelpIv?.setOnClickListener {
            showBonusPointsHelpPopupWindow()
        }
        // The label starts on the second entry of base_rank_select_top, in step with selectIndex =
        // 1.
        selectTopTv.text = rankSelectTopList[1]
        remainTv = view.findViewById(R.id.remain_tv)
        // Shows the "endless" remaining text until the first all-user or personal list replaces it
        // with remainPoints.
        remainTv?.text = getString(R.string.base_bonus_points_ramain, getString(R.string.base_bonus_points_endless))
        val hasGroupTab = showBonusPointsTab(routerListener.liveRoom)
        // With a group tab, an admin loses the description row and subtitle divider, and help
        // moves to the tab-row icon. A non-admin keeps the description row with personal rank
        // labels, which the page-change listener later switches for page 1.
        if (hasGroupTab) {
            allUserFragment = BonusPointsFragment(isAdmin)
            groupRankFragment = BonusPointsFragment(isAdmin)
            tabLayout.visibility = View.VISIBLE
            if (isAdmin) {
                pointsRankDescContainer.visibility = View.GONE
                divSubTitle.visibility = View.GONE
                helpIv?.visibility = View.GONE
                tabHelpIv?.visibility = View.VISIBLE
            } else {
                pointsRankDescContainer.visibility = View.VISIBLE
                bonusPointsMyTv.text = getString(R.string.base_my_rank)
                bonusPointsTv.text = getString(R.string.base_bonus_points)
            }
        } else {
            allUserFragment = BonusPointsFragment(isAdmin)
            tabLayout.visibility = View.GONE
            divTab.visibility = View.GONE
            pointsRankDescContainer.visibility = View.VISIBLE
            if (isAdmin) {
                bonusPointsIv.visibility = View.GONE
                bonusPointsMyTv.text = getString(R.string.base_rank)
                bonusPointsMyTv.typeface = Typeface.DEFAULT_BOLD
                bonusPointsMyTv.setTextColor(
                    ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        context,
                        R.attr.base_theme_window_main_text_color
                    )
                )
                helpIv?.visibility = View.VISIBLE
                tabHelpIv?.visibility = View.GONE
            } else {
                bonusPointsMyTv.text = getString(R.string.base_my_rank)
            }
        }
        // Two pages with a group tab and one without, so for a one-page window tab2 below is null.
        val size = if (hasGroupTab) 2 else 1
        viewPager.adapter = BonusPointsPagerAdapter(size, this, (context as FragmentActivity).supportFragmentManager)
        viewPager.addOnPageChangeListener(
            BonusPointsPageChangeListener(
                isAdmin,
                bonusPointsMyTv,
                this,
                bonusPointsTv,
                selectContainer
            )
        )
        // setupWithViewPager rebuilds the tabs from the adapter, so custom tab views can only be
        // set after this call.
        tabLayout.setupWithViewPager(viewPager)

        // Both tab backgrounds round only the top corners, by 2dp. The unselected one is just a
        // 0.5dp stroke outline, and the selected one is filled with the product color.
        val smallCircle =
            DrawableBuilder()
                .rectangle()
                .cornerRadii(getDp(2), getDp(2), 0, 0)
                .strokeWidth(getDp(0.5f).toInt())
                .strokeColor(ContextCompat.getColor(context, com.baijiayun.liveuibase.R.color.base_bg_stroke))
                .build()
        val bigCircle =
            DrawableBuilder()
                .rectangle()
                .cornerRadii(getDp(2), getDp(2), 0, 0)
                .solidColor(
                    ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        context,
                        R.attr.base_theme_live_product_color
                    )
                )
                .build()

        // Selected tab text uses the dialog positive text color, and unselected text uses the main
        // window text color.
        val selectedTextColorStateList = DisplayUtils
            .getColorStateList(
                ThemeDataUtil.getColorFromThemeConfigByAttrId(
                    context,
                    R.attr.base_theme_dialog_positive_text_color
                ),
                ThemeDataUtil.getColorFromThemeConfigByAttrId(
                    context,
                    R.attr.base_theme_window_main_text_color
                ),
                ResStateType.selected
            )

        val tab1 = tabLayout.getTabAt(0)
        val tab2 = if (size == 2) tabLayout.getTabAt(1) else null
        tab1?.run {
            setCustomView(R.layout.uibase_custom_tab_item)
            val tvTab = customView?.findViewById<TextView>(R.id.tab_tv)
            tvTab?.text = if (isAdmin) {
                getString(R.string.base_all_user)
            } else {
                getString(R.string.base_my)
            }
            tvTab?.setTextColor(selectedTextColorStateList)
            tvTab?.background =
                StateListDrawableBuilder()
                    .normal(smallCircle)
                    .selected(bigCircle)
                    .build()
            // Selecting the first tab applies its selected background and text color from the
            // start.
            select()
        }
        tab2?.run {
            setCustomView(R.layout.uibase_custom_tab_item)
            val tvTab = customView?.findViewById<TextView>(R.id.tab_tv)
            tvTab?.text = if (isAdmin) {
                getString(R.string.base_group_rank)
            } else {
                getString(R.string.base_my_group)
            }
            tvTab?.setTextColor(selectedTextColorStateList)
            tvTab?.background =
                StateListDrawableBuilder()
                    .normal(smallCircle)
                    .selected(bigCircle)
                    .build()
        }
        selectContainer.background = DrawableBuilder().solidColor(
            ContextCompat.getColor(
                context,
                R.color.base_main_color_layer_10
            )
        )
            .cornerRadius(context.resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius)).build()
        // Each click opens a new dropdown of the top-N options, seeded with the current
        // selectIndex. The arrow points up while it is open and back down when it is dismissed.
        // The item listener gets this window, the label and the popup.
        selectContainer.setOnClickListener {
            BaseSelectWindow(
                context,
                rankSelectTopList,
                selectIndex,
            ).run {
                itemClickListener = (
                    BonusPointsItemClickListener(
                        this@BonusPointsWindow,
                        selectTopTv,
                        rankSelectTopList,
                        this
                    )
                )
                setOnDismissListener {
                    selectArrowIv.setImageResource(R.drawable.base_ic_baseline_keyboard_arrow_down)
                }
                show(it)
            }
            selectArrowIv.setImageResource(R.drawable.base_ic_baseline_keyboard_arrow_up)
        }
    }

    /**
     * Anchors the popup to the tab-row help icon when a group tab exists, otherwise to the header
     * icon. Both icons are tinted with the product color while it is open and reset to the normal
     * icon color on dismiss. Image tinting needs API 21, hence the version checks.
     */
    private fun showBonusPointsHelpPopupWindow() {
        BaseSelectWindow(context, helpList, isRead = true).run {
            setOnDismissListener {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tabHelpIv?.imageTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.base_local_icon_color_normal))
                    helpIv?.imageTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.base_local_icon_color_normal))
                }
            }
            // Shifts the popup by -50 and -8 to line it up with the icon.
            initCustomOffset(-50, -8)
            if (showBonusPointsTab(routerListener.liveRoom)) {
                show(tabHelpIv!!, -2)
            } else {
                show(helpIv!!, -2)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            helpIv?.imageTintList = ColorStateList.valueOf(
                ThemeDataUtil.getColorFromThemeConfigByAttrId(
                    context,
                    R.attr.base_theme_live_product_color
                )
            )
            tabHelpIv?.imageTintList = ColorStateList.valueOf(
                ThemeDataUtil.getColorFromThemeConfigByAttrId(
                    context,
                    R.attr.base_theme_live_product_color
                )
            )
        }
    }

    /**
     * Without a live room there are no subscriptions or requests, and selectIndex stays -1.
     */
    private fun subscribe() {
        routerListener.liveRoom?.let {
            arrayOf(
                it.toolBoxVM.observableOfBonusPointsRankList
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { lpBonusPointsRankList ->
                        if (lpBonusPointsRankList.type == LPConstants.BonusPointType.TYPE_ALL
                            || lpBonusPointsRankList.type == LPConstants.BonusPointType.TYPE_MY
                        ) {
                            allUserFragment?.bonusPointsRankList = lpBonusPointsRankList
                            remainTv?.text = getString(
                                R.string.base_bonus_points_ramain,
                                lpBonusPointsRankList.remainPoints.toString()
                            )
                        } else {
                            groupRankFragment?.bonusPointsRankList = lpBonusPointsRankList
                        }

                    }
            ).apply {
                // Adds the subscription to the window's compositeDisposable.
                compositeDisposable.addAll(*this)
            }
            // The first page asks for 10 entries and the group page for 100. For example, a
            // teacher with a group tab sends (TYPE_ALL, 10) and then (TYPE_GROUP, 100), while a
            // student sends (TYPE_MY, 10) and (TYPE_MY_GROUP, 100).
            it.toolBoxVM.requestBonusPointsRankList(
                if (it.isTeacherOrAssistant || it.isGroupTeacherOrAssistant) {
                    LPConstants.BonusPointType.TYPE_ALL
                } else {
                    LPConstants.BonusPointType.TYPE_MY
                }, 10
            )
            if (showBonusPointsTab(it)) {
                it.toolBoxVM.requestBonusPointsRankList(
                    if (it.isTeacherOrAssistant || it.isGroupTeacherOrAssistant) {
                        LPConstants.BonusPointType.TYPE_GROUP
                    } else {
                        LPConstants.BonusPointType.TYPE_MY_GROUP
                    }, 100
                )
            }
            selectIndex = 1
        }
    }


}
