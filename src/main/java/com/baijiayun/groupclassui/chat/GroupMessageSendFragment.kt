/*
 * Shows a bottom-anchored dialog for writing a chat message. It has an edit field capped at
 * MAX_MESSAGE_LENGTH characters, a button that sends either text or a picture, an emoji button and
 * a row of quick-reply chips. The host sets the callback and the draft before the dialog appears:
 * init and onResume copy messageText into the field, and onDetach hands the current text back
 * through onMessageEdited. Quick-reply phrases come from setQuickReplyList, and their click counts
 * come from shared preferences. combineListAndMap merges the two, updateChatQuickReplyArea lays
 * the chips out by count, and onDestroy writes the counts back.
 */
package com.baijiayun.groupclassui.chat

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.baijiayun.bjyutils.keyboard.KeyboardUtils
import com.baijiayun.bjyutils.kt.dp
import com.baijiayun.bjyutils.widgets.SimpleTextWatcher
import com.baijiayun.groupclassui.R
import com.baijiayun.livebase.base.BaseDialogFragment
import com.baijiayun.liveuibase.chat.LengthFilter

class GroupMessageSendFragment : BaseDialogFragment() {

    /**
     * Set by the text watcher in init: true while the field holds any text.
     */
    private var haveTextToSend: Boolean = false
    /**
     * Draft text, seeded by setMessage and copied into the field in init and onResume. It is
     * refreshed from the field on send and in onDetach.
     */
    private var messageText = ""
    /**
     * Must be set through setMessageCallBack before any button, editor action or detach uses it,
     * or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var callBack: MessageSendCallBack
    /**
     * Shared-preferences file that maps each quick-reply phrase to its click count.
     */
    private val QUICK_REPLY_FILE_NAME = "group_class_quick_reply"
    private val MAX_MESSAGE_LENGTH = 400 // 单条消息文字长度最大值

    /**
     * Phrase to click count; after combineListAndMap its keys equal the phrases in
     * chatQuickReplyList.
     */
    private var chatQuickReplyMap: MutableMap<String, Int>? = null
    private var chatQuickReplyList: List<String>? = null

    override fun getLayoutId(): Int = R.layout.bjy_group_layout_message_send_fragment

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
        hideTitleBar()

        contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).hint =
                context?.getString(R.string.chat_enter_editText_hint, MAX_MESSAGE_LENGTH)

        // The 100 ms delay lets the keyboard request run after requestFocus further down in init
        // has already given the field focus.
        contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).postDelayed({
            activity?.run {
                (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(
                                contentView.findViewById(R.id.bjy_group_chat_editText),
                                InputMethodManager.SHOW_IMPLICIT
                        )
            }
        }, 100)

        contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).setOnClickListener {
            activity!!.apply {
                val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                // Asks for the keyboard only when the input method manager reports no active
                // input.
                if (!imm.isActive){
                    imm.showSoftInput(
                        contentView.findViewById(R.id.bjy_group_chat_editText),
                        InputMethodManager.SHOW_IMPLICIT
                    )
                }
            }
        }

        // 发送按钮
        contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // The send key acts like the send button with text, except that it leaves the
                // dialog open.
                messageText = contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).text.toString()
                if (!TextUtils.isEmpty(messageText)) {
                    callBack.onSendMessage(messageText)
                    contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).text.clear()
                    KeyboardUtils.hideSoftInput(contentView.findViewById(R.id.bjy_group_chat_editText))
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            false
        }

        contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // With text the button shows the send icon with no padding; when empty it
                    // shows the picture selector with 2 dp padding, matching the picture path of
                    // the click handler below.
                    haveTextToSend = if (it.isNotEmpty()) {
                        contentView.findViewById<AppCompatImageView>(R.id.bjy_group_text_send_iv).apply {
                            setImageResource(R.drawable.ic_chat_send)
                            setPadding(0, 0, 0, 0)
                        }
                        true
                    } else {
                        val padding = 2.dp
                        contentView.findViewById<AppCompatImageView>(R.id.bjy_group_text_send_iv).apply {
                            setImageResource(R.drawable.bg_chat_send_img_selector)
                            setPadding(padding, padding, padding, padding)
                        }
                        false
                    }
                }
            }
        })
        // The length filter is installed before the draft is put into the field, so the draft also
        // passes through it.
        contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).filters = arrayOf(LengthFilter(context, MAX_MESSAGE_LENGTH))
        contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).editableText.clear()
        // After the clear, append returns the same editable holding only messageText, so setText
        // leaves exactly the draft in the field; a draft "hi" shows as "hi".
        contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).setText(contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).
        editableText.append(messageText))
        contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).requestFocus()
        contentView.findViewById<AppCompatImageView>(R.id.bjy_group_dialog_message_emoji).setOnClickListener {
            callBack.onSendEmoji()
            KeyboardUtils.hideSoftInput(contentView.findViewById(R.id.bjy_group_chat_editText))
            dismissAllowingStateLoss()
        }
        // An empty field sends a picture, and any text is sent as a message; both paths close the
        // dialog.
        contentView.findViewById<AppCompatImageView>(R.id.bjy_group_text_send_iv).setOnClickListener {
            messageText = contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).text.toString()
            if (TextUtils.isEmpty(messageText)) {
                callBack.onSendPicture()
            } else {
                callBack.onSendMessage(messageText)
                contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).text.clear()
                KeyboardUtils.hideSoftInput(contentView.findViewById(R.id.bjy_group_chat_editText))
            }

            dismissAllowingStateLoss()
        }

        val preferences = context?.getSharedPreferences(QUICK_REPLY_FILE_NAME, Context.MODE_PRIVATE)
        if (preferences != null) {
            // Loads every stored phrase with its count.
            chatQuickReplyMap = preferences.all as MutableMap<String, Int>?
        }

        // Runs again here because the load above replaces any map built by an earlier
        // setQuickReplyList call.
        combineListAndMap()

        // The chip row is hidden when no phrase is left after the merge.
        if (null == chatQuickReplyMap || chatQuickReplyMap!!.isEmpty()) {
            contentView.findViewById<HorizontalScrollView>(R.id.bjy_group_dialog_quick_reply_sclv).visibility = View.GONE
        } else {
            contentView.findViewById<HorizontalScrollView>(R.id.bjy_group_dialog_quick_reply_sclv).visibility = View.VISIBLE
            updateChatQuickReplyArea()
        }
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams.gravity = Gravity.BOTTOM or Gravity.END
        windowParams.windowAnimations = R.style.BJYGroupLiveBaseSendMsgDialogAnim
    }

    fun setMessage(message: String) {
        messageText = message
    }

    fun setMessageCallBack(messageSendCallBack: MessageSendCallBack){
        callBack = messageSendCallBack
    }

    fun setQuickReplyList(list: List<String>?) {
        chatQuickReplyList = list
        combineListAndMap()
    }

    /**
     * Creates empty collections when missing, then makes the map's keys match the list. New
     * phrases start at 0, listed phrases keep their stored counts, and unlisted phrases are
     * dropped. List [A, B] with stored {A=3, C=5} gives {A=3, B=0}, and a null list leaves the map
     * empty.
     */
    private fun combineListAndMap() {
        if (null == chatQuickReplyMap) {
            chatQuickReplyMap = LinkedHashMap()
        }

        if (null == chatQuickReplyList) {
            chatQuickReplyList = ArrayList()
        }

        // add item which in list not in map
        for (item in chatQuickReplyList!!) {
            if (chatQuickReplyMap!!.containsKey(item)) {
                continue
            } else {
                chatQuickReplyMap!![item] = 0
            }
        }

        // remove item which in map not in list.
        val deleteList = ArrayList<String>()
        for (item in chatQuickReplyMap!!.keys) {
            if (!chatQuickReplyList!!.contains(item)) {
                deleteList.add(item)
            }
        }

        for (item in deleteList) {
            chatQuickReplyMap!!.remove(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Keeps the field text as the draft so onResume restores what the user left in the field.
        messageText = contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).text.toString()
    }

    override fun onResume() {
        super.onResume()

        contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).editableText.clear()
        contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).setText(contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).
        editableText.append(messageText))
        // Puts the cursor after the restored draft.
        contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).setSelection(messageText.length)
        updateChatQuickReplyArea()
    }

    override fun onDetach() {
        super.onDetach()
        activity?.let {
            // The field text is reported only while the activity is still running, so the host can
            // keep the draft for the next time the dialog opens.
            if (!it.isFinishing && !it.isDestroyed){
                messageText = contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).text.toString()
                callBack.onMessageEdited(messageText)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val preferences = context?.getSharedPreferences(QUICK_REPLY_FILE_NAME, Context.MODE_PRIVATE)
        if (null != preferences && !chatQuickReplyMap.isNullOrEmpty()) {
            val editor = preferences.edit()
            // Clearing first makes the stored file hold exactly the current map. The write is
            // skipped when the map is empty, so the file then keeps its earlier contents.
            editor.clear()
            chatQuickReplyMap!!.forEach {
                editor.putInt(it.key, it.value)
            }
            editor.apply()
        }
    }

    private fun updateChatQuickReplyArea() {

        // With no phrases the container keeps whatever chips it already holds.
        if (chatQuickReplyMap.isNullOrEmpty()) return

        val sortList = ArrayList<Map.Entry<String, Int>>()
        chatQuickReplyMap!!.entries.forEach {
            sortList.add(it)
        }

        // Sorts by count, highest first; the sort is stable, so {A=3, B=0, C=3} orders as A, C, B.
        sortList.sortWith { o1, o2 ->
            when {
                o1.value > o2.value -> -1
                o1.value < o2.value -> 1
                else -> 0
            }
        }

        // Existing chips are removed because this runs in both init and every onResume.
        contentView.findViewById<LinearLayout>(R.id.bjy_group_dialog_quick_reply_container).removeAllViews()
        sortList.forEach {
            val textView = TextView(context)
            textView.maxLines = 1
            textView.maxEms = 20
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.setTextColor(Color.parseColor("#FF999999"))
            textView.text = it.key
            context?.let { context ->
                textView.background = ContextCompat.getDrawable(context, R.drawable.bjy_group_bg_chat_quick_reply)
            }
            // Padding and the margins below are raw pixels, unlike the 2.dp padding used for the
            // send icon.
            textView.setPadding(11, 4, 11, 4)
            // A click fills the field after a post and adds one to the phrase's count in memory.
            // The count is saved in onDestroy and changes chip order only on the next rebuild.
            textView.setOnClickListener {
                contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).post {
                    contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).setText(textView.text)
                    contentView.findViewById<EditText>(R.id.bjy_group_chat_editText).setSelection(textView.text.length)
                }

                chatQuickReplyMap!![textView.text as String] = chatQuickReplyMap!![textView.text as String]!! + 1
            }
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(20, 0, 20, 0)
            contentView.findViewById<LinearLayout>(R.id.bjy_group_dialog_quick_reply_container).addView(textView, layoutParams)
        }
    }

    /**
     * Implemented by the host to receive the text, emoji and picture requests, and the draft when
     * the dialog detaches.
     */
    interface MessageSendCallBack {
        fun onSendMessage(message : String)
        fun onSendEmoji()
        fun onSendPicture()
        fun onMessageEdited(message : String)
    }
}
