package com.baijiayun.liveuibase.chat;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.utils.ToastUtil;

/**
 * Caps a text field at max characters, like InputFilter.LengthFilter, and tells the user with a
 * toast when input is cut (by default "at most max characters", or the text given to setTip).
 */
public class LengthFilter extends InputFilter.LengthFilter {

    private final Context context;
    private String tip;

    public LengthFilter(Context context, int max) {
        super(max);
        this.context = context;
        this.tip = context == null ? null : context.getString(R.string.liveuibase_input_length_limit, max);
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        if (result != null && !TextUtils.isEmpty(tip)) new ToastUtil(context).setText(tip).show();
        return result;
    }
}
