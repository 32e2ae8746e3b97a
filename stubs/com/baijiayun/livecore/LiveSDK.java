/*
 * Stand-in for the live SDK's entry point. enterRoom returns the LiveRoom at once and then, on the
 * main thread, reports the launch steps and the entered room, or an LPError for what the SDK
 * checks: a missing room file, an empty or unknown join code, a sign model without user, sign or
 * with another room's id, a second teacher while checkTeacherUnique is set. The room served is
 * the one of RoomServer (the room file named by the room.file system property).
 */
package com.baijiayun.livecore;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;

public class LiveSDK {
    /** Refuse a second teacher (error -39) instead of pushing the first one out. */
    public static boolean checkTeacherUnique;
    /** A private deployment's host prefix; empty for the public service. */
    public static String customEnvironmentPrefix = "";
    /** Play shared screens and media courseware as soon as they are published. */
    public static boolean AUTO_PLAY_SHARING_SCREEN_AND_MEDIA = true;
    /** Load award pictures on entry. */
    public static boolean ENABLE_AUTO_LOAD_AWARD_DRAWABLE;
    /** Send video in landscape resolution. */
    public static boolean IS_TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
    /** Milliseconds a gift click waits for the previous one. */
    public static long LIVE_SHOW_GIFT_SEND_TIME_OUT = 1000;

    /** The stand-in serves one deployment, the product one. */
    public static LPConstants.LPDeployType getDeployType() {
        return LPConstants.LPDeployType.Product;
    }

    public static LiveRoom enterRoom(Context context, LPJoinCodeEnterRoomModel model, LPLaunchListener listener) {
        LiveRoom room = new LiveRoom(context);
        room.launch(server -> model == null ? new LPError(LPError.CODE_ERROR_JOIN_CODE, "join code is empty")
                : server.userForJoinCode(model.joinCode, model.userName, model.userAvatar), listener);
        return room;
    }

    public static LiveRoom enterRoom(Context context, LPSignEnterRoomModel model, LPLaunchListener listener) {
        LiveRoom room = new LiveRoom(context);
        room.launch(server -> {
            if (model == null || model.user == null || TextUtils.isEmpty(model.user.number)) {
                return new LPError(LPError.CODE_ERROR_SIGN, "the sign model has no user");
            }
            if (TextUtils.isEmpty(model.sign)) return new LPError(LPError.CODE_ERROR_SIGN, "the sign model has no sign");
            if (model.roomId != server.config.roomInfo.roomId) {
                return new LPError(LPError.CODE_ERROR_SIGN, "no room " + model.roomId);
            }
            if (TextUtils.isEmpty(model.user.userId)) model.user.userId = model.user.number;
            return model.user;
        }, listener);
        return room;
    }

    /** A room link: its "code" parameter is the join code and "name" the user's name. */
    public static LiveRoom enterRoom(Context context, String url, LPLaunchListener listener) {
        Uri uri = Uri.parse(url == null ? "" : url);
        String code = uri.isHierarchical() ? uri.getQueryParameter("code") : null;
        String name = uri.isHierarchical() ? uri.getQueryParameter("name") : null;
        return enterRoom(context, new LPJoinCodeEnterRoomModel(code, name), listener);
    }
}
