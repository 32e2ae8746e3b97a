/*
 * Stand-in for the live SDK's answer-sheet option: its label, whether it is a correct answer
 * (isRight, mirrored in isCorrect), whether this user chose it (isActive) and how many chose it.
 */
package com.baijiayun.livecore.models;

public class LPAnswerSheetOptionModel {
    public String text;
    public boolean isRight;
    public boolean isCorrect;
    public boolean isActive;
    public int selectedCount;

    /** A copy whose choice and counts start empty. */
    public LPAnswerSheetOptionModel copy() {
        LPAnswerSheetOptionModel copy = new LPAnswerSheetOptionModel();
        copy.text = text;
        copy.isRight = isRight;
        copy.isCorrect = isCorrect;
        copy.selectedCount = selectedCount;
        return copy;
    }
}
