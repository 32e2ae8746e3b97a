package com.baijiayun.liveshow.ui.shop

import android.view.MotionEvent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.baijiayun.liveshow.ui.LiveShowExample
import com.baijiayun.liveshow.ui.LiveShowExample.click
import com.baijiayun.liveshow.ui.LiveShowExample.viewWithText
import com.baijiayun.liveshow.ui.R
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShopTeacherTest {

    @Test
    fun listsCountsShelvesExplainsSortsAndSwitchesTheShop() {
        val teacher = LiveShowExample.start("T-SHOW")
        val shop = LiveShowExample.openShop(teacher)
        val tabs = shop.findViewById<TabLayout>(R.id.tl_shop)
        // The first page holds three products; touching the list at its end loads the next.
        assertEquals("上架中(3)", tabs.getTabAt(0)!!.text)
        assertEquals("未上架(0)", tabs.getTabAt(1)!!.text)
        val rows = shop.findViewById<RecyclerView>(R.id.recyclerView)
        rows.scrollBy(0, 10000)
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        rows.scrollBy(0, -10000)
        LiveShowExample.idle()
        assertEquals("上架中(4)", tabs.getTabAt(0)!!.text)
        assertEquals("未上架(1)", tabs.getTabAt(1)!!.text)

        // Take "Gel pen set" (second row) off shelf.
        rows.getChildAt(1).findViewById<View>(R.id.live_show_product_change_shelf_state_or_top).performClick()
        LiveShowExample.idle()
        assertEquals("上架中(3)", tabs.getTabAt(0)!!.text)
        assertEquals("未上架(2)", tabs.getTabAt(1)!!.text)

        // Explain the third row (Water bottle): it moves to the top, marked, and cannot go off shelf.
        rows.getChildAt(2).findViewById<View>(R.id.live_show_product_explain).performClick()
        LiveShowExample.idle()
        assertEquals("p5", teacher.liveRoom!!.liveShowVM.explainProduct.id)
        val top = rows.getChildAt(0)
        assertEquals("Water bottle", top.findViewById<TextView>(R.id.live_show_product_name).text.toString())
        assertEquals(View.VISIBLE, top.findViewById<View>(R.id.live_show_explain_label).visibility)
        assertFalse(top.findViewById<View>(R.id.live_show_product_change_shelf_state_or_top).isEnabled)

        // Sort: the top row to the bottom, then save.
        shop.findViewById<View>(R.id.iv_sort).performClick()
        LiveShowExample.idle()
        val sortRows = shop.findViewById<RecyclerView>(R.id.recycler_sort)
        sortRows.getChildAt(0).findViewById<View>(R.id.live_show_product_check_detail_or_down).performClick()
        click(shop, "保存")
        assertEquals(listOf("p3", "p5", "p1", "p2", "p4"), teacher.liveRoom!!.server.liveShow().getProducts(false).map { it.id })
        assertEquals(View.GONE, shop.findViewById<View>(R.id.fragment_replace_container).visibility)

        // The shop switch hides the shop; explaining then asks to show it first.
        shop.findViewById<Switch>(R.id.show_shop_sw).performClick()
        LiveShowExample.idle()
        assertFalse(teacher.liveRoom!!.server.liveShow().isProductVisible)
        assertEquals("商品已隐藏", shop.findViewById<TextView>(R.id.show_shop_tv).text.toString())
        rows.getChildAt(1).findViewById<View>(R.id.live_show_product_explain).performClick()
        assertEquals("请先打开商品展示再讲解", ShadowToast.getTextOfLatestToast())

        // The off-shelf tab puts a product back on shelf.
        tabs.selectTab(tabs.getTabAt(1))
        LiveShowExample.idle()
        click(shop, "上架")
        assertEquals("上架中(4)", tabs.getTabAt(0)!!.text)
        assertEquals(null, viewWithText(shop, "Gel pen set"))
    }
}
