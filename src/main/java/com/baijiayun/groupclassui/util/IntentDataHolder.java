package com.baijiayun.groupclassui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects that cannot travel in an Intent (the router, the live room) to the next activity
 * of this process, by key.
 */
public final class IntentDataHolder {

    private static final IntentDataHolder INSTANCE = new IntentDataHolder();
    private final Map<String, Object> data = new HashMap<>();

    private IntentDataHolder() {
    }

    public static IntentDataHolder getInstance() {
        return INSTANCE;
    }

    public void setData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }
}
