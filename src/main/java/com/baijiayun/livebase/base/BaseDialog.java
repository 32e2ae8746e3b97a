package com.baijiayun.livebase.base;

import android.app.Dialog;
import android.content.Context;

/**
 * Base class of the library's plain dialogs: a framework Dialog built with an explicit theme.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
