/*
 * The pad room's interaction panel: it hosts the room's chat (ChatPadFragment).
 */
package com.baijiayun.liveuibase.panel

import android.view.View
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.chat.ChatPadFragment

class InteractiveFragment : BasePadFragment() {
    override fun getLayoutId() = R.layout.bjy_pad_interaction

    override fun init(view: View) {
        addFragment(R.id.bjy_pad_interaction_container, ChatPadFragment.newInstance())
    }

    companion object {
        @JvmStatic
        fun newInstance() = InteractiveFragment()
    }
}
