package com.baijiayun.liveuibase.toolbox.answerer;

import android.view.KeyEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What a remote-control key means on the answer sheet in TV mode: choose the focused option, or go
 * back.
 */
public enum KeyEventSymbolize {
    SELECT, BACK;

    /** Key codes to their meaning; other keys mean nothing here. */
    static Map<Integer, KeyEventSymbolize> actions() {
        Map<Integer, KeyEventSymbolize> map = new HashMap<>();
        map.put(KeyEvent.KEYCODE_DPAD_CENTER, SELECT);
        map.put(KeyEvent.KEYCODE_ENTER, SELECT);
        map.put(KeyEvent.KEYCODE_NUMPAD_ENTER, SELECT);
        map.put(KeyEvent.KEYCODE_BACK, BACK);
        map.put(KeyEvent.KEYCODE_ESCAPE, BACK);
        return Collections.unmodifiableMap(map);
    }
}
