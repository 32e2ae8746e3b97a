/*
 * The pad chat's state over the room's chat: whether the user's chat is forbidden (alone or with all
 * students), the message being quoted with its shown text, and the latest message that @-mentions
 * the user ("@name", or "@everyone" from a teacher or assistant) until it is seen.
 */
package com.baijiayun.liveuibase.chat

import android.text.SpannableStringBuilder
import androidx.lifecycle.MutableLiveData
import com.baijiayun.livebase.models.imodels.IUserModel
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPMessageReferenceModel
import com.baijiayun.livecore.models.imodels.IMessageModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class ChatViewModel(private val liveRoom: LiveRoom, private val atAllName: String) {
    private var selfForbidden = false
    val chatAtUserReferenceModel = MutableLiveData<IMessageModel?>()
    val messageReference = MutableLiveData<Pair<LPMessageReferenceModel?, SpannableStringBuilder?>?>()

    /** Follows the user's own chat forbid; onChange runs on each change. */
    fun subscribe(onChange: () -> Unit): Disposable = liveRoom.chatVM.observableOfIsSelfChatForbid.observeOn(AndroidSchedulers.mainThread()).subscribe {
        selfForbidden = it
        onChange()
    }

    fun isSelfForbidden() = selfForbidden

    /** Whether a student may whisper to the teacher while chat is forbidden for all. */
    fun canWhisperTeacherInForbidAllMode() = liveRoom.partnerConfig.enableWhisperToTeacherInForbidAllMode

    fun isAtMe(message: IMessageModel): Boolean {
        val me = liveRoom.currentUser
        val from: IUserModel = message.from ?: return false
        if (from.userId == me.userId) return false
        return message.content?.contains("@${me.name}") == true ||
                (message.content?.contains("@$atAllName") == true && from.type != com.baijiayun.livebase.context.LPConstants.LPUserType.Student)
    }

    fun quote(message: IMessageModel) {
        val reference = LPMessageReferenceModel().apply {
            id = message.id
            content = message.content
            from = message.from
        }
        messageReference.value = reference to SpannableStringBuilder(message.content ?: "")
    }
}
