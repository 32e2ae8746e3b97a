/*
 * Wraps a single dialog click or show listener and forwards each callback to it. Once
 * clearOnDetach has been called with a dialog, it nulls the wrapped listeners when that dialog's
 * window is detached, so the wrapper stops referencing them and later callbacks do nothing. The
 * usual order is to wrap, register the wrapper with the dialog, then call clearOnDetach.
 */
package com.baijiayun.livebase.listener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.growingio.android.sdk.autoburry.VdsAgent;

public final class DetachableClickListener implements DialogInterface.OnClickListener, DialogInterface.OnShowListener {
    /**
     * Each instance fills only one of these two fields and the other stays null, so onShow on a
     * wrapper built from a click listener does nothing.
     */
    private DialogInterface.OnClickListener delegateOrNull;
    private DialogInterface.OnShowListener delegateShowOrNull;

    public static DetachableClickListener wrap(DialogInterface.OnClickListener delegate) {
        return new DetachableClickListener(delegate);
    }

    public static DetachableClickListener wrap(DialogInterface.OnShowListener delegate) {
        return new DetachableClickListener(delegate);
    }

    private DetachableClickListener(DialogInterface.OnClickListener delegate) {
        this.delegateOrNull = delegate;
    }

    private DetachableClickListener(DialogInterface.OnShowListener delegate) {
        this.delegateShowOrNull = delegate;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        VdsAgent.onClick(this, dialogInterface, i);
        if (delegateOrNull != null) {
            delegateOrNull.onClick(dialogInterface, i);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (delegateShowOrNull != null) {
            delegateShowOrNull.onShow(dialog);
        }
    }

    /**
     * Drops the wrapped delegates once the dialog's window is detached.
     */
    public void clearOnDetach(Dialog dialog) {
        // Requires a dialog whose getWindow() is non-null; the attach listener is added to that
        // window's decor view, and only its detach callback acts.
        Window w = dialog.getWindow();
        View decor = w.getDecorView();
        decor.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {

            }

            @Override
            public void onWindowDetached() {
                delegateOrNull = null;
                delegateShowOrNull = null;
            }
        });
    }
}
