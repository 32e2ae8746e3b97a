/*
 * Stand-in for the playback SDK's question with its replies: the first item is the question,
 * the others answer it.
 */
package com.baijiayun.playback.bean.models;

import java.util.ArrayList;
import java.util.List;

public class LPQuestionPullResItem {
    public List<LPQuestionPullListItem> itemList = new ArrayList<>();

    public static class LPQuestionPullListItem {
        public LPUserModel from;
        public String content;
        /**
         * Seconds since the epoch.
         */
        public long time;
    }

    public static class LPUserModel {
        public String name;

        public String getName() {
            return name;
        }
    }
}
