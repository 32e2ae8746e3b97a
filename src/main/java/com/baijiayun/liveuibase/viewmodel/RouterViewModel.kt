/*
 * The room-wide state the live-room screens share through the activity's ViewModel store.
 * LoadingWindow reads isTvMode: on a TV box the camera, speaker and microphone checks are skipped.
 * The pad screens (LiveRoomActivity and its panels and windows) post their requests here and
 * observe them: the LiveData named action* open windows or panels, the others carry room state.
 */
package com.baijiayun.liveuibase.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPMainScreenNoticeModel
import com.baijiayun.liveuibase.speaklist.Switchable

class RouterViewModel : ViewModel() {
    var isTvMode = false
    /** Set once the room is entered. */
    lateinit var liveRoom: LiveRoom
    /** The EE (enterprise) screens, which lay windows out differently; the pad screens are not. */
    var isLiveEE = false

    val action2UpdateTheme = MutableLiveData<Unit>()
    val speakListCount = MutableLiveData<Int>()
    val action2Setting = MutableLiveData<Unit>()
    val actionShowPPTManager = MutableLiveData<Boolean>()
    val actionShowAnnouncementFragment = MutableLiveData<Boolean>()
    val action2ShowMainScreenNotice = MutableLiveData<List<LPMainScreenNoticeModel>>()
    val actionRoomLayoutSwitch = MutableLiveData<Boolean>()
    val actionShowBonusPointsWindow = MutableLiveData<Boolean>()
    /** Whether to show the timer, and its seconds. */
    val showTimerShowy = MutableLiveData<Pair<Boolean, Long>>()
    /** The slides go full screen (true) or back, the second value returning to its place. */
    val switch2FullScreen = MutableLiveData<Pair<Boolean, Switchable?>>()
    /** What the main video pane shows now. */
    var mainVideoItem: Switchable? = null
    val isShowEyeCare = MutableLiveData<Boolean>()
    val action2Chat = MutableLiveData<Boolean>()
    /** Unread chat messages. */
    val redPointNumber = MutableLiveData<Int>()
    /** Whether the screen forbids private chat; the chat hides its private-chat entry while true. */
    val privateChatForbidden = MutableLiveData(false)

    fun setForbidPrivateChat(forbid: Boolean) {
        privateChatForbidden.value = forbid
    }

    fun isForbidPrivateChat() = privateChatForbidden.value == true

    /** The gallery layout shows every video as a wall, with no main video pane. */
    fun isLiveWall() = liveRoom.currentRoomLayout == LPConstants.RoomLayoutMode.GALLERY

    // chat pad
    /** The user picked in the @ picker, for the chat input to mention. */
    val chooseAtUser = MutableLiveData<com.baijiayun.livebase.models.imodels.IUserModel?>()
}
