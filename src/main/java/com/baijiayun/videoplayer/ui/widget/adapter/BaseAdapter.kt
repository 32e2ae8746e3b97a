/*
 * A RecyclerView adapter over a list the owner replaces with setData. update tells the adapter a
 * new value to reflect, such as the playing time; the base ignores it.
 */
package com.baijiayun.videoplayer.ui.widget.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>(protected val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    protected val data = ArrayList<T>()

    /**
     * Takes a list of T; callers that hold the adapter by a wildcard type pass it unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    fun setData(list: List<*>) {
        data.clear()
        data.addAll(list as List<T>)
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    open fun update(value: Int) {}
}
