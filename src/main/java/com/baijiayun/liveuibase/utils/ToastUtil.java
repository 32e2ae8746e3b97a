/*
 * Keeps the context and text between calls; setText returns this so the steps chain, and a null
 * context also shows nothing. Each show makes a new toast.
 */
package com.baijiayun.liveuibase.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * A short toast built in steps: new ToastUtil(context).setText(text).show(). Empty text shows
 * nothing.
 */
public class ToastUtil {

    private final Context context;
    private CharSequence text;

    public ToastUtil(Context context) {
        this.context = context;
    }

    public ToastUtil setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public void show() {
        if (context == null || TextUtils.isEmpty(text)) return;
        // Made on the application context rather than the one passed in.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
