/*
 * Inflation hook of the live-room screens: it remembers the views inflated with a background and
 * repaints those on a theme update with the theme's window colour.
 */
package com.baijiayun.liveuibase.skin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.baijiayun.liveuibase.R
import java.lang.ref.WeakReference

class SkinInflateFactory : LayoutInflater.Factory {
    private val themedViews = mutableListOf<WeakReference<View>>()

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? = null

    /** Keeps a view to repaint on theme updates. */
    fun addThemedView(view: View) {
        themedViews.add(WeakReference(view))
    }

    /** config maps theme attr ids to colours. */
    fun updateTheme(config: Map<Int, Int>) {
        val color = config[R.attr.base_theme_window_bg_color] ?: return
        themedViews.removeAll { it.get() == null }
        themedViews.forEach { it.get()?.setBackgroundColor(color) }
    }
}
