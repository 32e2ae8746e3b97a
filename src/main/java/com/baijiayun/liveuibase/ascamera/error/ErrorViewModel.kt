package com.baijiayun.liveuibase.ascamera.error

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The camera-error panel's content, shared at activity scope: what sets an error fills the texts
 * ErrorFragment's binding shows (an empty button text hides that button) and handlerWay, which
 * decides what the positive button does.
 */
class ErrorViewModel : ViewModel() {
    var handlerWay = ErrorFragment.ErrorType.ERROR_HANDLE_NOTHING
    val title = MutableLiveData("")
    val content = MutableLiveData("")
    val positiveText = MutableLiveData("")
    val negativeText = MutableLiveData("")
}
