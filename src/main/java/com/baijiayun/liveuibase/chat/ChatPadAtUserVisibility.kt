/*
 * Shows the pad chat list's at-you container while an at-user message model is present, and hides
 * it whenever the callback receives null.
 */
package com.baijiayun.liveuibase.chat

import android.view.View
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.liveuibase.databinding.FragmentPadChatListBinding

internal class ChatPadAtUserVisibility(
    private val binding: FragmentPadChatListBinding
) : (IMessageModel?) -> Unit {
    override fun invoke(chatAtUserReferenceModel: IMessageModel?) {
        binding.bjyBaseSomeoneAtYouContainer.visibility = if (chatAtUserReferenceModel == null) View.GONE else View.VISIBLE
    }
}
