/*
 * Adapter for a list of on-stage users from which one row can be picked, showing each user's name,
 * camera and mic state, and an assistant label. Camera and mic state comes from one of three
 * sources. The first is the speak queue's non-teacher media list, used when its size matches the
 * user list. The second is the player's per-user media map. The third is the presenter, for the
 * current user. The selected row is tracked by adapter position. After the user list changes,
 * callers must use notifyCurrentActiveUserChange so the filtered status list is rebuilt before
 * rebinding.
 */
package com.baijiayun.groupclassui.user

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baijiayun.groupclassui.R
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.models.imodels.IUserModel
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.livecore.models.LPMediaModel
import com.baijiayun.livecore.models.imodels.IMediaModel

class ReplaceListRecyclerViewAdapter(
        var activeUserListCur: MutableList<IUserModel>,
        val context: Context,
        val presenter: ReplacePresenter) : RecyclerView.Adapter<ReplaceListRecyclerViewAdapter.ViewHolder>() {
    /**
     * -1 means no row is selected; this is set only by a row click.
     */
    var selectedUserPosition = -1
        private set
    /**
     * Remembers the previously selected row so that it can be redrawn as unselected on the next
     * click.
     */
    private var selectedUserOldPosition = -1
    /**
     * Non-teacher media models from the speak queue, rebuilt in init and on each user-list change.
     */
    private var activeUserListWithStatus: List<IMediaModel>? = null

    init {
        filterTeacherFromSpeakUserList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bjy_group_item_replace_user, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The selection drawable is chosen from the field on every bind, so recycled holders never
        // keep a stale selected image.
        if (position == selectedUserPosition) {
            holder.replaceIv.setImageResource(R.drawable.bjy_group_replace_shape_rb_bg_selected)
        } else {
            holder.replaceIv.setImageResource(R.drawable.bjy_group_replace_shape_rb_bg_normal)
        }
        val userModelList = activeUserListCur
        // The listener captures this bind's position. For example, clicking row 3 while row 1 is
        // selected sets the selection to 3 and rebinds both rows.
        holder.itemView.setOnClickListener {
            selectedUserOldPosition = selectedUserPosition
            holder.replaceIv.setImageResource(R.drawable.bjy_group_replace_shape_rb_bg_selected)
            selectedUserPosition = position
            notifyItemChanged(position)
            notifyItemChanged(selectedUserOldPosition)
        }
        // An empty list shows the vacancy text and hides the media icons and label.
        if (userModelList.isEmpty()) {
            holder.replaceUserNameTv.text = context.resources.getString(R.string.bjy_group_activeuser_dialog_vacancy) // 空缺
            holder.replaceIconContainer.visibility = View.GONE
            holder.replaceUserLabelTv.visibility = View.GONE
        } else if (position <= userModelList.size - 1) {
            val userModel = userModelList[position]
            holder.replaceUserNameTv.text = userModel.name
            holder.replaceIconContainer.visibility = View.VISIBLE
            // Speak-queue status is trusted only when the counts line up, such as 3 users and 3
            // non-teacher media models. Otherwise the fallback below is used.
            if (activeUserListWithStatus != null && activeUserListWithStatus!!.size == userModelList.size) {
                // mediaModel匹配
                val mediaModel = getMediaModelFromSpeakList(userModel.userId)
                if (mediaModel != null) {
                    // The selected state means off, so the flags are inverted: video off gives a
                    // selected camera icon.
                    holder.replaceUserCameraIv.isSelected = !mediaModel.isVideoOn
                    holder.replaceUserMicIv.isSelected = !mediaModel.isAudioOn
                } else if (isSelf(userModel)) {
                    holder.replaceUserCameraIv.isSelected = !presenter.isSelfVideoOn()
                    holder.replaceUserMicIv.isSelected = !presenter.isSelfAudioOn()
                } else {
                    // A user with no matching media model is shown with both camera and mic off.
                    holder.replaceUserCameraIv.isSelected = true
                    holder.replaceUserMicIv.isSelected = true
                }
            } else {
                // 默认mediaModel匹配
                val isVideoOn: Boolean
                val isAudioOn: Boolean
                if (isSelf(userModel)) {
                    isAudioOn = presenter.isSelfAudioOn()
                    isVideoOn = presenter.isSelfVideoOn()
                } else {
                    // Looks the user up by userId in the player's media map. A missing entry
                    // leaves both audio and video off.
                    val mediaModel = getMediaModel(userModel)
                    if (mediaModel != null) {
                        isVideoOn = mediaModel.videoOn
                        isAudioOn = mediaModel.audioOn
                    } else {
                        isAudioOn = false
                        isVideoOn = isAudioOn
                    }
                }

                holder.replaceUserCameraIv.isSelected = !isVideoOn
                holder.replaceUserMicIv.isSelected = !isAudioOn
            }
            // Only assistants get the label; its text and themed background come from the
            // presenter and theme config.
            if (userModel.type === LPConstants.LPUserType.Assistant) {
                holder.replaceUserLabelTv.text = presenter.assistantCustomLabelText
                holder.replaceUserLabelTv.background = ThemeDataUtil.getCustomLabelBg(context, ThemeDataUtil.getColorFromThemConfigByColorId(context, R.color.bjy_base_assistant_custom_label_bg_color))
                holder.replaceUserLabelTv.visibility = View.VISIBLE
            } else {
                holder.replaceUserLabelTv.visibility = View.GONE
            }
        } else {
            // A position past the end of the user list shows a vacancy row.
            holder.replaceUserNameTv.text = context.resources.getString(R.string.bjy_group_activeuser_dialog_vacancy) // 空缺
            holder.replaceIconContainer.visibility = View.GONE
            holder.replaceUserLabelTv.visibility = View.GONE
        }
    }

    private fun isSelf(userModel: IUserModel): Boolean {
        // TextUtils.equals also handles a null on either side, returning true only when both are
        // null or the strings match.
        return TextUtils.equals(userModel.userId, presenter.router.liveRoom.currentUser.userId)
    }

    /**
     * 当前上台用户变换的时候更新
     */
    fun notifyCurrentActiveUserChange(activeUserListCur: MutableList<IUserModel>) {
        // The order matters: replace the list, refilter the status list, then run a full refresh
        // so bindings see both.
        this.activeUserListCur = activeUserListCur
        filterTeacherFromSpeakUserList()
        // 刷新RecyclerView
        notifyDataSetChanged()
    }

    /**
     * 取出老师
     */
    private fun filterTeacherFromSpeakUserList() {
        // May be null; then forEach is skipped and the filtered list is empty.
        val fullList = presenter.router.liveRoom.speakQueueVM.activeUserList
        // 过滤掉老师user，只显示上台的助教和学生
        val tempList = mutableListOf<IMediaModel>()
        fullList?.forEach {
            if (it.user.type !== LPConstants.LPUserType.Teacher) {
                tempList.add(it)
            }
        }
        activeUserListWithStatus = tempList
    }

    private fun getMediaModelFromSpeakList(useId: String): IMediaModel? {
        // The assertion relies on filterTeacherFromSpeakUserList having run in init. The search is
        // linear and returns the first userId match.
        activeUserListWithStatus!!.forEach {
            if (useId == it.user.userId) {
                return it
            }
        }
        return null
    }

    private fun getMediaModel(userModel: IUserModel): LPMediaModel? {
        return presenter.router.liveRoom.player.chmUserMediaModel[userModel.userId]
    }

    override fun getItemCount(): Int {
        // The count is capped by the room's seat limit, plus one seat when
        // enable1v1TeacherOffStage is true. For example, with maxActiveUsers 6 and the flag on, 5
        // users give a count of 5 and 9 users give a count of 7.
        return Math.min(if (presenter.router.liveRoom.onlineUserVM.enable1v1TeacherOffStage()) presenter.router.liveRoom.maxActiveUsers + 1 else presenter.router.liveRoom.maxActiveUsers, activeUserListCur.size)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var replaceIv: ImageView
        var replaceUserNameTv: TextView
        var replaceUserLabelTv: TextView // 助教才有的自定义标签
        var replaceIconContainer: LinearLayout
        var replaceUserCameraIv: ImageView
        var replaceUserMicIv: ImageView

        /**
         * The IDs resolve against the bjy_group_item_replace_user layout inflated in
         * onCreateViewHolder.
         */
        init {
            replaceIv = view.findViewById(R.id.replace_iv)
            replaceUserNameTv = view.findViewById(R.id.replace_user_name_tv)
            replaceUserLabelTv = view.findViewById(R.id.replace_user_label_tv)
            replaceIconContainer = view.findViewById(R.id.replace_icon_container)
            replaceUserCameraIv = view.findViewById(R.id.replace_user_camera_iv)
            replaceUserMicIv = view.findViewById(R.id.replace_user_mic_iv)
        }
    }
}
