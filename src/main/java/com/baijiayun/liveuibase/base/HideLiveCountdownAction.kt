/*
 * Callable action that hides a LiveCountdownView with GONE and reports the same visibility change
 * to VdsAgent.
 */
package com.baijiayun.liveuibase.base

import android.view.View
import com.baijiayun.liveuibase.widgets.LiveCountdownView
import com.growingio.android.sdk.autoburry.VdsAgent

internal class HideLiveCountdownAction(val view: LiveCountdownView) : () -> Unit {
    override fun invoke() {
        view.visibility = View.GONE
        VdsAgent.onSetViewVisibility(view, View.GONE)
    }
}
