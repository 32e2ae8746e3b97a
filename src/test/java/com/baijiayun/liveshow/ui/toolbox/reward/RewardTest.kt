package com.baijiayun.liveshow.ui.toolbox.reward

import android.view.View
import android.widget.EditText
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.liveshow.ui.LiveShowExample
import com.baijiayun.liveshow.ui.LiveShowExample.click
import com.baijiayun.liveshow.ui.LiveShowExample.viewWithText
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.view.PageIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RewardTest {

    @Test
    fun cashChecksMinimumPhoneBalanceAndIntervalInOrder() {
        val rich = LiveShowExample.start("S-RICH")
        rich.showCash()
        val root = rich.window.decorView
        // The custom amount below the minimum is refused.
        click(root, "自定义")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_custom_cash).setText("0.5")
        dialog.findViewById<View>(R.id.tv_custom_cash_confirm).performClick()
        assertEquals("自定义金额低于最低额度¥1.0", ShadowToast.getTextOfLatestToast())
        // A preset goes out and costs its amount; sending again at once is refused.
        click(root, "¥6.6")
        click(root, "打赏")
        assertEquals(93.4f, rich.liveRoom!!.liveShowVM.balance, 0.001f)
        click(root, "打赏")
        assertEquals("请勿频繁打赏", ShadowToast.getTextOfLatestToast())

        // Without a phone the user is sent to binding first, and the choice waits for the next page.
        val noPhone = LiveShowExample.start("S-NOPHONE")
        noPhone.showCash()
        click(noPhone.window.decorView, "¥8.8")
        click(noPhone.window.decorView, "打赏")
        assertEquals("bind phone", noPhone.status.text.toString())
        noPhone.showCash()
        LiveShowExample.idle()
        assertNotNull(viewWithText(noPhone.window.decorView, "打赏"))

        // With a phone but too few coins, to recharge.
        val poor = LiveShowExample.start("S-POOR")
        poor.showCash()
        click(poor.window.decorView, "¥1")
        click(poor.window.decorView, "打赏")
        assertEquals("recharge", poor.status.text.toString())
    }

    @Test
    fun giftsArePagedAndFreeGiftSkipsPhoneAndBalance() {
        val noPhone = LiveShowExample.start("S-NOPHONE")
        noPhone.showGifts()
        val root = noPhone.window.decorView
        // Nine gifts, eight to a page.
        assertEquals(2, root.findViewById<PageIndicator>(R.id.recyclerViewIndicator).pageCount)
        click(root, "Flower")
        click(root, "打赏")
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast())
        assertEquals("Flower", noPhone.liveRoom!!.server.liveShow().rewards.last().item.name)
        // A paid gift needs the phone; the chosen gift is kept for the next page.
        click(root, "Cake")
        click(root, "打赏")
        assertEquals("bind phone", noPhone.status.text.toString())
        noPhone.liveRoom!!.server.liveShow().bindPhone("3032")
        noPhone.liveRoom!!.server.liveShow().recharge("3032", 15f)
        noPhone.showGifts()
        // The send interval counts on the wall clock.
        Thread.sleep(LiveSDK.LIVE_SHOW_GIFT_SEND_TIME_OUT + 100)
        click(noPhone.window.decorView, "打赏")
        assertEquals(5f, noPhone.liveRoom!!.liveShowVM.balance, 0.001f)
    }
}
