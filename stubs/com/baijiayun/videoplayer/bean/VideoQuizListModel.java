/*
 * Stand-in for the player SDK's in-video quiz data: the questions of a video, each shown when
 * playback reaches showTime (seconds).
 */
package com.baijiayun.videoplayer.bean;

import java.util.List;

public class VideoQuizListModel {
    public List<VideoQuizModel> list;

    public static class VideoQuizModel {
        public String videoId;
        public int showTime;
        public String title;
        public String illustrationUrl;
        /**
         * 2: several answers may be chosen; otherwise one.
         */
        public int optionType;
        public List<VideoQuizOptionModel> optionList;
        public boolean hasSkip;
        public boolean isShowAnalysis;
        public String correctAnalysis;
        public String wrongAnalysis;
        /**
         * Seconds to go back after a wrong answer; -1 for none.
         */
        public int backoffTimeIfWrong = -1;
    }

    public static class VideoQuizOptionModel {
        public String questionId;
        public int displayOrder;
        public String value;
        /**
         * 1 for a correct option, 0 otherwise.
         */
        public int isRight;
    }
}
