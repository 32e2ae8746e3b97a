/*
 * This installation's device id: a random UUID made on first use and kept in the app's
 * preferences, so the room's server sees the same device on every entry.
 */
package com.baijiayun.livebase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class LPDeviceUuidFactory {
    private static final String PREFS = "lp_device_uuid", KEY = "device_uuid";
    private static final LPDeviceUuidFactory INSTANCE = new LPDeviceUuidFactory();
    private UUID uuid;

    public static LPDeviceUuidFactory getInstance() {
        return INSTANCE;
    }

    public synchronized UUID getDeviceUuid(Context context) {
        if (uuid != null) return uuid;
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString(KEY, stored).apply();
        }
        uuid = UUID.fromString(stored);
        return uuid;
    }
}
