/*
 * The pad room's chat list (fragment_pad_chat_list): the room's messages, up to three pinned ones
 * above them (collapsed to the newest, or all in detail when tapped), a notice when someone
 * @-mentions the user, the message being quoted, and an input with the private-chat entry (hidden
 * when the room forbids private chat) and the @ picker. Tapping a message quotes it; a teacher or
 * assistant pins one with a long press, and a fourth pin shows the out-of-3 warning. Messages that
 * arrive while the panel is hidden (routerViewModel.action2Chat false) raise redPointNumber.
 */
package com.baijiayun.liveuibase.chat

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.databinding.FragmentPadChatListBinding
import io.reactivex.android.schedulers.AndroidSchedulers

class ChatPadFragment : BasePadFragment() {
    lateinit var binding: FragmentPadChatListBinding
    /**
     * Built on first use, once routerViewModel gives the room; the resource string is the name
     * isAtMe looks for after "@" to spot a mention of everyone.
     */
    val chatViewModel by lazy { ChatViewModel(routerViewModel.liveRoom, getString(R.string.bjy_base_at_all)) }
    /**
     * The last list from observableOfStickyList; stick checks it for a message already pinned and
     * for the limit of three.
     */
    private var stickyList = emptyList<IMessageModel>()
    /**
     * One flag for all pinned items: a tap on any item flips it and every item follows, and an
     * empty list resets it to collapsed.
     */
    private var stickyDetail = false

    override fun getLayoutId() = R.layout.fragment_pad_chat_list

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        return binding.root
    }

    override fun init(view: View) {
        val room = routerViewModel.liveRoom
        val chatVM = room.chatVM
        // Messages already in the room are shown first; they are not checked for mentions and do
        // not raise redPointNumber.
        chatVM.messageList.forEach { addMessage(it) }
        compositeDisposable.add(chatVM.observableOfReceiveMessage.observeOn(AndroidSchedulers.mainThread()).subscribe {
            addMessage(it)
            if (chatViewModel.isAtMe(it)) chatViewModel.chatAtUserReferenceModel.value = it
            // Anything but true, including a never-set null, counts as hidden; a null count starts
            // from 0, so the first such message makes it 1.
            if (routerViewModel.action2Chat.value != true) {
                routerViewModel.redPointNumber.value = (routerViewModel.redPointNumber.value ?: 0) + 1
            }
        })
        chatViewModel.chatAtUserReferenceModel.observe(viewLifecycleOwner, ChatPadAtUserVisibility(binding))
        // Tapping the mention notice clears the mentioned message.
        binding.bjyBaseSomeoneAtYouContainer.setOnClickListener { chatViewModel.chatAtUserReferenceModel.value = null }
        chatViewModel.messageReference.observe(viewLifecycleOwner, ChatPadReferenceUpdater(binding.messageReference, this))
        // Tapping the quote bar drops the quote, so the next send goes without a reference.
        binding.messageReference.root.setOnClickListener { chatViewModel.messageReference.value = null }
        // A change of either forbid state recomputes the private-chat entry while nothing is quoted.
        val refresh = { chatViewModel.messageReference.value = chatViewModel.messageReference.value }
        compositeDisposable.add(chatViewModel.subscribe(refresh))
        compositeDisposable.add(chatVM.observableOfForbidAllChatStatus.observeOn(AndroidSchedulers.mainThread()).subscribe { refresh() })
        routerViewModel.privateChatForbidden.observe(viewLifecycleOwner) {
            binding.chatPrivateStart.visibility = if (it) View.GONE else View.VISIBLE
        }
        compositeDisposable.add(chatVM.observableOfStickyList.observeOn(AndroidSchedulers.mainThread()).subscribe { showSticky(it) })
        binding.chatAtUser.setOnClickListener { ChooseAtUserDialog().show(childFragmentManager, "choose_at_user") }
        // The picked user is appended as "@name " (picking Li turns "hi " into "hi @Li "), and the
        // value is reset to null so the same pick is not appended again when the observer receives
        // the held value once more.
        routerViewModel.chooseAtUser.observe(viewLifecycleOwner) { user ->
            if (user == null) return@observe
            binding.bjyPadChatInput.append("@${user.name} ")
            routerViewModel.chooseAtUser.value = null
        }
        binding.bjyPadChatSend.setOnClickListener {
            // Whitespace-only input trims to empty and is not sent.
            val text = binding.bjyPadChatInput.text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            // first is the quoted reference model; while a quote is set, it is sent along with the
            // text.
            val reference = chatViewModel.messageReference.value?.first
            if (reference != null) chatVM.sendMessage(text, reference) else chatVM.sendMessage(text)
            binding.bjyPadChatInput.setText("")
            // Both the input and the quote are cleared after each send.
            chatViewModel.messageReference.value = null
        }
    }

    private fun addMessage(message: IMessageModel) {
        // A message arriving while the fragment has no view is dropped rather than added to a list
        // that is no longer shown.
        if (view == null) return
        binding.bjyPadChatList.addView(TextView(requireContext()).apply {
            text = "${message.from?.name}: ${message.content}"
            setTextColor(Color.WHITE)
            setOnClickListener { chatViewModel.quote(message) }
            // stick's result decides whether the long press is consumed.
            setOnLongClickListener { stick(message) }
        })
    }

    /** A teacher or assistant pins the message; the room keeps three at most. */
    private fun stick(message: IMessageModel): Boolean {
        val room = routerViewModel.liveRoom
        // Students and messages already pinned return false, leaving the long press unconsumed.
        if (!room.isTeacherOrAssistant || stickyList.any { it.id == message.id }) return false
        // With three pinned, a fourth asks the room for nothing: the out-of-3 notice is shown and
        // fades from opacity 1 to 0 over 2000 ms.
        if (stickyList.size >= 3) {
            binding.fragmentChatStickyOutOf3.visibility = View.VISIBLE
            ObjectAnimator.ofFloat(binding.fragmentChatStickyOutOf3, View.ALPHA, 1f, 0f).setDuration(2000).apply {
                addListener(StickyWarningAnimListener(binding))
            }.start()
        } else {
            // stickyList is not changed here; it changes only when the room sends a new list to
            // showSticky.
            room.chatVM.requestStickyMessage(message, true)
        }
        return true
    }

    private fun showSticky(list: List<IMessageModel>) {
        stickyList = list
        if (list.isEmpty()) stickyDetail = false
        val container = binding.fragmentChatStickyContainer
        // Each update rebuilds all pinned items from the new list.
        container.removeAllViews()
        // Only a teacher or assistant gets the button to unpin.
        val canCancel = routerViewModel.liveRoom.isTeacherOrAssistant
        list.forEachIndexed { index, message ->
            val item = StickyItemLinearLayout(requireContext(), index)
            item.initListener(object : StickyItemLinearLayout.StickyItemListener {
                override fun onCancelSticky() {
                    routerViewModel.liveRoom.chatVM.requestStickyMessage(message, false)
                }

                override fun onContentClick() {
                    stickyDetail = !stickyDetail
                    // Every item takes the new state, so the pins expand or collapse together.
                    for (i in 0 until container.childCount) (container.getChildAt(i) as StickyItemLinearLayout).updateLayoutForDetail(stickyDetail)
                }

                override fun onGetMixText(src: CharSequence, textView: TextView) = SpannableStringBuilder(src)

                override fun onGetRewardText(message: IMessageModel, textView: TextView) = SpannableStringBuilder(message.content ?: "")
            }).initValue(message.from?.name ?: "", message, message.messageType == LPConstants.MessageType.Image)
                    .setCancelStickyVisibility(canCancel)
            // Only the first item carries the pin count.
            if (index == 0) item.setStickyCount(list.size)
            item.addView(item.contentView)
            container.addView(item)
            // A new item takes the current state, so a rebuild keeps the pins expanded if they
            // were.
            item.updateLayoutForDetail(stickyDetail)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = ChatPadFragment()
    }
}
