/*
 * Stand-in for the player SDK's network request body of an in-video quiz answer.
 */
package com.baijiayun.network.request;

public class VideoQuizAnswerModel {
    public String videoId;
    public String questionId;
    /**
     * Chosen displayOrders joined by commas; "-1" for a skipped question.
     */
    public String solution;
    /**
     * 1 right, 0 wrong.
     */
    public int isRight;
}
