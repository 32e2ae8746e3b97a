/*
 * Keeps the announcement window showing the room's announcement and passes a teacher's or
 * assistant's edit to the room.
 */
package com.baijiayun.liveuibase.announcement

import com.baijiayun.livebase.base.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class AnnouncementPresenter(private val view: AnnouncementWindow) : BasePresenter {
    private var disposable: Disposable? = null

    override fun subscribe() {
        disposable = view.liveRoom.observableOfAnnouncementChange.observeOn(AndroidSchedulers.mainThread())
                .subscribe { view.showAnnouncement(it.content, it.link) }
    }

    fun saveAnnouncement(content: String, link: String) {
        view.liveRoom.changeRoomAnnouncement(content, link)
    }

    override fun unSubscribe() {
        disposable?.dispose()
    }

    override fun destroy() {
        unSubscribe()
    }
}
