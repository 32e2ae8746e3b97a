/*
 * The key frames of a video: time and title per row. update(second) marks the key frame that
 * contains that playing second and scrolls the bound list to it; tapping a row hands its bean to
 * onItemClick. Times show without hours for videos under an hour.
 */
package com.baijiayun.videoplayer.ui.widget.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.videoplayer.bean.keyframe.KeyFrameBean
import com.baijiayun.videoplayer.ui.R

/**
 * Lists key frames with their time and title, highlighting the row found by update. update works
 * out the row from the playing second and stores it in currentIndex, which onBindViewHolder reads
 * to colour that row blue and all others white. The bound RecyclerView is scrolled to each newly
 * marked row.
 */
class KeyFrameAdapter(context: Context, private val duration: Int, private val onItemClick: (KeyFrameBean) -> Unit) :
    BaseAdapter<KeyFrameBean>(context) {
    private var recyclerView: RecyclerView? = null
    private var currentIndex = -1

    fun bindRecycler(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun update(value: Int) {
        // Picks the last row whose offset is at or before the second: offsets 00:10 and 01:00 at
        // second 30 give 0, at second 5 give -1, marking none.
        val index = data.indexOfLast { seconds(it.timeOffset) <= value }
        // Skipping unchanged rows avoids a redraw and a scroll on every timer tick.
        if (index == currentIndex) return
        val old = currentIndex
        currentIndex = index
        if (old >= 0) notifyItemChanged(old)
        if (index >= 0) {
            notifyItemChanged(index)
            recyclerView?.scrollToPosition(index)
        }
    }

    /**
     * Reads h:m:s, m:s or s, e.g. "1:02:03" gives ((1·60)+2)·60+3 = 3723; unreadable parts count
     * 0, null gives 0.
     */
    private fun seconds(time: String?): Int =
        time?.split(":")?.fold(0) { acc, part -> acc * 60 + (part.trim().toIntOrNull() ?: 0) } ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.bjy_pb_item_keyframe, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = data[position]
        val color = ContextCompat.getColor(context, if (position == currentIndex) R.color.live_blue else R.color.live_white)
        holder.itemView.findViewById<TextView>(R.id.keyframe_item_time)?.apply {
            val time = bean.timeOffset ?: ""
            // Under an hour, "00:05:30" shows as "05:30".
            text = if (duration < 3600 && time.count { it == ':' } == 2) time.substringAfter(':') else time
            setTextColor(color)
        }
        holder.itemView.findViewById<TextView>(R.id.keyframe_item_title)?.apply {
            text = bean.title
            setTextColor(color)
        }
        holder.itemView.setOnClickListener { onItemClick(data[holder.bindingAdapterPosition.coerceAtLeast(0)]) }
    }
}
