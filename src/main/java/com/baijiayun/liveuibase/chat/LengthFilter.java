/*
 * An input filter that keeps a text field to a number of characters and shows a toast when typed
 * or pasted text is cut at the limit: the tip set, or the default naming the limit.
 */
package com.baijiayun.liveuibase.chat;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.baijiayun.bjyutils.toast.ToastCompat;
import com.baijiayun.liveuibase.R;

public class LengthFilter extends InputFilter.LengthFilter {
    private final Context context;
    private String tip;

    public LengthFilter(Context context, int max) {
        super(max);
        this.context = context;
        tip = context == null ? null : context.getString(R.string.chat_input_text_beyond_tips, max);
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        if (result != null && context != null && tip != null) {
            ToastCompat.showToast(context, tip, Toast.LENGTH_SHORT);
        }
        return result;
    }
}
