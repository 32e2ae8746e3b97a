/*
 * The single-speaker pad room's speaker pane: the one student on stage (the first one).
 */
package com.baijiayun.live.ui.speakpanel

class SingleSpeakFragment : SpeakFragment() {
    override fun speakers() = super.speakers().take(1)

    companion object {
        @JvmStatic
        fun newInstance() = SingleSpeakFragment()
    }
}
