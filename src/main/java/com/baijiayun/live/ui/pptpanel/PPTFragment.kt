/*
 * The pad room's slide panel: the whiteboard (a plain view, nothing is rendered), a button that
 * moves the slides to full screen and back (routerViewModel.switch2FullScreen, with the main video
 * item to put back), and for a teacher or assistant the button opening the slide management.
 */
package com.baijiayun.live.ui.pptpanel

import android.view.View
import android.widget.TextView
import com.baijiayun.live.ui.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.utils.isAdmin

class PPTFragment : BasePadFragment() {
    override fun getLayoutId() = R.layout.bjy_pad_ppt

    override fun init(view: View) {
        view.findViewById<TextView>(R.id.bjy_pad_ppt_full_screen).setOnClickListener {
            val full = routerViewModel.switch2FullScreen.value?.first == true
            routerViewModel.switch2FullScreen.value = Pair(!full, routerViewModel.mainVideoItem)
        }
        view.findViewById<View>(R.id.bjy_pad_ppt_manage).run {
            visibility = if (isAdmin(routerViewModel.liveRoom)) View.VISIBLE else View.GONE
            setOnClickListener { routerViewModel.actionShowPPTManager.value = true }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = PPTFragment()
    }
}
