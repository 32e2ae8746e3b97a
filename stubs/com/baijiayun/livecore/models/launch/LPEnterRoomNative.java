/*
 * Stand-in for the live SDK's enter-room answer: the room's info and the partner's settings. The
 * room file holds both objects under "roomInfo" and "partnerConfig" with these field names.
 */
package com.baijiayun.livecore.models.launch;

import com.baijiayun.livebase.context.LPConstants;

public class LPEnterRoomNative {

    public static class LPRoomInfo {
        public long roomId;
        public String title;
        public LPConstants.LPRoomType roomType = LPConstants.LPRoomType.NewSmallGroup;
        /** The brand colour "#RRGGBB" the screens theme themselves with; empty keeps the default. */
        public String customColor;
        public int webRTCType;
        // gc-room
        /** The scheduled start and end of the class, seconds since the epoch; 0 when not set. */
        public long startTime, endTime;
    }

    public static class LPPartnerConfig {
        public boolean autoShowStudyReport;
        public boolean enableStudyReport;
        /** 1 lets an assistant start and end class. */
        public int enableAssistantStartClass;
        /** 1 keeps the room out of screenshots. */
        public int enablePreventScreenCapture;
        public boolean enableFloatChatPanel;
        public String reportTelephone;
        public String reportEmail;
        public LPHorseLamp liveHorseLamp;
        /** Pages of the blackboard in the 1v1 template and in the others. */
        public int live1v1BlackboardPages = 1;
        public int liveBlackboardPages = 1;
        public boolean enableStudentShowUserList = true;
        /** 1 enables homework. */
        public int enableUseHomeWork;
        /** Students may use a handwriting board. */
        public boolean liveEnableUseHandWritingBoard;
        /** Hides the cloud-recording state from the room. */
        public boolean hideRecordStatus;

        public boolean disableRecordStatus() {
            return hideRecordStatus;
        }

        // toolbox: which tools the room offers
        public boolean enableUseWebpage = true;
        public boolean enableUseSnippet = true;
        public boolean enableUseTimer = true;
        public boolean enableUseAnswer = true;
        public boolean enableUseRaceAnswer = true;
        /** 1 offers the red packet. */
        public int enableRedPacket;
        public boolean enableShareScreen = true;

        // live-show
        /** The word the shop uses for its products in place of 商品; empty keeps it. */
        public String productCustomRename;
        /** An explained product pops up large with a countdown before it shrinks to a corner. */
        public boolean enableLiveSellrecommendProductPopup;

        // gc-chat
        public boolean enableChatTranslation;
        /** Language codes ("en", "jp", ...) the chat translates into by default, for admins and students. */
        public String defaultTranslateLanguage;
        public String defaultTranslateLanguageStu;

        public boolean isEnableChatTranslation() {
            return enableChatTranslation;
        }

        // gc-courseware-ppt
        /** Students may turn the pages of H5 courseware. */
        public boolean enableH5PPTPageDown = true;

        // gc-video
        /** Loss thresholds (per cent) of the link levels, and how many samples are averaged. */
        public LPPacketLossRate packetLossRate = new LPPacketLossRate();
        public int packetLossDuration = 5;
        public boolean enableSwitchMirrorMode = true;
        /** 1: a student's microphone opens with the camera once class has started. */
        public int liveStudentDefaultAudioOn;
        /** A phone may join as the user's camera. */
        public boolean enableAttachPhoneCamera;

        // gc-toolbox
        /** Students may erase what the teacher or assistant drew. */
        public boolean enableEraseTeacherPaint;
        /** The pen's hover trace is shown before anything is drawn. */
        public boolean livePainterShowTraceBeforeDraw;

        // chat pad
        /** Students may still whisper to the teacher while chat is forbidden for all. */
        public boolean enableWhisperToTeacherInForbidAllMode;
    }

    // gc-video
    public static class LPPacketLossRate {
        public java.util.List<Integer> packetLossRateLevel = java.util.Arrays.asList(5, 10, 20, 30, 40);
    }

    /** The watermark that runs over the room: what it shows and how. */
    public static class LPHorseLamp {
        /** 4 shows the current user's number instead of value. */
        public int type;
        public String value;
        /** "roll" scrolls the text; anything else blinks it at random places. */
        public String displayMode;
        public int displayRollDuration;
        public int displayBlinkDuration;
        /** 1 or 2 lanes. */
        public int count = 1;
        public String color = "#FFFFFF";
        public float opacity = 1f;
        public int fontSize = 14;
        public int fontBold;
        public String backgroundColor = "#000000";
        public float backgroundOpacity;
    }
}
