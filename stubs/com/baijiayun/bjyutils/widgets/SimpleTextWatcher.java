/*
 * Stand-in for the BJY utility library's SimpleTextWatcher: a TextWatcher whose methods do
 * nothing, so callers override only the ones they need.
 */
package com.baijiayun.bjyutils.widgets;

import android.text.Editable;
import android.text.TextWatcher;

public class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
