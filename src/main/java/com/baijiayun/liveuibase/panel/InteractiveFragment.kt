/*
 * The pad room's interaction panel: it hosts the room's discussion (DiscussionFragment around
 * ChatPadFragment). The discussion's exit closes it (action2Chat false), leaving a chat entry
 * that opens it again.
 */
package com.baijiayun.liveuibase.panel

import android.view.View
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.chat.DiscussionFragment

class InteractiveFragment : BasePadFragment() {
    override fun getLayoutId() = R.layout.bjy_pad_interaction

    override fun init(view: View) {
        addFragment(R.id.bjy_pad_interaction_container, DiscussionFragment { routerViewModel.action2Chat.value = false })
        val entry = view.findViewById<View>(R.id.bjy_pad_interaction_open_chat)
        entry.setOnClickListener { routerViewModel.action2Chat.value = true }
        routerViewModel.action2Chat.observe(viewLifecycleOwner) {
            val open = it != false
            view.findViewById<View>(R.id.bjy_pad_interaction_container).visibility = if (open) View.VISIBLE else View.GONE
            entry.visibility = if (open) View.GONE else View.VISIBLE
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = InteractiveFragment()
    }
}
