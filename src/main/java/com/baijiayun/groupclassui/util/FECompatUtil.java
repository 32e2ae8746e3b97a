package com.baijiayun.groupclassui.util;

/**
 * Media ids in the form every client of the room (web, iOS, Android) understands. A user's media
 * id is the user id for the main camera and userId_type for the other sources (see
 * LPConstants.MediaSourceType); the shared form always carries the source type.
 */
public final class FECompatUtil {

    private FECompatUtil() {
    }

    public static String getMediaId(String userId, int mediaSourceType) {
        return mediaSourceType == 0 ? userId : userId + "_" + mediaSourceType;
    }

    /** The shared form of a media id: "123" (main camera) becomes "123_0", "123_1" stays. */
    public static String getIOSMediaIdFromMediaId(String mediaId) {
        if (mediaId == null || mediaId.matches(".*_\\d+")) return mediaId;
        return mediaId + "_0";
    }
}
