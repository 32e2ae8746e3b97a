/*
 * Checks the student shop's search: typed text is matched against the sell list, the result count
 * and the empty icon follow the matches, and a change to the sell list runs the same search again
 * without another tap. RxJava's computation scheduler is swapped for a TestScheduler, so its timed
 * work runs only when the test moves the clock. The io scheduler is swapped for trampoline, so io
 * work runs at once on the calling thread. After each test, the plugins are reset so the swapped
 * schedulers do not reach other tests.
 */
package com.baijiayun.liveshow.ui.shop

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.baijiayun.livecore.models.LPLiveProductModel
import com.baijiayun.liveshow.ui.LiveShowExample
import com.baijiayun.liveshow.ui.LiveShowExample.click
import com.baijiayun.liveshow.ui.LiveShowExample.viewWithText
import com.baijiayun.liveshow.ui.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ShopSearchTest {
    /**
     * Virtual clock; nothing scheduled on it runs until advanceTimeBy is called.
     */
    private val clock = TestScheduler()

    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    @Test
    fun searchesTypedTextShowsCountAndEmptyStateAndSearchesAgainOnANewSellList() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Trampoline runs io work in place, so results are on screen by the time the next line
        // runs.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val student = LiveShowExample.start("S-RICH")
        val shop = LiveShowExample.openShop(student)
        // Opening the search page shows a count of zero before anything is typed.
        shop.findViewById<View>(R.id.iv_search).performClick()
        LiveShowExample.idle()
        val count = shop.findViewById<TextView>(R.id.tv_search_result_count)
        assertEquals("搜索结果(0)", count.text.toString())

        shop.findViewById<EditText>(R.id.et_search_content).setText("pen")
        click(shop, "搜索")
        // Of the products in the sell list, only "Gel pen set" contains "pen", so the count is 1.
        assertEquals("搜索结果(1)", count.text.toString())
        assertNotNull(viewWithText(shop, "Gel pen set"))
        assertEquals(View.GONE, shop.findViewById<View>(R.id.iv_search_empty_icon).visibility)

        // The back end adds a product: the sell list changes and the text is searched again.
        student.liveRoom!!.server.liveShow().addProduct(LPLiveProductModel("p6", "Pen holder", 15f, 12f, true))
        LiveShowExample.idle()
        assertEquals("搜索结果(2)", count.text.toString())

        // Moves the paused computation clock one second before the second search, so work timed on
        // that clock is not all still at the same instant as the first search.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        shop.findViewById<EditText>(R.id.et_search_content).setText("violin")
        click(shop, "搜索")
        assertEquals("搜索结果(0)", count.text.toString())
        // With no match, the empty icon shows and the count drops to 0.
        assertEquals(View.VISIBLE, shop.findViewById<View>(R.id.iv_search_empty_icon).visibility)
    }
}
