/*
 * Stand-in for the live SDK's answer ranking: students ordered by their right answers in class.
 */
package com.baijiayun.livecore.models;

import java.util.ArrayList;
import java.util.List;

public class LPAnswerRankModel {
    public List<AnswerRankContent> rankList = new ArrayList<>();

    public static class AnswerRankContent {
        public int rank;
        public String userNumber;
        public String userName;
        public int groupId;
        public int correctCount;
    }
}
