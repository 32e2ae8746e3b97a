/*
 * Stand-in for the live SDK's notice that a tutor answered a study-room question (answerType 1).
 */
package com.baijiayun.livecore.models;

public class LPStudyRoomTutorAnswerModel {
    public int answerType;
    public String questionId;

    public LPStudyRoomTutorAnswerModel(int answerType, String questionId) {
        this.answerType = answerType;
        this.questionId = questionId;
    }
}
