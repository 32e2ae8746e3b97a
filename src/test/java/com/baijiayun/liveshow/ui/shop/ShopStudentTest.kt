/*
 * Follows a student through the shop and the explain card on the main screen. The shop lists the
 * room's products with a buy button and no tabs or row options. Buying opens the product page
 * inside the shop. After the shop is dismissed, the back end's explain call puts a large card with
 * a countdown on the host's main screen. When the computation clock has moved 15 seconds, the card
 * shrinks to a corner form, and it hides once the product goes off shelf. The countdown runs on
 * the computation scheduler, which is swapped for a TestScheduler, so only advanceTimeBy moves it.
 */
package com.baijiayun.liveshow.ui.shop

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.liveshow.ui.LiveShowExample
import com.baijiayun.liveshow.ui.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ShopStudentTest {
    /**
     * Virtual clock that drives the card's countdown; it is reset with the other RxJava plugins
     * after the test.
     */
    private val clock = TestScheduler()

    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    @Test
    fun rowsBuyAndTheExplainCardGrowsShrinksAndHides() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val student = LiveShowExample.start("S-RICH")
        val shop = LiveShowExample.openShop(student)
        assertEquals("共4件商品", shop.findViewById<TextView>(R.id.tv_stu_count).text.toString())
        // The tab bar that the teacher's shop shows is gone for a student.
        assertEquals(View.GONE, shop.findViewById<View>(R.id.tl_shop).visibility)
        val firstRow = shop.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        // The row's option container, which holds the teacher's controls, is hidden on a student
        // row.
        assertEquals(View.GONE, firstRow.findViewById<View>(R.id.live_show_product_opt_container).visibility)
        // Buying opens the product's page in the shop's web view.
        firstRow.findViewById<View>(R.id.live_show_product_buy).performClick()
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.live_show_product_detail_webview).visibility)
        (student.supportFragmentManager.findFragmentByTag("shop") as ShopFragment).dismissAllowingStateLoss()

        // The assistant explains the desk lamp: the card shows large with its countdown.
        val server = student.liveRoom!!.server.liveShow()
        server.explain("2040", "p3")
        LiveShowExample.idle()
        // The card lives in the host's main container, so it is looked up from the window's decor
        // view rather than from the shop.
        val main = student.window.decorView
        val card = main.findViewById<View>(R.id.shop_explain_product_container)
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("Desk lamp", main.findViewById<TextView>(R.id.shop_explain_product_name).text.toString())
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        LiveShowExample.idle()
        // Three seconds after the explain, the countdown text shows 12, so it started from 15 (15
        // − 3 = 12).
        assertEquals("12s后 关闭", main.findViewById<TextView>(R.id.shop_explain_time).text.toString())
        // At 15 s it shrinks to the corner card with its own close.
        clock.advanceTimeBy(12, TimeUnit.SECONDS)
        LiveShowExample.idle()
        assertEquals(View.GONE, main.findViewById<View>(R.id.shop_explain_close_container).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.shop_explain_close_small).visibility)
        // The card is still visible, only in its small form.
        assertEquals(View.VISIBLE, card.visibility)

        // Off shelf, the card hides.
        server.setOnShelf("2040", "p3", false)
        LiveShowExample.idle()
        // Taking the explained product off shelf hides the card with no clock movement.
        assertEquals(View.GONE, card.visibility)
    }
}
