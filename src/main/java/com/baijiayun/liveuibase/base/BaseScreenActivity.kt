/*
 * Base activity that fixes the screen orientation, sets the layout from getLayoutId and wraps
 * common fragment transactions. Subclasses opt out of the orientation step by overriding
 * isDefaultOrientation to return false. Add, replace and show transactions are passed to VdsAgent
 * with the same arguments. Most transactions commit with commitAllowingStateLoss, so they do not
 * throw after state is saved but may be lost on restore. The addFragment overloads all funnel into
 * the four-argument form, and toasts are posted to the UI thread.
 */
package com.baijiayun.liveuibase.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.baijiayun.bjyutils.screen.DisplayUtils
import com.baijiayun.bjyutils.toast.ToastCompat
import com.growingio.android.sdk.autoburry.VdsAgent

abstract class BaseScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when a subclass returns false, leaving the orientation to the manifest or the
        // subclass.
        if (isDefaultOrientation()) {
            initScreenOrientation()
        }
        setContentView(getLayoutId())
    }

    /**
     * 设置屏幕方向
     */
    private fun initScreenOrientation() {
        // Tablets are locked to landscape, and every other device is locked to portrait.
        requestedOrientation = when (DisplayUtils.isPad(this)) {
            true -> {
                //强制横屏
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            else -> {
                //强制竖屏
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /**
     * A null fragment fails at the !! assertion. With a null tag the fragment is added untagged;
     * otherwise it is added under fragmentTag so it can later be looked up by that tag. The
     * transaction returned by add is passed to VdsAgent together with the same container and
     * fragment.
     */
    protected open fun addFragment(layoutId: Int, fragment: androidx.fragment.app.Fragment?, addToBackStack: Boolean, fragmentTag: String?) {
        val transaction = supportFragmentManager.beginTransaction()
        if (fragmentTag == null) {
            VdsAgent.onFragmentTransactionAdd(transaction, layoutId, fragment!!, transaction.add(layoutId, fragment))
        } else {
            VdsAgent.onFragmentTransactionAdd(transaction, layoutId, fragment!!, fragmentTag,
                    transaction.add(layoutId, fragment, fragmentTag))
        }
        if (addToBackStack) {
            transaction.addToBackStack(fragmentTag)
        }
        transaction.commitAllowingStateLoss()
    }

    protected open fun addFragment(layoutId: Int, fragment: androidx.fragment.app.Fragment?, addToBackStack: Boolean) {
        addFragment(layoutId, fragment, addToBackStack, null)
    }

    protected open fun addFragment(layoutId: Int, fragment: androidx.fragment.app.Fragment?, tag: String?) {
        addFragment(layoutId, fragment, false, tag)
    }

    protected open fun addFragment(layoutId: Int, fragment: androidx.fragment.app.Fragment?) {
        addFragment(layoutId, fragment, false)
    }

    /**
     * Returns the fragment currently held by that container, or null if it is empty.
     */
    protected open fun findFragment(layoutId: Int): androidx.fragment.app.Fragment? {
        val manager = supportFragmentManager
        return manager.findFragmentById(layoutId)
    }

    /**
     * Null is ignored, so callers can pass the result of findFragment directly.
     */
    protected open fun removeFragment(fragment: androidx.fragment.app.Fragment?) {
        if (fragment == null) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.remove(fragment)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Each fragment is removed in its own transaction, and null entries in the manager's list are
     * skipped.
     */
    protected open fun removeAllFragment() {
        val manager = supportFragmentManager
        for (fragment in manager.fragments) {
            if (fragment != null) {
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Fragments not yet added are ignored, since there is nothing to hide.
     */
    protected open fun hideFragment(fragment: androidx.fragment.app.Fragment) {
        if (!fragment.isAdded) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(fragment)
        transaction.commitAllowingStateLoss()
    }

    protected open fun replaceFragment(layoutId: Int, fragment: androidx.fragment.app.Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        VdsAgent.onFragmentTransactionReplace(transaction, layoutId, fragment!!, transaction.replace(layoutId, fragment))
        transaction.commitAllowingStateLoss()
    }

    protected open fun showFragment(fragment: androidx.fragment.app.Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        VdsAgent.onFragmentShow(transaction, fragment!!, transaction.show(fragment))
        transaction.commitAllowingStateLoss()
    }

    /**
     * If the target is not yet added, it is added to layoutId; otherwise the already added target
     * is only shown. In both branches hiding from and showing to share one transaction, so they
     * take effect together. It uses commit, which throws if called after the activity state has
     * been saved.
     */
    protected open fun switchFragment(from: androidx.fragment.app.Fragment, to: androidx.fragment.app.Fragment,
                                      layoutId: Int) {
        val transaction = supportFragmentManager
                .beginTransaction()
        if (!to.isAdded) {
            // 隐藏当前的fragment，add下一个到Activity中
            val hidden = transaction.hide(from)
            val added = hidden.add(layoutId, to)
            VdsAgent.onFragmentTransactionAdd(hidden, layoutId, to, added)
            added.commit()
        } else {
            // 隐藏当前的fragment，显示下一个
            val hidden = transaction.hide(from)
            val shown = hidden.show(to)
            VdsAgent.onFragmentShow(hidden, to, shown)
            shown.commit()
        }
    }


    /**
     * Null or empty messages are dropped before posting. The finishing and destroyed check runs
     * inside the posted block because the activity may close between posting and running.
     */
    protected open fun showToastMessage(message: String?) {
        if (TextUtils.isEmpty(message)) return

        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                ToastCompat.showToastCenter(this , message, Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Resolves the string resource and then applies the same empty and lifecycle checks.
     */
    protected open fun showToastMessage(strRes: Int) {
        showToastMessage(resources.getString(strRes))
    }

    open fun isDefaultOrientation() = true

    /**
     * Inflated in onCreate right after the orientation step, so every subclass must supply it.
     */
    abstract fun getLayoutId(): Int

}
