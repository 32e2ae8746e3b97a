/*
 * The room's announcement: its text and link; a teacher or assistant edits the text and saves it
 * for everyone. The exit button asks the activity to close the window.
 */
package com.baijiayun.liveuibase.announcement

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.baijiayun.livebase.base.BaseView
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseComplexWindow
import com.baijiayun.liveuibase.base.LiveRoomBaseActivity
import com.baijiayun.liveuibase.utils.isAdmin

class AnnouncementWindow(context: Context, fragmentManager: FragmentManager) :
        BaseComplexWindow(context, fragmentManager), BaseView<AnnouncementPresenter> {
    private var presenter: AnnouncementPresenter? = null
    val liveRoom: LiveRoom get() = routerListener.liveRoom

    override fun setPresenter(presenter: AnnouncementPresenter) {
        this.presenter = presenter
    }

    override fun onCreateContainerView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.bjy_base_window_announcement, complexContainer)
    }

    override fun initView() {
        val admin = isAdmin(routerListener.liveRoom)
        `$`.id(R.id.bjy_base_announcement_edit).visibility(if (admin) View.VISIBLE else View.GONE)
        `$`.id(R.id.bjy_base_announcement_save).visibility(if (admin) View.VISIBLE else View.GONE)
        `$`.id(R.id.bjy_base_announcement_save).clicked {
            presenter?.saveAnnouncement(view.findViewById<EditText>(R.id.bjy_base_announcement_edit).text.toString(),
                    view.findViewById<TextView>(R.id.bjy_base_announcement_link).text.toString())
        }
    }

    fun showAnnouncement(content: String, link: String) {
        view.findViewById<TextView>(R.id.bjy_base_announcement_content).text =
                if (content.isEmpty()) getString(R.string.bjy_base_announcement_empty) else content
        view.findViewById<TextView>(R.id.bjy_base_announcement_link).text = link
    }

    override fun setExitListener() {
        `$`.id(R.id.iv_complex_window_exit).clicked { (context as? LiveRoomBaseActivity)?.onDismissAnnouncement() }
    }

    override fun setBackListener() {}

    override fun getDefaultWindowTitle(): String = getString(R.string.bjy_base_announcement_title)

    override fun isShowRefreshBtn() = false

    override fun isShowBackBtn() = false
}
