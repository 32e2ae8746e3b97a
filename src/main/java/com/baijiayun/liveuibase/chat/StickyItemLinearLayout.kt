/*
 * A pinned chat entry that shows a sticky message in a collapsed form or an expanded detail form.
 * Only the entry with index 0 stays visible when collapsed, and its text is indented and cut to
 * two lines. Callers chain initListener, initValue and setCancelStickyVisibility, then call
 * updateLayoutForDetail whenever the mode changes. initValue asks the listener for styled text, so
 * the listener must be set first. An image message shows placeholder text until the first detail
 * view, which queues a single Glide load; in collapsed mode a one-shot global-layout callback
 * trims the text once its line count is known.
 */
package com.baijiayun.liveuibase.chat

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.baijiahulian.common.utils.StringUtils
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.glide.Glide
import com.baijiayun.glide.request.RequestOptions
import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.utils.ThemeDataUtil
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.liveuibase.R
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class StickyItemLinearLayout(context: Context, val index: Int) : LinearLayout(context),
        ViewTreeObserver.OnGlobalLayoutListener {
    private var stickyItemListener: StickyItemListener? = null
    private var currentMessage: IMessageModel? = null
    /**
     * Prepended only in the collapsed form. The trimming in onGlobalLayout counts characters in
     * prefix plus detailContent, so both must stay in step with what is displayed.
     */
    private val detailPrefix = "　　"
    var contentView: View
    private var tvUserName: TextView
    private var tvCount: TextView
    private var tvContent: TextView
    private var ivImage: ImageView
    internal var tvCancelSticky: TextView
    private lateinit var imgUrl: String
    private lateinit var detailContent: String
    private var isImage: Boolean = false
    /**
     * Starts true and is cleared once the image load is queued, so repeated switches into detail
     * mode load the bitmap at most once.
     */
    private var haveNotLoadImage: Boolean

    private var count: Int = 0
    private var canCancel = false

    /**
     * The same half-transparent fill serves as Glide's placeholder and as its error image.
     */
    private val failedDrawable: Drawable = ColorDrawable(ContextCompat.getColor(context, R.color.live_half_transparent))
    private val maxLine = 2

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.bjy_chat_stick_item_layout, null)
        tvUserName = contentView.findViewById(R.id.fragment_chat_sticky_user)
        tvCount = contentView.findViewById(R.id.fragment_chat_sticky_count)
        tvContent = contentView.findViewById(R.id.fragment_chat_sticky_content)
        ivImage = contentView.findViewById(R.id.fragment_chat_sticky_image)
        tvContent.setOnClickListener { stickyItemListener?.onContentClick() }
        ivImage.setOnClickListener { stickyItemListener?.onContentClick() }
        tvCancelSticky = contentView.findViewById(R.id.fragment_chat_cancel_sticky)
        tvCancelSticky.setOnClickListener { stickyItemListener?.onCancelSticky() }
        initCancelStickyColor()

        haveNotLoadImage = true
    }

    private fun initCancelStickyColor() {
        val defaultColor = ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_assistant_text_color)
        val longPressColor = ContextCompat.getColor(context, R.color.live_pad_red)
        // Ref holders let the long-click and touch lambdas share mutable flags and the press
        // position.
        val hasDispatchLongClick = Ref.BooleanRef()
        val downX = Ref.FloatRef()
        val downY = Ref.FloatRef()
        // Raw pixel distance, not dp. Moving farther than this after a long press restores the
        // default color.
        val touchSlop = 50

        tvCancelSticky.setOnLongClickListener {
            hasDispatchLongClick.element = true
            tvCancelSticky.setTextColor(longPressColor)
            // Returning false leaves the long click unconsumed.
            false
        }
        // Restores the default color once a long press ends or the finger moves away
        tvCancelSticky.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        hasDispatchLongClick.element = false
                        downX.element = event.x
                        downY.element = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (hasDispatchLongClick.element &&
                                (abs(event.x - downX.element) > touchSlop || abs(event.y - downY.element) > touchSlop)) {
                            tvCancelSticky.setTextColor(defaultColor)
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (hasDispatchLongClick.element) {
                            tvCancelSticky.setTextColor(defaultColor)
                        }
                        hasDispatchLongClick.element = false
                    }
                }
                // Never consumes the event, so the view's own click and long-click detection still
                // runs alongside this color tracking.
                return false
            }
        })
    }

    /**
     * An Image message contributes its url and any other type contributes its content. A Reward
     * message always gets reward text, whatever isImg says. For other messages, isImg picks
     * between styled mixed text and placeholder text, and only that image path sets imgUrl. If no
     * listener is set, the styled branches leave the text null.
     */
    fun initValue(userName: String, message: IMessageModel, isImg: Boolean): StickyItemLinearLayout {
        tvUserName.text = userName
        currentMessage = message
        val content: String
        if (message.messageType == LPConstants.MessageType.Image) {
            content = message.url
        } else {
            content = message.content
        }
        if (message.messageType == LPConstants.MessageType.Reward) {
            tvContent.text = stickyItemListener?.onGetRewardText(message, tvContent)
            tvContent.visibility = View.VISIBLE
            detailContent = content
        } else if (!isImg) {
            tvContent.text = stickyItemListener?.onGetMixText(content, tvContent)
            tvContent.visibility = View.VISIBLE
            detailContent = content
        } else {
            detailContent = context.getString(R.string.live_chat_sticky_click_watch_pic)
            tvContent.text = detailContent
            imgUrl = content
        }
        // Must be set before updateContentLinkEnable, which skips image entries.
        isImage = isImg
        updateContentLinkEnable(true)
        return this
    }

    fun initListener(stickyItemListener: StickyItemListener): StickyItemLinearLayout {
        this.stickyItemListener = stickyItemListener
        return this
    }

    fun setCancelStickyVisibility(visible: Boolean): StickyItemLinearLayout {
        canCancel = visible
        tvCancelSticky.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * Stored so updateLayoutForDetail can reapply it when collapsing. The badge is shown only
     * above 1, so a count of 0 or 1 hides it.
     */
    fun setStickyCount(count: Int) {
        this.count = count
        tvCount.visibility = if (count > 1) View.VISIBLE else View.GONE
        tvCount.text = StringUtils.toString(count)
    }

    /**
     * Image entries never get links. Enabling scans the current text for web and email links;
     * disabling clears autoLinkMask.
     */
    private fun updateContentLinkEnable(enable: Boolean) {
        if (isImage){
            return
        }
        if (enable) {
            Linkify.addLinks(tvContent, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
        } else {
            tvContent.autoLinkMask = 0
        }
    }

    fun updateLayoutForDetail(isDetail: Boolean) {
        // For example, index 2 with isDetail false is hidden entirely, while index 0 always stays
        // visible.
        contentView.visibility = if (isDetail || index == 0) View.VISIBLE else View.GONE
        if (isImage) {
            tvContent.visibility = if (isDetail) View.GONE else View.VISIBLE
            ivImage.visibility = if (isDetail) View.VISIBLE else View.GONE
            if (isDetail && haveNotLoadImage) {
                // Posting defers the Glide request until ivImage has been laid out.
                ivImage.post {
                    val requestOptions = RequestOptions()
                            .placeholder(failedDrawable)
                            .error(failedDrawable)
                    Glide.with(context).asBitmap()
                            .load(imgUrl)
                            .apply(requestOptions)
                            .into(ivImage)
                }
                haveNotLoadImage = false
            }
        }
        // Every step below applies only to the head entry; other entries just toggle visibility.
        if (index != 0) {
            return
        }
        tvUserName.visibility = if (isDetail) View.VISIBLE else View.GONE
        tvCancelSticky.visibility = if (isDetail && canCancel) View.VISIBLE else View.GONE
        // currentMessage is non-null only after initValue, so this method must not run before it.
        val span =
                if (currentMessage!!.messageType == LPConstants.MessageType.Reward) {
                    stickyItemListener?.onGetRewardText(currentMessage!!, tvContent)
                } else {
                    // Detail mode shows the raw text, while collapsed mode adds the indent that
                    // onGlobalLayout later trims.
                    stickyItemListener?.onGetMixText(if (isDetail) detailContent else (detailPrefix + detailContent), tvContent)
                }
        tvContent.text = span
        tvContent.background = if (isDetail) ContextCompat.getDrawable(context, R.drawable.item_pad_chat_text_gray_bg) else null
        // Yields 8dp of padding in detail mode and 2dp when collapsed.
        getDp(8).let { if (isDetail) it else getDp(2) }.also {
            tvContent.setPadding(it, it, it, it)
        }
        if (!isDetail) {
            // The line count is unknown until layout, so trimming is deferred to onGlobalLayout.
            tvContent.viewTreeObserver.addOnGlobalLayoutListener(this)
            setStickyCount(count)
        } else {
            tvCount.visibility = View.GONE
        }
        // Links are active in detail mode and cleared in the collapsed form.
        updateContentLinkEnable(isDetail)
    }

    override fun onDetachedFromWindow() {
        // Drops a pending collapsed-mode layout callback so it cannot run on a detached view.
        tvContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDetachedFromWindow()
    }

    /**
     * A Reward message gets the indent plus reward text, with no trimming. Other text over two
     * lines is cut at the end of the second line. For example, if line index 1 ends at 40 and
     * content[39] is not a newline, 37 characters are kept and "..." takes the place of the last
     * three. If content[39] is a newline, 39 are kept and the newline is dropped.
     */
    override fun onGlobalLayout() {
        if (null != stickyItemListener) {
            val span =
                    if (currentMessage?.messageType == LPConstants.MessageType.Reward){
                        SpannableStringBuilder(detailPrefix).also {
                            it.append(stickyItemListener!!.onGetRewardText(currentMessage!!, tvContent))
                        }
                    } else {
                        if (tvContent.lineCount > maxLine) {
                            // Cut the text at the end of the last allowed line and append an ellipsis
                            val content = detailPrefix + detailContent
                            val subLength = (tvContent.layout.getLineEnd(maxLine - 1)).let {
                                it - if (content[it - 1] != '\n') 3 else 1
                            }
                            stickyItemListener!!.onGetMixText(content.subSequence(0, subLength).toString() + "...", tvContent)
                        }else{
                            stickyItemListener!!.onGetMixText((detailPrefix + detailContent), tvContent)
                        }
                    }
            tvContent.text = span
        }
        // Removed on every call, so each registration trims only once, even when no listener is
        // set.
        tvContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /**
     * The host supplies the click handlers and all styled text. Both text methods receive the
     * target TextView so they can format for it.
     */
    interface StickyItemListener {
        fun onCancelSticky()
        fun onContentClick()
        fun onGetMixText(src: CharSequence, textView: TextView): SpannableStringBuilder
        fun onGetRewardText(message: IMessageModel, textView: TextView): SpannableStringBuilder
    }
}
