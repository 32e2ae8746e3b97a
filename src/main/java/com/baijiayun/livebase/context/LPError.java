/*
 * An error reported by the live room: a numeric code the screens switch on (for example -39 for a
 * teacher already in the room, -1 for a lost connection), a readable message, and optional
 * parameters (the API kick-out carries its "content" and "countdown" here).
 */
package com.baijiayun.livebase.context;

import com.google.gson.JsonObject;

public class LPError {
    /** The room file named by the room.file property is missing or cannot be read. */
    public static final int CODE_ERROR_ROOM_FILE = -2;
    /** The join code is empty or no join code of the room matches it. */
    public static final int CODE_ERROR_JOIN_CODE = -8;
    /** The sign model names no user, no sign, or another room. */
    public static final int CODE_ERROR_SIGN = -9;
    /** A teacher is already in the room while the unique-teacher check is on. */
    public static final int CODE_ERROR_LOGIN_CONFLICT = -39;
    /** The user was removed from the room; -21 also blocks re-entry. */
    public static final int CODE_ERROR_KICK_OUT = -62;
    public static final int CODE_ERROR_KICK_OUT_BLOCK = -21;

    private final int code;
    private final String message;
    private final JsonObject params;

    public LPError(int code, String message) {
        this(code, message, null);
    }

    public LPError(int code, String message, JsonObject params) {
        this.code = code;
        this.message = message;
        this.params = params;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JsonObject getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "LPError(" + code + ", " + message + ")";
    }
}
