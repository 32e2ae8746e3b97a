/*
 * The live room the SDK stand-in serves, as read from a JSON room file (see README, "Room file"):
 * the room's info and partner settings, its template and seats, its groups, the users already in
 * it (with who is on stage), and the join codes with the role each gives. Tests build one in code
 * or from a JSON string and hand it to RoomServer.load.
 */
package com.baijiayun.livecore.server;

import java.util.Map;
import java.util.HashMap;
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.GroupItem;
import com.baijiayun.livebase.models.LPExpressionModel;
import com.baijiayun.livebase.models.LPUserModel;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RoomConfig {
    public LPEnterRoomNative.LPRoomInfo roomInfo = new LPEnterRoomNative.LPRoomInfo();
    public LPEnterRoomNative.LPPartnerConfig partnerConfig = new LPEnterRoomNative.LPPartnerConfig();
    public LPConstants.SmallClassTemplateType template = LPConstants.SmallClassTemplateType.MULTI;
    public LPConstants.RoomLayoutMode layout = LPConstants.RoomLayoutMode.BOARD;
    /** Seats for users other than the teacher. */
    public int maxActiveUsers = 6;
    public boolean classStarted;
    /** Points the admins may give out as awards. */
    public int bonusPoints = 100;
    public String backgroundUrl;
    /** 1v1 template: chat is a fixed panel instead of a window. */
    public boolean fixChatPanel1v1;
    /** Students get the class evaluation when class ends. */
    public boolean showEvaluation;
    /** Asked of students on entry; empty asks nothing. */
    public String questionBeforeClass;
    /** Users are listed by group; with myGroupUsersOnly students see only their own group. */
    public boolean groupUserPublic;
    public boolean myGroupUsersOnly;
    /** Students pull only the media of their own group. */
    public boolean mediaGroup;
    /** 1v1 template: the teacher may leave the stage to an assistant. */
    public boolean teacherOffStage1v1;
    /** Present only for a study room. */
    public StudyRoom studyRoom;
    public List<GroupItem> groups = new ArrayList<>();
    public List<LPUserModel> users = new ArrayList<>();
    /** User ids of users in the room who are on stage with camera and microphone on. */
    public List<String> onStage = new ArrayList<>();
    public List<JoinCode> joinCodes = new ArrayList<>();
    public List<LPAwardConfig> awardConfigs = new ArrayList<>();

    public static class JoinCode {
        public String code;
        public LPConstants.LPUserType role = LPConstants.LPUserType.Student;
        /** The user number the code belongs to; the code itself when empty. */
        public String number;
        public int groupId;

        public JoinCode() {
        }

        public JoinCode(String code, LPConstants.LPUserType role) {
            this.code = code;
            this.role = role;
        }
    }

    public static class StudyRoom {
        public LPConstants.StudyRoomMode mode = LPConstants.StudyRoomMode.SelfStudy;
        /** Entered from a tutoring session outside the room. */
        public boolean fromTutorOutside;
        public LPStudyRoomNote note;
    }

    public static RoomConfig fromJson(String json) {
        RoomConfig config = new Gson().fromJson(json, RoomConfig.class);
        if (config == null) throw new IllegalArgumentException("empty room file");
        return config;
    }

    public static RoomConfig fromFile(File file) throws IOException {
        return fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    // live-show
    /** The shop: products in their order (serialNumber), which of them on shelf. */
    public List<LPLiveProductModel> products = new ArrayList<>();
    /** The shop switch: whether students see the shop. */
    public boolean productVisible = true;
    public String explainProductId;
    /** Products a room loads per page. */
    public int productPageSize = 10;
    public List<LPLiveRewardConfigModel> gifts = new ArrayList<>();
    /** Preset cash amounts, as shown ("1", "6.6"). */
    public List<String> cash = new ArrayList<>();
    /** The lowest custom cash amount. */
    public float minCash = 1f;
    /** Coin balances by user number. */
    public Map<String, Float> balances = new HashMap<>();
    /** Numbers of the users who bound a phone. */
    public List<String> phoneBound = new ArrayList<>();
    /** Streams are mixed into one: single users' streams are not published apart. */
    public boolean mixStreamClass;

    // gc-chat
    /** The chat expressions (key, name, boxName, url). */
    public List<LPExpressionModel> expressions = new ArrayList<>();
    /** The chat's quick-reply phrases. */
    public List<String> quickReplies = new ArrayList<>();

    // gc-courseware-ppt
    /** The room's documents (id, name, ext, pageCount, width, height, isH5, url); the whiteboard "0" is always there. */
    public List<LPDocumentModel> documents = new ArrayList<>();
    /** The blackboard's background image; none gives the theme's blackboard colour. */
    public String whiteboardBackgroundUrl;
    /** Media courseware (id, name, videoInfo: fid, duration in seconds). */
    public List<com.baijiayun.livecore.models.courseware.LPMediaCoursewareModel> mediaCoursewares = new ArrayList<>();

    // gc-study
    /** Study times of the study room's users (userId, userName, duration in seconds, isActive...). */
    public List<com.baijiayun.livecore.models.LPStudyUserStatus> studyTimes = new ArrayList<>();
    public StudyReport studyReport = new StudyReport();

    public static class StudyReport {
        public List<com.baijiayun.livecore.models.LPStudyReportModel> reports = new ArrayList<>();
        /** Polls of a report task before it ends. */
        public int readyAfterPolls = 2;
        /** The task ends failed instead of done. */
        public boolean failed;
    }

    // gc-dialogs
    /** The class evaluation page students fill in when class ends. */
    public String evaluationUrl;
}
