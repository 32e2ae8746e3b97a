/*
 * The shop's sort screen for teachers and assistants: the products on sale in sort mode (move to
 * top or bottom, or drag a row); save sends the new order to the room, cancel drops it, and both
 * hand the screen back to the shop through the callback.
 */
package com.baijiayun.liveshow.ui.shop

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowBaseFragment
import com.baijiayun.liveuibase.utils.LinearLayoutWrapManager

class SortFragment(val callback: ProductAdapter.ProductCallback) : LiveShowBaseFragment() {

    override fun getLayoutId() = R.layout.bjy_show_fragment_shop_sort

    override fun init(view: View) {
        val liveRoom = routerViewModel.liveRoom
        val adapter = ProductAdapter(contextReference, liveRoom, true, callback)
        adapter.setData(ArrayList(liveRoom.liveShowVM.productsOnSale))
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_sort)
        recyclerView.layoutManager = LinearLayoutWrapManager(contextReference)
        recyclerView.adapter = adapter
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                adapter.itemMove(from.bindingAdapterPosition, to.bindingAdapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            // Rows are redrawn after a drag so the top and bottom buttons match their new places.
            override fun clearView(rv: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(rv, viewHolder)
                adapter.notifyDataSetChanged()
            }
        }).attachToRecyclerView(recyclerView)
        view.findViewById<View>(R.id.tv_sort_cancel).setOnClickListener { callback.onBackToShop(this) }
        view.findViewById<View>(R.id.tv_sort_save).setOnClickListener {
            liveRoom.liveShowVM.requestSortProducts(adapter.productList.orEmpty().map { it.id })
            callback.onBackToShop(this)
        }
    }
}
