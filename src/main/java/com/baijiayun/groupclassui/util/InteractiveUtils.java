package com.baijiayun.groupclassui.util;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livecore.context.LiveRoom;

import java.util.Locale;

/**
 * Small helpers of the group class screens.
 */
public final class InteractiveUtils {

    private InteractiveUtils() {
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on: 75 gives "01:15", 3725 "1:02:05". */
    public static String formatDuration(int seconds) {
        int s = Math.max(0, seconds);
        if (s >= 3600) return String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        return String.format(Locale.ROOT, "%02d:%02d", s / 60, s % 60);
    }

    /** The kind of client a user is on, as named to the user. */
    public static String getEndTypeName(LPConstants.LPEndType endType) {
        if (endType == null) return "another device";
        switch (endType) {
            case PC_Client:
                return "PC client";
            case PC_H5:
                return "web browser";
            case PC_MAC:
                return "Mac client";
            case iOS:
                return "iOS";
            case Android:
                return "Android";
            default:
                return endType.name();
        }
    }

    /**
     * Whether the user may draw on the courseware: teachers and assistants always; the current
     * user when the teacher granted drawing. Other students' grants are not known on this side.
     */
    public static boolean hasDrawingAuth(LiveRoom liveRoom, IUserModel user) {
        if (liveRoom == null || user == null) return false;
        if (user.getType() == LPConstants.LPUserType.Teacher || user.getType() == LPConstants.LPUserType.Assistant) return true;
        IUserModel self = liveRoom.getCurrentUser();
        return self != null && user.getUserId() != null && user.getUserId().equals(self.getUserId())
                && liveRoom.getSpeakQueueVM().getDrawingAuth();
    }
}
