/*
 * Shows a bottom-anchored dialog for picking a user to @-mention. ChatUsersPresenter does the
 * loading and searching, ChatUserAdapter renders the rows, and this view tells the adapter to
 * refresh. More pages are requested as scrolling nears the end. A name search runs when the
 * keyboard's search action fires. Tapping a user writes it to the router's chooseAtUser value and
 * closes the dialog.
 */
package com.baijiayun.liveuibase.chat

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.bjyutils.drawable.DrawableBuilder
import com.baijiayun.bjyutils.kt.getDp
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.bjyutils.widgets.SimpleTextWatcher
import com.baijiayun.livebase.base.BaseDialogFragment
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.LiveRoomBaseActivity
import com.baijiayun.liveuibase.chat.privatechat.ChatUserAdapter
import com.baijiayun.liveuibase.chat.privatechat.ChatUsersContract
import com.baijiayun.liveuibase.chat.privatechat.ChatUsersPresenter
import com.baijiayun.liveuibase.databinding.BjyBaseFragmentChooseAtuserBinding
import com.baijiayun.liveuibase.utils.LinearLayoutWrapManager

class ChooseAtUserDialog : BaseDialogFragment(), ChatUsersContract.View {

    /**
     * The binding is bound lazily from contentView, so it must only be read once the base class
     * has inflated that view.
     */
    private val binding by lazy { BjyBaseFragmentChooseAtuserBinding.bind(contentView) }

    /**
     * This field and totalItemCount are refreshed on every scroll-state change and are used only
     * for the paging check.
     */
    private var lastVisibleItem = 0
    private var totalItemCount = 0
    private val visibleThreshold = 5 //当距离剩5个item的时候就进行自动加载
    private val presenter by lazy { ChatUsersPresenter(this, true) }
    private val adapter by lazy {
        ChatUserAdapter(context, presenter)
    }

    override fun getLayoutId(): Int = R.layout.bjy_base_fragment_choose_atuser


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a LiveRoomBaseActivity; any other host makes this cast throw.
        val activity = activity as LiveRoomBaseActivity
        val routerListener = activity.routerListener
        // The custom title with its close button is shown only in LiveEE mode.
        if (routerListener.isLiveEE) {
            binding.titleContainer.visibility = View.VISIBLE
            binding.dialogTitleTv.setText(R.string.bjy_base_choose_you_want_at)
            binding.dialogCloseContainer.setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
        hideTitleBar()
        // The router is assigned before the first loadMore and subscribe, and before
        // setWindowParams reads presenter.router.isLiveEE.
        presenter.router = routerListener
        // 初始加载
        presenter.loadMore()
        setPresenter(presenter)
        presenter.subscribe()
        // Picking a user publishes it through the router and dismisses the dialog, allowing state
        // loss.
        adapter.setItemClickListener { _, userModel, _ ->
            routerListener.chooseAtUser.value = userModel
            dismissAllowingStateLoss()
        }
        binding.recyclerView.layoutManager = LinearLayoutWrapManager(activity)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val layout = recyclerView.layoutManager as LinearLayoutManager
                totalItemCount = layout.itemCount
                lastVisibleItem = layout.findLastVisibleItemPosition()
                // Paging is checked only when the scroll state changes. With 30 items, a last
                // visible position of 25 gives 30 <= 30 and loads more, while 24 gives 30 <= 29
                // and does not. The isLoading check keeps a second request from starting while one
                // is in flight.
                if (!presenter.isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    presenter.loadMore()
                }
            }
        })
        binding.userSearchContainer.background = DrawableBuilder()
            .solidColor(ContextCompat.getColor(view.context, R.color.base_main_color_layer_10))
            .cornerRadius(view.context.resources.getDimensionPixelSize(R.dimen.bjy_base_common_bg_radius))
            .build()
        binding.closeIv.setOnClickListener {
            // Clearing the text fires the watcher below, which hides this close icon again.
            binding.userSearchEt.setText("")
        }
        // Searching happens only on the IME search action. Returning false leaves the editor's
        // default handling in place.
        binding.userSearchEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // search
                presenter.searchByName(binding.userSearchEt.text.toString())
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    // 隐藏输入软件盘
                    imm.hideSoftInputFromWindow(binding.userSearchEt.windowToken, 0)
                }
            }
            false
        }
        binding.userSearchEt.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon is visible only while the query is non-empty.
                val canClick = !s.isNullOrEmpty()
                binding.closeIv.visibility = if (canClick) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Left empty on purpose; all setup happens in onViewCreated.
     */
    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        // In LiveEE mode the dialog fills the screen height minus the main video height. Otherwise
        // it is a fixed 228dp, always full width and pinned to the bottom.
        if (presenter.router.isLiveEE) {
            windowParams.height = DisplayUtils.getScreenHeightPixels(context!!) - context!!.resources.getDimensionPixelSize(R.dimen.bjy_base_ee_main_video_height)
        } else {
            windowParams.height = getDp(228)
        }
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams.gravity = Gravity.BOTTOM
        windowParams.windowAnimations = R.style.BJYBaseSendMsgDialogAnim
    }

    override fun setPresenter(p: ChatUsersContract.Presenter?) {
        // Passes the presenter on to the base class.
        super.setBasePresenter(p)
    }


    override fun privateChatUserChanged(isEmpty: Boolean) {
        // ignore
    }

    override fun showPrivateChatLabel(chatName: String?) {
        // ignore
    }

    override fun notifyDataChanged() {
        // Any data change redraws the whole list.
        adapter.notifyDataSetChanged()
    }

}
