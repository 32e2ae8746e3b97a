/*
 * An on/off setting: a two-option MultiSwitchCompat whose option 0 is "on" and 1 is "off".
 */
package com.baijiayun.liveuibase.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.widgets.switchCompat.MultiSwitchCompat;

/**
 * The state is only the checked option id: 0 reads as on, and any other id reads as off.
 */
public class SettingSwitch extends MultiSwitchCompat {

    public SettingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOptions(context.getString(R.string.bjy_base_setting_on), context.getString(R.string.bjy_base_setting_off));
        // Starts off, passing false as the notify flag.
        setCheckedId(1, false);
    }

    public void setCheckedStatus(boolean on) {
        // Defaults notify to false, the same flag the constructor uses for its initial state.
        setCheckedStatus(on, false);
    }

    public void setCheckedStatus(boolean on, boolean notify) {
        setCheckedId(on ? 0 : 1, notify);
    }

    public boolean isChecked() {
        return getCheckedId() == 0;
    }
}
