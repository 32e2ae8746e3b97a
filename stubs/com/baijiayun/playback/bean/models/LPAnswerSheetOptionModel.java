/*
 * Stand-in for the playback SDK's answer-sheet option.
 */
package com.baijiayun.playback.bean.models;

public class LPAnswerSheetOptionModel {
    public String text;
    public boolean isCorrect;
    public boolean isRight;
}
