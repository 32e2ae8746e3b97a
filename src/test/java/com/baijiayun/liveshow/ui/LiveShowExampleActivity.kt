/*
 * Example host of the live-show library parts (the live-show room activity is not in this
 * project). It does the host's part and no more: enters the stand-in room (the room file's room,
 * RoomServer) with the join code and user name in its intent, hands the room to the router and
 * puts the explain card on its main screen; the shop, the reward pages and the student video menu
 * open on request. Bind-phone and recharge requests, which an app answers with its own pages, are
 * shown as text.
 */
package com.baijiayun.liveshow.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livebase.context.LPError
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.listener.LPLaunchListener
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveshow.ui.mainvideopanel.StudentVideoMenuDialogFragment
import com.baijiayun.liveshow.ui.shop.ShopExplainFragment
import com.baijiayun.liveshow.ui.shop.ShopFragment
import com.baijiayun.liveshow.ui.toolbox.reward.RewardViewModel
import com.baijiayun.liveshow.ui.toolbox.reward.fragment.CashFragment
import com.baijiayun.liveshow.ui.toolbox.reward.fragment.GiftFragment

class LiveShowExampleActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_JOIN_CODE = "join_code"
        const val EXTRA_USER_NAME = "user_name"
    }

    val router by lazy { ViewModelProvider(this)[LiveShowRouterViewModel::class.java] }
    lateinit var rewardViewModel: RewardViewModel
    lateinit var status: TextView
    var liveRoom: LiveRoom? = null
    var launchError: LPError? = null
    private val mainId = View.generateViewId()
    private val rewardId = View.generateViewId()

    // The activity library's default factory (saved-state) does not run with the lifecycle library
    // of this build; the live-show view models need no saved state.
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() = ViewModelProvider.NewInstanceFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        status = TextView(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(status)
            addView(FrameLayout(context).apply { id = rewardId })
            addView(FrameLayout(context).apply { id = mainId }, LinearLayout.LayoutParams(-1, 0, 1f))
        })
        val model = LPJoinCodeEnterRoomModel(intent.getStringExtra(EXTRA_JOIN_CODE), intent.getStringExtra(EXTRA_USER_NAME))
        LiveSDK.enterRoom(this, model, object : LPLaunchListener {
            override fun onLaunchSteps(step: Int, totalStep: Int) {}

            override fun onLaunchError(error: LPError) {
                launchError = error
                status.text = error.message
            }

            override fun onLaunchSuccess(liveRoom: LiveRoom) {
                this@LiveShowExampleActivity.liveRoom = liveRoom
                router.initRoom(liveRoom)
                rewardViewModel = RewardViewModel(router)
                rewardViewModel.notifyPhoneBind.observe(this@LiveShowExampleActivity) { status.text = "bind phone" }
                rewardViewModel.notifyRecharge.observe(this@LiveShowExampleActivity) { status.text = "recharge" }
                supportFragmentManager.beginTransaction().add(mainId, ShopExplainFragment.newInstance()).commitNow()
                router.actionNavigateToMain.value = true
            }
        })
    }

    fun showShop() = ShopFragment().apply { setLiveRoom(liveRoom) }.show(supportFragmentManager, "shop")

    fun showCash() = showReward(CashFragment(rewardViewModel))

    fun showGifts() = showReward(GiftFragment(rewardViewModel))

    /** The menu a teacher opens on a student's video. */
    fun showStudentVideoMenu(userId: String) {
        val media = liveRoom!!.speakQueueVM.activeUserList.first { it.user.userId == userId }
        StudentVideoMenuDialogFragment(router, media).show(supportFragmentManager, "studentVideoMenu")
    }

    private fun showReward(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(rewardId, fragment).commitNow()
    }
}
