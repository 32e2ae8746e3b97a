/*
 * The room-wide state the live-room screens share through the activity's ViewModel store.
 * LoadingWindow reads isTvMode: on a TV box the camera, speaker and microphone checks are skipped.
 */
package com.baijiayun.liveuibase.viewmodel

import androidx.lifecycle.ViewModel

class RouterViewModel : ViewModel() {
    var isTvMode = false
}
