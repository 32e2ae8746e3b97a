/*
 * Stand-in for the BJY utility library's ToastCompat: shows a Toast, at the default place or
 * centred.
 */
package com.baijiayun.bjyutils.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastCompat {
    private ToastCompat() {
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToastCenter(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
