/*
 * Loads the room's online users a page at a time (PAGE_SIZE), optionally only those whose name
 * holds a search keyword. The current user is left out; for the @ picker (isAtUser) a teacher or
 * assistant gets the "@ everyone" entry (user id "@") first. While a page loads, a null entry at the
 * end stands for the loading row. Users entering or leaving reload the list.
 */
package com.baijiayun.liveuibase.chat.privatechat

import com.baijiayun.livebase.context.LPConstants
import com.baijiayun.livebase.models.LPUserModel
import com.baijiayun.livebase.models.imodels.IUserModel
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class ChatUsersPresenter(private val view: ChatUsersContract.View, private val isAtUser: Boolean) : ChatUsersContract.Presenter {
    lateinit var router: RouterViewModel
    var isLoading = false
        private set
    private val users = ArrayList<IUserModel?>()
    private var keyword = ""
    private var offset = 0
    private var noMore = false
    private var request: Disposable? = null
    private val disposables = CompositeDisposable()

    override fun subscribe() {
        val vm = router.liveRoom.onlineUserVM
        disposables.add(vm.observableOfUserIn.map { Unit }.mergeWith(vm.observableOfUserOut.map { Unit })
                .observeOn(AndroidSchedulers.mainThread()).subscribe { reload() })
    }

    /** Asks for the next page unless one is loading or all are loaded. */
    fun loadMore() {
        if (isLoading || noMore) return
        val room = router.liveRoom
        if (isAtUser && offset == 0 && keyword.isEmpty() && room.isTeacherOrAssistant) {
            users.add(LPUserModel("@", "all", "", LPConstants.LPUserType.Student))
        }
        isLoading = true
        users.add(null)
        view.notifyDataChanged()
        request = room.onlineUserVM.requestUserPage(keyword, offset, PAGE_SIZE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ page ->
                    users.remove(null)
                    offset += page.size
                    noMore = page.size < PAGE_SIZE
                    users.addAll(page.filter { it.userId != room.currentUser.userId })
                    isLoading = false
                    view.notifyDataChanged()
                }, {
                    // A failed first page also takes its "@ all" row, which the next try adds again.
                    if (offset == 0) users.clear() else users.remove(null)
                    isLoading = false
                    view.notifyDataChanged()
                })
    }

    fun searchByName(name: String) {
        keyword = name.trim()
        reload()
    }

    private fun reload() {
        request?.dispose()
        users.clear()
        offset = 0
        noMore = false
        isLoading = false
        loadMore()
    }

    override fun getUser(position: Int) = users[position]

    override fun getCount() = users.size

    /** The room sets no words of its own for the roles, so the defaults are shown. */
    override fun getTeacherLabel(): String? = null

    override fun getAssistantLabel(): String? = null

    /** The @ picker marks no one as the private-chat peer. */
    override fun getPrivateChatUser(): IUserModel? = null

    override fun unSubscribe() {
        request?.dispose()
        disposables.clear()
    }

    override fun destroy() {
        unSubscribe()
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
