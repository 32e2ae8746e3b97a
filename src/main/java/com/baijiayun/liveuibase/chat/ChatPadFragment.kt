/*
 * The pad room's chat panel: the room's messages, an input to send one, and the private-chat
 * entry unless the room forbids private chat. Messages that arrive while the panel is hidden
 * (routerViewModel.action2Chat false) raise the unread count, redPointNumber.
 */
package com.baijiayun.liveuibase.chat

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment
import io.reactivex.android.schedulers.AndroidSchedulers

class ChatPadFragment : BasePadFragment() {
    override fun getLayoutId() = R.layout.bjy_pad_chat

    override fun init(view: View) {
        val chatVM = routerViewModel.liveRoom.chatVM
        chatVM.messageList.forEach { addMessage(it) }
        compositeDisposable.add(chatVM.observableOfReceiveMessage.observeOn(AndroidSchedulers.mainThread()).subscribe {
            addMessage(it)
            if (routerViewModel.action2Chat.value != true) {
                routerViewModel.redPointNumber.value = (routerViewModel.redPointNumber.value ?: 0) + 1
            }
        })
        routerViewModel.privateChatForbidden.observe(viewLifecycleOwner) {
            view.findViewById<View>(R.id.bjy_pad_chat_private).visibility = if (it) View.GONE else View.VISIBLE
        }
        val input = view.findViewById<EditText>(R.id.bjy_pad_chat_input)
        view.findViewById<View>(R.id.bjy_pad_chat_send).setOnClickListener {
            val text = input.text.toString().trim()
            if (text.isNotEmpty()) {
                chatVM.sendMessage(text)
                input.setText("")
            }
        }
    }

    private fun addMessage(message: IMessageModel) {
        val list = view?.findViewById<LinearLayout>(R.id.bjy_pad_chat_list) ?: return
        list.addView(TextView(requireContext()).apply { text = "${message.from?.name}: ${message.content}" })
    }

    companion object {
        @JvmStatic
        fun newInstance() = ChatPadFragment()
    }
}
