/*
 * Callbacks LoadingWindow relays from a room launch: step progress, failure, and the finished
 * LiveRoom.
 */
package com.baijiayun.liveuibase.loading

import com.baijiayun.livebase.context.LPError
import com.baijiayun.livecore.context.LiveRoom

interface OnLoadingCompleteListener {

    fun onLoadingComplete(liveRoom: LiveRoom)

    fun onLoadingError(error: LPError)

    fun onLoadingSteps(step: Int, totalSteps: Int)

}
