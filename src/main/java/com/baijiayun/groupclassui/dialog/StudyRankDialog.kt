/*
 * Shows a dialog ranking users by study time. The list comes from setStudyRankList before the view
 * exists, and later from the router's StudyRankList subject while the view is alive. onViewCreated
 * always sets up the ListView and StudyRankAdapter; later router updates refresh that adapter.
 * StudyRankAdapter turns each LPStudyUserStatus
 * into a row with status, name, formatted duration and rank. The router subscription is opened in
 * onViewCreated and disposed in onDestroyView.
 */
package com.baijiayun.groupclassui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.reactivex.RxUtils
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.base.BaseGroupDialogFragment
import com.baijiayun.groupclassui.global.EventKey
import com.baijiayun.groupclassui.global.RouterListener
import com.baijiayun.groupclassui.util.convertTime
import com.baijiayun.livebase.widgets.view.StateTextView
import com.baijiayun.livecore.models.LPStudyUserStatus
import com.baijiayun.liveuibase.base.BaseAdapter
import com.baijiayun.liveuibase.base.ViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class StudyRankDialog : BaseGroupDialogFragment() {

    override fun getLayoutId() = R.layout.bjysc_dialog_study_rank

    /**
     * Holds the latest list, whether set by the caller or replaced by a router update.
     */
    private var lpStudyTimeRanks: List<LPStudyUserStatus>? = null
    private var disposableOfTimeRank: Disposable? = null
    private var studyRankAdapter: StudyRankAdapter? = null

    /**
     * Only stores the list and does not refresh the adapter, so it must be called before the view
     * is created for the list to appear.
     */
    fun setStudyRankList(lpStudyTimeRanks: List<LPStudyUserStatus>) {
        this.lpStudyTimeRanks = lpStudyTimeRanks
    }

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context
        if (context is RouterListener) {
            // Refresh the rank list whenever the router publishes new data
            disposableOfTimeRank = context.router.getSubjectByKey<Any>(EventKey.StudyRankList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { o ->
                        val timeRanks = o as List<LPStudyUserStatus>?
                        if (timeRanks.isNullOrEmpty()) {
                            // A null or empty update shows the empty layout but leaves the
                            // adapter's previous rows in place.
                            requireView().findViewById<View>(R.id.layoutEmpty).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<View>(R.id.layoutEmpty).visibility = View.GONE
                            // The cast on the router payload is unchecked, so a payload of another
                            // type would fail here or later when its items are read.
                            setStudyRankList(timeRanks)
                            // The adapter is created in onViewCreated whether or not the first
                            // list was empty.
                            studyRankAdapter?.setNewData(lpStudyTimeRanks)
                        }
                    }
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // The divider, adapter and ListView binding are set up whether or not the list is empty.
        if (lpStudyTimeRanks.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.layoutEmpty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.layoutEmpty).visibility = View.GONE
        }
        run {
            requireView().findViewById<ListView>(R.id.listView).setDivider(
                    DrawableBuilder()
                            .solidColor(ContextCompat.getColor(view.context, R.color.base_divider_line_other))
                            .build()
            )
            requireView().findViewById<ListView>(R.id.listView).dividerHeight = getDp(1)
            studyRankAdapter = StudyRankAdapter(context)
            requireView().findViewById<ListView>(R.id.listView).adapter = studyRankAdapter
        }
        // Loads the first list into the adapter; if the adapter was not created, the safe call
        // skips this.
        studyRankAdapter?.setNewData(lpStudyTimeRanks)
    }

    override fun onStart() {
        super.onStart()
        // Taps outside the dialog no longer cancel it, so the close button is the visible way to
        // dismiss it.
        dialog?.setCanceledOnTouchOutside(false)
        view?.let {
            DisplayUtils.setRoundCorner(it, getDp(4f))
        }
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)
        // The height is 330/376 of the screen height, for example a 752 px screen gives 660 px. If
        // there is no context, the height becomes 0.
        windowParams.height = ((context?.let { DisplayUtils.getScreenHeightPixels(it) }
                ?: 0) * 330f / 376).toInt()
        windowParams.width = getDp(320)
        windowParams.gravity = Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops router updates after the view is gone, since the subscriber calls requireView.
        RxUtils.dispose(disposableOfTimeRank)
    }

    class StudyRankAdapter(context: Context?) : BaseAdapter<LPStudyUserStatus>(context, R.layout.bjysc_item_study_rank, null) {

        /**
         * Status, name and duration are rewritten on every bind, so a reused row view never keeps
         * an old user's text.
         */
        override fun convert(helper: ViewHolder, item: LPStudyUserStatus, position: Int) {
            val status: String
            // Leave or hang-up takes priority over the active and tutor flags, and it disables
            // both the status and duration views.
            if (item.isLeave == 1 || item.isHangUp == 1) {
                status = mContext.getString(R.string.bjysc_study_room_study_seat_leave)
                helper.convertView.findViewById<StateTextView>(R.id.tvStudyStatus).isEnabled = false
                helper.convertView.findViewById<StateTextView>(R.id.tvStudyDuration).isEnabled = false
            } else {
                helper.convertView.findViewById<StateTextView>(R.id.tvStudyStatus).isEnabled = true
                helper.convertView.findViewById<StateTextView>(R.id.tvStudyDuration).isEnabled = true
                // An active tutor shows "helping", an active non-tutor shows "seat up", and an
                // inactive user shows "seat down".
                if (item.isActive == 1) {
                    status = if (item.isTutor == 1) {
                        mContext.getString(R.string.bjysc_study_room_tutor_status_helping)
                    } else {
                        mContext.getString(R.string.bjysc_study_room_study_seat_up)
                    }
                } else {
                    status = mContext.getString(R.string.bjysc_study_room_study_seat_down)
                }
            }
            helper.convertView.findViewById<StateTextView>(R.id.tvStudyStatus).text = status
            helper.convertView.findViewById<TextView>(R.id.tvStudyUserName).text = item.userName
            helper.convertView.findViewById<StateTextView>(R.id.tvStudyDuration).text =
                    convertTime(item.duration)
            // Ranks 1 to 3 show a badge drawable with empty text. Any other rank clears the
            // background and shows the number, for example rank 4 shows "4". Clearing the
            // background keeps a reused row view from keeping an old badge.
            when (item.rank) {
                1 -> {
                    helper.convertView.findViewById<TextView>(R.id.tvRank).setBackgroundResource(R.drawable.uibase_ic_study_rank_1);
                    helper.convertView.findViewById<TextView>(R.id.tvRank).text = "";
                }
                2 -> {
                    helper.convertView.findViewById<TextView>(R.id.tvRank).setBackgroundResource(R.drawable.uibase_ic_study_rank_2);
                    helper.convertView.findViewById<TextView>(R.id.tvRank).text = "";
                }
                3 -> {
                    helper.convertView.findViewById<TextView>(R.id.tvRank).setBackgroundResource(R.drawable.uibase_ic_study_rank_3);
                    helper.convertView.findViewById<TextView>(R.id.tvRank).text = "";
                }
                else -> {
                    helper.convertView.findViewById<TextView>(R.id.tvRank).background = null
                    helper.convertView.findViewById<TextView>(R.id.tvRank).text = item.rank.toString()
                }
            }
        }
    }
}
