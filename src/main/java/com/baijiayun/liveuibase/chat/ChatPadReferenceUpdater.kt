/*
 * Updates the message-reference strip from a pair holding a reference model and its rendered text.
 * A missing pair or model hides the strip and recomputes whether private chat may start. A present
 * model shows the sender name and content and always disables the private-chat start button.
 */
package com.baijiayun.liveuibase.chat

import android.text.SpannableStringBuilder
import android.view.View
import com.baijiayun.livecore.models.LPMessageReferenceModel
import com.baijiayun.liveuibase.databinding.BjyBaseLayoutMessageReferenceBinding

internal class ChatPadReferenceUpdater(
    private val binding: BjyBaseLayoutMessageReferenceBinding,
    private val fragment: ChatPadFragment
) : (Pair<LPMessageReferenceModel?, SpannableStringBuilder?>?) -> Unit {
    override fun invoke(messageReferenceModel: Pair<LPMessageReferenceModel?, SpannableStringBuilder?>?) {
        val referenceModel = messageReferenceModel?.first
        if (referenceModel == null) {
            binding.root.visibility = View.GONE
            // Private chat is enabled only if self is not forbidden and either the forbid-all
            // status is off or whispering to the teacher is allowed in that mode.
            fragment.binding.chatPrivateStart.isEnabled = (!fragment.chatViewModel.isSelfForbidden() && (!fragment.routerViewModel.liveRoom.chatVM.forbidAllChatStatus || fragment.chatViewModel.canWhisperTeacherInForbidAllMode()))
        } else {
            binding.root.visibility = View.VISIBLE
            // A null sender or name shows empty text, and so does a null second value on the next
            // line.
            binding.nameTv.text = referenceModel.from?.name ?: ""
            binding.contentTv.text = messageReferenceModel.second ?: ""
            fragment.binding.chatPrivateStart.isEnabled = false
        }
    }
}
